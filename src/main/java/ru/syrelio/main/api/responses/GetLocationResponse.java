/*
 * Builds a Place from the city, street and house fields of a successful reply.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Place;

public class GetLocationResponse extends Response {
    private Place place;

    public GetLocationResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // A Place is created for every OK reply. Only the keys that are present are copied in,
            // and the others keep the Place's own defaults. A reply that is not OK leaves place
            // null.
            place = new Place();
            if (this.json.has("city")) {
                place.setCity(this.json.getString("city"));
            }
            if (this.json.has("street")) {
                place.setStreet(this.json.getString("street"));
            }
            if (this.json.has("house")) {
                place.setHouse(this.json.getString("house"));
            }
        }
    }

    public Place getPlace() {
        return place;
    }
}
