/*
 * Requests the "get_db_actual_version" action with no parameters and parses the JSON reply into a
 * GetDbActualVersionResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetDbActualVersionResponse;

public class GetDbActualVersionRequest extends Request<GetDbActualVersionResponse> {
    public GetDbActualVersionRequest(ResponseHandler<GetDbActualVersionResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected GetDbActualVersionResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is written to the response class's static field first, so it is already set
        // when the GetDbActualVersionResponse constructor runs on the next line.
        GetDbActualVersionResponse.context  = context;
        return new GetDbActualVersionResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_db_actual_version";
    }
}
