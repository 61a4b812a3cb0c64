/*
 * Sends a phone number to the "registration" action and turns the JSON reply into a
 * RegistrationResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.RegistrationResponse;

public class RegistrationRequest extends Request<RegistrationResponse> {
    public RegistrationRequest(String phone, ResponseHandler<RegistrationResponse> responseHandler) {
        super(responseHandler);
        // The phone is the only parameter and is passed through unchanged.
        putParam("phone", phone);
    }

    @Override
    protected RegistrationResponse handleResponse(JSONObject jObject) throws JSONException {
        // The context is copied into RegistrationResponse's static field first, so it is already
        // set when the constructor on the next line parses the reply.
        RegistrationResponse.context  = context;
        return new RegistrationResponse(jObject);
    }

    @Override
    public String getAction() {
        return "registration";
    }
}
