/*
 * Reads an integer rating from a successful reply.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetRatingResponse extends Response {
    private int rating;

    public GetRatingResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            if (this.json.has("rating")) {
                // A missing key, or a reply that is not OK, leaves the rating at 0.
                this.rating = this.json.getInt("rating");
            }
        }
    }

    public int getRating() {
        return rating;
    }
}
