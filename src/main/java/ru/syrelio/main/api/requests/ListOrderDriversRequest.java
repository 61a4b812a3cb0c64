/*
 * Lists the drivers for one order through the "list_order_drivers" action and parses the reply
 * into a ListOrderDriversResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.ListOrderDriversResponse;
import ru.syrelio.main.model.Order;

public class ListOrderDriversRequest extends Request<ListOrderDriversResponse> {
    public ListOrderDriversRequest(Order order, ResponseHandler<ListOrderDriversResponse> responseHandler) {
        super(responseHandler);
        // Only the order's id is sent, under "order_id"; a null Order throws here before any
        // request exists.
        putParam("order_id", order.getId());
    }

    @Override
    protected ListOrderDriversResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is set on the response class's static field first, so the
        // ListOrderDriversResponse constructor runs with it already assigned.
        ListOrderDriversResponse.context  = context;
        return new ListOrderDriversResponse(jObject);
    }

    @Override
    public String getAction() {
        return "list_order_drivers";
    }
}
