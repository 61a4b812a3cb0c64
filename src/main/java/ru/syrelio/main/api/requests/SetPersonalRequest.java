/*
 * Sends the user's first and last name, and optionally a photo file, as a POST to the set_personal
 * action, and wraps the reply in a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SetPersonalRequest extends Request<SimpleResponse> {
    public SetPersonalRequest(String first_name, String last_name, File photo, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("first_name", first_name);
        putParam("last_name", last_name);
        // The photo is attached only when it is non-null and exists on disk. Otherwise the file
        // field keeps its inherited value and only the two names are sent.
        if (photo != null && photo.exists()) {
            file = photo;
        }
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "set_personal";
    }

    @Override
    public boolean isPost() {
        return true;
    }
}
