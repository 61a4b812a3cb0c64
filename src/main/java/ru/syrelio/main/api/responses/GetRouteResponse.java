/*
 * Extracts the encoded overview polyline string of the first route from a route reply. The reply's
 * status field decides success or error.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetRouteResponse extends Response {
    private String encoded;

    public GetRouteResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            try {
                // The path is routes[0].overview_polyline.points. An empty routes array, or any
                // missing key, is caught and printed, and encoded stays null.
                JSONArray routeArray = json.getJSONArray("routes");
                JSONObject routes = routeArray.getJSONObject(0);
                JSONObject overviewPolylines = routes.getJSONObject("overview_polyline");
                encoded = overviewPolylines.getString("points");
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * This replaces the base class's error check. Here success is a top-level status equal to
     * "OK", and it gives error 0.
     */
    @Override
    protected void checkError(JSONObject json) {
        try {
            if (json.has("status") && (json.getString("status").equals("OK"))) {
                error = 0;
            } else {
                // Any other status, or no status at all, gives error 1. The message comes from
                // error_message when present, and otherwise it is "Invalid request".
                error = 1;
                if (json.has("error_message")) {
                    errorMessage = json.getString("error_message");
                } else {
                    errorMessage = "Invalid request";
                }
            }
        } catch (JSONException e) {
        }
    }

    public String getEncoded() {
        return this.encoded;
    }
}
