/*
 * Calls the "get_rating" action with no parameters and parses the JSON reply into a
 * GetRatingResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.GetRatingResponse;

public class GetRatingRequest extends Request<GetRatingResponse> {
    public GetRatingRequest(ResponseHandler<GetRatingResponse> responseHandler) {
        super(responseHandler);
    }

    @Override
    protected GetRatingResponse handleResponse(JSONObject jObject) throws JSONException {
        // The request's context is copied into GetRatingResponse's static field before the
        // constructor on the next line runs, so the value is already set when the reply is read.
        GetRatingResponse.context  = context;
        return new GetRatingResponse(jObject);
    }

    @Override
    public String getAction() {
        return "get_rating";
    }
}
