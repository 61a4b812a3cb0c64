/*
 * Turns a successful reply's data into a list of house strings by way of ListHelper.
 */
package ru.syrelio.main.api.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.helpers.ListHelper;

public class GetHousesResponse extends Response {
    private List<String> houses;

    public GetHousesResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // Data that is null or not a JSON array gives an empty list. A reply that is not OK
            // leaves houses null.
            if (data instanceof JSONArray) {
                houses = ListHelper.fromJSON((JSONArray) data);
            } else {
                houses = new ArrayList<String>();
            }
        }
    }

    public List<String> getHouses() {
        return houses;
    }
}
