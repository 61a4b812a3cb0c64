/*
 * Reads the current app version number and database version string from a successful server reply.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class GetActualVersionsResponse extends Response {
    private String database_version;
    private Double android_version;

    public Double getAndroidVersion() {
        return android_version;
    }

    public String getDatabaseVersion() {
        return database_version;
    }

    public GetActualVersionsResponse(JSONObject json) throws JSONException {
        super(json);
        // When the reply is not OK, both fields stay null.
        if (isOk()) {
            // Either key missing makes getDouble or getString throw a JSONException out of the
            // constructor.
            android_version = this.json.getDouble("android");
            database_version = this.json.getString("database");
        }
    }
}
