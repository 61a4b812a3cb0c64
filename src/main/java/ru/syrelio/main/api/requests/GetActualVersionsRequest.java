/*
 * Asks the server for the "get_actual_versions" action, which sends no parameters, and turns the
 * JSON reply into a GetActualVersionsResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetActualVersionsResponse;

public class GetActualVersionsRequest extends Request<GetActualVersionsResponse> {
    public GetActualVersionsRequest(ResponseHandler<GetActualVersionsResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected GetActualVersionsResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context of GetActualVersionsResponse is set from this request just before
        // construction, so the constructor runs with it already assigned.
        GetActualVersionsResponse.context  = context;
        return new GetActualVersionsResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_actual_versions";
    }
}
