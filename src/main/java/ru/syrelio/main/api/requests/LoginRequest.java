/*
 * Logs in through the "auth" action with a phone, a password and a registration id, and parses the
 * JSON reply into a LoginResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.LoginResponse;

public class LoginRequest extends Request<LoginResponse> {
    public LoginRequest(String phone, String password, String regId, ResponseHandler<LoginResponse> responseHandler) {
        super(responseHandler);
        // The three values are stored unchanged, and the registration id goes under the
        // "android_regid" key rather than under its own parameter name.
        putParam("phone", phone);
        putParam("password", password);
        putParam("android_regid", regId);
    }

    @Override
    protected LoginResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned before the LoginResponse is built.
        LoginResponse.context  = context;
        return new LoginResponse(jObject);
    }

    @Override
    public String getAction() {
        return "auth";
    }
}
