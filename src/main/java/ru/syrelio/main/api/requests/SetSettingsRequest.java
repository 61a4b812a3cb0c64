/*
 * Updates one named boolean setting through the set_settings action and wraps the reply in a
 * SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SetSettingsRequest extends Request<SimpleResponse> {
    public SetSettingsRequest(String setting, boolean value, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("name", setting);
        // The value is encoded as an integer, so true is sent as 1 and false as 0.
        putParam("value", (value ? 1 : 0));
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "set_settings";
    }
}
