/*
 * Reads the saved place's id from "place_id" when the base Response reports success.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class SavePlaceResponse extends Response {
    private int id;

    public int getId() {
        return id;
    }

    public SavePlaceResponse(JSONObject json) throws JSONException {
        super(json);
        // id stays 0 when the reply failed or carried no "place_id".
        if(isOk() && this.json.has("place_id")) this.id = this.json.getInt("place_id");
    }
}
