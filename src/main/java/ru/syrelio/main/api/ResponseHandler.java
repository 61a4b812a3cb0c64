/*
 * Callback that receives the parsed response, or null when parsing failed.
 */
package ru.syrelio.main.api;

public abstract class ResponseHandler<T extends Response> {
    public abstract void handleResponse(T response);
}
