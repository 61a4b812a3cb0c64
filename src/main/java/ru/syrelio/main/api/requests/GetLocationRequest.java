/*
 * Sends a latitude and longitude to the "get_location" action and parses the reply into a
 * GetLocationResponse. One constructor takes the two doubles directly, the other reads them from a
 * Coordinate.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetLocationResponse;
import ru.syrelio.main.model.Coordinate;

public class GetLocationRequest extends Request<GetLocationResponse> {
    public GetLocationRequest(double lat, double lng, ResponseHandler<GetLocationResponse> responseHandler) {
        super(responseHandler);
        // The doubles go under the "lat" and "lng" keys, the same keys the Coordinate constructor
        // fills, so both forms give the same request.
        putParam("lat", lat);
        putParam("lng", lng);
    }

    public GetLocationRequest(Coordinate coordinate, ResponseHandler<GetLocationResponse> responseHandler) {
        super(responseHandler);
        // Reads both values from the Coordinate; a null coordinate throws before any parameter is
        // stored.
        putParam("lat", coordinate.getLat());
        putParam("lng", coordinate.getLng());
    }

    @Override
    protected GetLocationResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned before the response is built.
        GetLocationResponse.context  = context;
        return new GetLocationResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_location";
    }
}
