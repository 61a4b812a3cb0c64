/*
 * Asks the setup_pay action to prepare a payment for a given sum. The reply is parsed into a
 * SetupPayResponse after the shared static response context is set.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SetupPayResponse;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SetupPayRequest extends Request<SetupPayResponse> {
    public SetupPayRequest(String sum, ResponseHandler<SetupPayResponse> responseHandler) {
        super(responseHandler);
        // The sum is sent as the caller's string exactly, with no parsing or formatting here.
        putParam("sum", sum);
    }

    @Override
    protected SetupPayResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SetupPayResponse(response);
    }

    @Override
    public String getAction() {
        return "setup_pay";
    }
}
