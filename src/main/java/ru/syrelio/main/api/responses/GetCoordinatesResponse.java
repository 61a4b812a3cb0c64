/*
 * Extracts a latitude and longitude pair from a successful reply. Each key is optional.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetCoordinatesResponse extends Response {
    private double lat;
    private double lng;

    public GetCoordinatesResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // An absent key, or a reply that is not OK, leaves the value at 0.0. Callers therefore
            // cannot tell a missing coordinate from a real zero.
            if (this.json.has("lat")) {
                this.lat = this.json.getDouble("lat");
            }
            if (this.json.has("lng")) {
                this.lng = this.json.getDouble("lng");
            }
        }
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
