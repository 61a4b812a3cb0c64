/*
 * Sends a payment token to the success_pay action and wraps the server reply in a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SuccessPayRequest extends Request<SimpleResponse> {
    public SuccessPayRequest(String token, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // The token is passed through exactly as given; no check for null or empty happens here.
        putParam("token", token);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "success_pay";
    }
}
