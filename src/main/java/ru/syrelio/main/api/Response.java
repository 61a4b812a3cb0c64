/*
 * Parses the common reply envelope: an optional integer error code, an optional message and an
 * optional data field, whose object form reaches subclasses through json.
 */
package ru.syrelio.main.api;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class Response {
    protected String errorMessage;

    public Integer error;
    private boolean isOk = false;
    protected Object data;
    protected JSONObject json;
    public static Context context;

    /**
     * For example, {error:0,data:{id:5}} gives isOk true and json {id:5}. A data value that is not
     * an object gives an empty json, and a reply without data leaves json null.
     */
    protected Response(JSONObject json) throws JSONException {
        if (json != null) {
            checkError(json);
            this.isOk = this.error == 0;
            if (json.has("data")) {
                this.data = json.get("data");
                if (this.data instanceof JSONObject) {
                    this.json = (JSONObject) this.data;
                } else {
                    this.json = new JSONObject();
                }
            }
        }
    }

    protected void checkError(JSONObject json) {
        try {
            // A missing error key counts as 0, which isOk treats as success.
            this.error = json.has("error") ? json.getInt("error") : 0;
            if (json.has("message")) {
                this.errorMessage = json.getString("message");
            }
        } catch (JSONException e) {

        }
    }

    public boolean isOk() {
        return this.isOk;
    }

    public String getErrorMessage() {
        return "";
    }
}
