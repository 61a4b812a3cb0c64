/*
 * Response with no extra fields, for replies where only base success matters.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class SimpleResponse extends Response {
    public SimpleResponse(JSONObject json) throws JSONException {
        super(json);
    }
}
