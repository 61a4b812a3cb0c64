/*
 * Sends the "delete_order" action for one order, passing only the order's id under "order_id", and
 * parses the JSON answer into a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.Order;

public class DeleteOrderRequest extends Request<SimpleResponse> {
    public DeleteOrderRequest(Order order, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // The Order must be non-null because getId is called on it here; nothing else from the
        // order is sent.
        putParam("order_id", order.getId());
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is assigned to the static field before construction, so the new
        // SimpleResponse can already see it.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "delete_order";
    }
}
