/*
 * Calls the "get_money" action, which sends no parameters, and turns the JSON reply into a
 * GetMoneyResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetMoneyResponse;

public class GetMoneyRequest extends Request<GetMoneyResponse> {
    public GetMoneyRequest(ResponseHandler<GetMoneyResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected GetMoneyResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is copied into the response class's static field before the constructor on
        // the next line runs, so the value is already set when the GetMoneyResponse parses the
        // reply.
        GetMoneyResponse.context  = context;
        return new GetMoneyResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_money";
    }
}
