/*
 * Asks for the "get_orders_history" action with no parameters and builds a
 * GetOrdersHistoryResponse from the JSON reply.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetOrdersHistoryResponse;

public class GetOrdersHistoryRequest extends Request<GetOrdersHistoryResponse> {
    public GetOrdersHistoryRequest(ResponseHandler<GetOrdersHistoryResponse> responseHandler) {
        super(responseHandler);
    }

    /**
     * getAction is declared protected here, while most sibling requests widen it to public.
     */
    @Override
    protected String getAction() {
        return "get_orders_history";
    }

    @Override
    protected GetOrdersHistoryResponse handleResponse(JSONObject jObject) throws JSONException {
        // The response is built directly from the parsed object, with no static context assigned
        // on the response class first.
        return new GetOrdersHistoryResponse(jObject);
    }
}
