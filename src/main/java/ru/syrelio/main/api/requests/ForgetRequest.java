/*
 * Sends the "forget" action carrying the user's phone string under "phone", and wraps the JSON
 * reply in a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class ForgetRequest extends Request<SimpleResponse> {
    public ForgetRequest(String phone, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // The phone string is passed through unchanged, with no formatting or validation in this
        // class.
        putParam("phone", phone);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned first, so it is already set when the reply is parsed.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "forget";
    }
}
