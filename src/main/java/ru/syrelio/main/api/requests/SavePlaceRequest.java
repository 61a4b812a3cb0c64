/*
 * Saves a place through the "save_place" action, sending its name, address parts, porch and
 * coordinates, and parses the reply into a SavePlaceResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SavePlaceResponse;
import ru.syrelio.main.model.Place;

public class SavePlaceRequest extends Request<SavePlaceResponse> {
    public SavePlaceRequest(Place place, ResponseHandler<SavePlaceResponse> responseHandler) {
        super(responseHandler);
        // Seven parameters are read from the Place. No id is sent, so nothing here names an
        // existing place on the server.
        putParam("name", place.getName());
        putParam("city", place.getCity());
        putParam("street", place.getStreet());
        putParam("house", place.getHouse());
        putParam("porch", place.getPorch());
        // getCoordinate must return a non-null value, or these two lines throw a
        // NullPointerException; latitude and longitude go under "lat" and "lng".
        putParam("lat", place.getCoordinate().getLat());
        putParam("lng", place.getCoordinate().getLng());
    }

    @Override
    protected SavePlaceResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is set before the SavePlaceResponse is constructed.
        SavePlaceResponse.context  = context;
        return new SavePlaceResponse(jObject);
    }

    @Override
    public String getAction() {
        return "save_place";
    }
}
