/*
 * Asks for a route between two addresses and parses the JSON reply into a GetRouteResponse.
 * isCustom and getUrl are overridden so the call targets the Google Maps directions JSON endpoint,
 * with origin, destination and sensor as its query parameters.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetRouteResponse;
import ru.syrelio.main.model.Address;

public class GetRouteRequest extends Request<GetRouteResponse> {
    public GetRouteRequest(Address from, Address to, ResponseHandler<GetRouteResponse> responseHandler) {
        super(responseHandler);
        // Each address is reduced to the string its getAddressName returns; both Address arguments
        // must be non-null.
        putParam("origin", from.getAddressName());
        putParam("destination", to.getAddressName());
        // "sensor" is always sent as the literal string "false".
        putParam("sensor", "false");
    }

    @Override
    protected GetRouteResponse handleResponse(JSONObject jObject) throws JSONException {
        GetRouteResponse.context  = context;
        return new GetRouteResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_streets";
    }

    @Override
    public boolean isCustom() {
        // Returning true marks this request as custom, together with the full endpoint that getUrl
        // supplies.
        return true;
    }

    @Override
    public String getUrl() {
        // The complete endpoint is returned here instead of being built from the action name.
        return "http://maps.google.com/maps/api/directions/json";
    }
}
