/*
 * Reports a device Location to the set_position action as lat and lng parameters. The reply is
 * read as a SimpleResponse, and isPost is not overridden, so the method comes from Request.
 */
package ru.syrelio.main.api.requests;

import android.location.Location;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SetPositionRequest extends Request<SimpleResponse> {
    public SetPositionRequest(Location loc, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // The location must be non-null. Both values are sent as decimal degrees, straight from
        // the Location.
        putParam("lat", loc.getLatitude());
        putParam("lng", loc.getLongitude());
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "set_position";
    }
}
