/*
 * Fetches one order through the "get_order_passenger" action, sending its int id, and turns the
 * JSON reply into a GetOrderPassengerResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetOrderPassengerResponse;

public class GetOrderPassengerRequest extends Request<GetOrderPassengerResponse> {
    public GetOrderPassengerRequest(int order_id, ResponseHandler<GetOrderPassengerResponse> responseHandler) {
        super(responseHandler);
        // The id is stored under "order_id", the same key that GetOrderDriverRequest uses; only
        // the action name and the response type differ.
        putParam("order_id", order_id);
    }

    @Override
    protected GetOrderPassengerResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context of the response class is assigned before construction.
        GetOrderPassengerResponse.context  = context;
        return new GetOrderPassengerResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_order_passenger";
    }
}
