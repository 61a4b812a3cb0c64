/*
 * Reads the database version string from a successful reply and also tries to parse it as a date.
 */
package ru.syrelio.main.api.responses;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetDbActualVersionResponse extends Response {
    private String version;
    private Date version_date;

    public String getVersion() {
        return version;
    }

    public GetDbActualVersionResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            version = this.json.getString("version");
            // The pattern takes day, month and year digits with no separators between them.
            SimpleDateFormat format = new SimpleDateFormat("dMy");
            try {
                // A string that does not parse leaves version_date null. getVersion still returns
                // the raw string, so a parse failure never fails the response.
                version_date = format.parse(version);
            } catch (ParseException e) {
                version_date = null;
            }
        }
    }
}
