/*
 * Sends the "set_car_active" action for one car, identified by its id under "car_id", and wraps
 * the JSON reply in a SimpleResponse.
 */
package ru.syrelio.main.api.requests;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.Car;

public class SetActiveCarRequest extends Request<SimpleResponse> {
    public SetActiveCarRequest(Car car, ResponseHandler<SimpleResponse> responseHandler) {
        super(responseHandler);
        // Only the id is read from the car, so a null Car throws here; whether the car is
        // currently active is not sent.
        putParam("car_id", car.getId());
    }

    @Override
    protected SimpleResponse handleResponse(JSONObject jObject) throws JSONException {
        // The static context is assigned before construction.
        SimpleResponse.context  = context;
        return new SimpleResponse(jObject);
    }

    @Override
    public String getAction() {
        return "set_car_active";
    }
}
