/*
 * Turns a successful reply's data into a list of street strings through ListHelper.
 */
package ru.syrelio.main.api.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.helpers.ListHelper;

public class GetStreetsResponse extends Response {
    private List<String> streets;

    public GetStreetsResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // Data that is null or not a JSON array gives an empty list. A reply that is not OK
            // leaves streets null.
            if (data instanceof JSONArray) {
                streets = ListHelper.fromJSON((JSONArray) data);
            } else {
                streets = new ArrayList<String>();
            }
        }
    }

    public List<String> getStreets() {
        return streets;
    }
}
