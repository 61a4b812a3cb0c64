/*
 * Sends a rating for one order to the set_rating action and reads the reply as a SimpleResponse. A
 * caller can pass the rating either as a boolean like or dislike, or as a raw integer.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;

public class SetRatingRequest extends Request<SimpleResponse> {
    public SetRatingRequest(int order_id, boolean rating, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("order_id", order_id);
        // True is sent as 1 and false as -1, so this overload never sends 0.
        putParam("rating", rating ? 1 : -1);
    }

    /**
     * This overload passes the integer through unchanged, so a rating of 5 is sent as 5, with no
     * range check here.
     */
    public SetRatingRequest(int order_id, int rating, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        putParam("order_id", order_id);
        putParam("rating", rating);
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject response) throws JSONException {
        SimpleResponse.context = context;
        return new SimpleResponse(response);
    }

    @Override
    public String getAction() {
        return "set_rating";
    }
}
