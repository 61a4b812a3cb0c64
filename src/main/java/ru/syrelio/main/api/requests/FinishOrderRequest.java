/*
 * Sends the "finish_order" action and parses the reply into a SimpleResponse. The order is given
 * as a plain int id rather than as an Order object.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class FinishOrderRequest extends Request<SimpleResponse> {
    public FinishOrderRequest(int order_id, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // The int is stored as is under "order_id", so the caller must already hold the id; no
        // lookup or check happens here.
        putParam("order_id", order_id);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is set on the static field before the SimpleResponse is constructed.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "finish_order";
    }
}
