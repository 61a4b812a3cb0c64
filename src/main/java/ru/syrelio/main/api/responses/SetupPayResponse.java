/*
 * Reads a "token" string from a successful reply. The token stays null when absent or failed.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class SetupPayResponse extends Response{
    private String token;

    public SetupPayResponse(JSONObject json) throws JSONException {
        super(json);
        if(isOk() && this.json.has("token")) this.token = this.json.getString("token");
    }

    public String getToken() {
        return token;
    }
}
