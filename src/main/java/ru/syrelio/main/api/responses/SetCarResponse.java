/*
 * Reads the car id from "car_id" when present, keeping null as a distinct "no id" result.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;

public class SetCarResponse extends Response{
    /**
     * Boxed Integer, so callers get null rather than 0 when the id is absent.
     */
    private Integer car_id;

    public SetCarResponse(JSONObject json) throws JSONException {
        super(json);
        if(isOk() && this.json.has("car_id")) this.car_id = this.json.getInt("car_id");
    }

    public Integer getCar_id() {
        return car_id;
    }
}
