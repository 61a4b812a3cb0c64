/*
 * Builds the "cancel_order" API call, which adds no parameters of its own, and turns the JSON
 * reply into a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class CancelOrderRequest extends Request<SimpleResponse> {
    public CancelOrderRequest(ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The request's context is copied into the static SimpleResponse field before the
        // constructor on the next line runs, so the value is already in place when the reply is
        // parsed.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "cancel_order";
    }
}
