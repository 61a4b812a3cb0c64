/*
 * Sends a city and a query string to the "get_streets" action and turns the JSON reply into a
 * GetStreetsResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetStreetsResponse;

public class GetStreetsRequest extends Request<GetStreetsResponse> {
    public GetStreetsRequest(String city, String query, ResponseHandler<GetStreetsResponse> responseHandler) {
        super(responseHandler);
        putParam("city", city);
        // The query is passed unchanged under the "query" key alongside the city; no trimming or
        // length check happens in this class.
        putParam("query", query);
    }

    @Override
    protected GetStreetsResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned before construction.
        GetStreetsResponse.context  = context;
        return new GetStreetsResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_streets";
    }
}
