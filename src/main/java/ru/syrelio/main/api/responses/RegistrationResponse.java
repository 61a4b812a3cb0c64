/*
 * Reads the new user id from a registration reply's "uid" field once the base Response reports
 * success.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class RegistrationResponse extends Response {
    private int id;

    public RegistrationResponse(JSONObject json) throws JSONException {
        super(json);
        // When the reply is OK, "uid" must exist or getInt throws. Otherwise id stays 0.
        if(isOk()) this.id = this.json.getInt("uid");
    }

    public int getId() {
        return id;
    }
}
