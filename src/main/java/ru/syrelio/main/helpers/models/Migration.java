/*
 * Single-step contract whose migrate method receives an Android Context to work with.
 */
package ru.syrelio.main.helpers.models;

import android.content.Context;

public interface Migration {

    void migrate(Context context);
}
