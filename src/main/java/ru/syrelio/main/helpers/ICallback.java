package ru.syrelio.main.helpers;

/**
 * Single-method callback whose run returns a boolean to the caller.
 */
public interface ICallback {
    boolean run();
}
