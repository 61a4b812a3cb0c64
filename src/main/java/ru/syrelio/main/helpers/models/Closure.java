/*
 * Callback with a single exec method that takes no arguments and returns nothing.
 */
package ru.syrelio.main.helpers.models;

public interface Closure {

    void exec();
}
