/*
 * Tells the start_order action to start the order with the given id, and reads the reply as a
 * SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class StartOrderRequest extends Request<SimpleResponse> {
    public StartOrderRequest(int order_id, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("order_id", order_id);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        // The static context is set before construction so that the new response sees this
        // request's context.
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "start_order";
    }
}
