/*
 * Sends the "delete_place" action for one saved place, keyed by the place's id under "place_id",
 * and turns the JSON reply into a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.Place;

public class DeletePlaceRequest extends Request<SimpleResponse> {
    public DeletePlaceRequest(Place place, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // Only the id leaves the Place object, and a null Place fails here with a
        // NullPointerException before any request exists.
        putParam("place_id", place.getId());
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is filled in before the response object is built from the reply.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "delete_place";
    }
}
