/*
 * Sends a city and a street to the "get_houses" action and turns the JSON answer into a
 * GetHousesResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetHousesResponse;

public class GetHousesRequest extends Request<GetHousesResponse> {
    public GetHousesRequest(String city, String street,  ResponseHandler<GetHousesResponse> responseHandler) {
        super(responseHandler);
        // Both strings are stored unchanged under "city" and "street"; no house value is sent,
        // since this call only names a street.
        putParam("city", city);
        putParam("street", street);
    }

    @Override
    protected GetHousesResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is set on GetHousesResponse before the constructor runs.
        GetHousesResponse.context  = context;
        return new GetHousesResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_houses";
    }
}
