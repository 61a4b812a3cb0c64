/*
 * Calls the "list_orders" action with no parameters of its own and turns the JSON reply into a
 * ListOrdersResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.ListOrdersResponse;

public class ListOrdersRequest extends Request<ListOrdersResponse> {
    public ListOrdersRequest(ResponseHandler<ListOrdersResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected ListOrdersResponse handleResponse(JSONObject jObject) throws JSONException {
        // The request's context is copied into ListOrdersResponse's static field before the
        // constructor on the next line runs, so the value is already set when the reply is parsed.
        ListOrdersResponse.context  = context;
        return new ListOrdersResponse(jObject);
    }

    @Override
    public String getAction() {
        return "list_orders";
    }
}
