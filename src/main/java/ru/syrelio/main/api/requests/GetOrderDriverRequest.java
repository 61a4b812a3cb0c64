/*
 * Fetches one order through the "get_order_driver" action, sending the order's int id, and parses
 * the reply into a GetOrderDriverResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetOrderDriverResponse;

public class GetOrderDriverRequest extends Request<GetOrderDriverResponse> {
    public GetOrderDriverRequest(int order_id, ResponseHandler<GetOrderDriverResponse> responseHandler) {
        super(responseHandler);
        // The id is stored unchanged under "order_id"; the caller supplies it as a plain int
        // rather than as an Order object.
        putParam("order_id", order_id);
    }

    @Override
    protected GetOrderDriverResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is set before the GetOrderDriverResponse is constructed from the
        // JSON.
        GetOrderDriverResponse.context  = context;
        return new GetOrderDriverResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_order_driver";
    }
}
