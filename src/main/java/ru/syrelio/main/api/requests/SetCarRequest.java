/*
 * Sends a car's details and a file to the "set_car" action as a POST, and parses the reply into a
 * SetCarResponse.
 */
package ru.syrelio.main.api.requests;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Request;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.responses.SetCarResponse;
import ru.syrelio.main.model.Car;

public class SetCarRequest extends Request<SetCarResponse> {
    public SetCarRequest(Car car, File file, ResponseHandler<SetCarResponse> responseHandler) {
        super(responseHandler);
        // The file is kept in the inherited field, so the request carries it alongside the
        // parameters put below.
        this.file = file;
        // When the car has no id, the "car_id" key is left out entirely rather than being sent
        // empty or as null.
        if (car.getId()!=null)
            putParam("car_id", car.getId());
        putParam("number", car.getNumber());
        // Brand, model and colour each contribute only their id, so getBrand, getModel and
        // getColor must all return non-null values.
        putParam("brand_id", car.getBrand().getId());
        putParam("model_id", car.getModel().getId());
        putParam("color_id", car.getColor().getId());
        // The boolean is encoded as an int, for example true becomes 1 and false becomes 0.
        putParam("active", car.isActive() ? 1 : 0);
    }

    @Override
    protected SetCarResponse handleResponse(JSONObject jObject) throws JSONException {
        SetCarResponse.context  = context;
        return new SetCarResponse(jObject);
    }

    @Override
    public String getAction() {
        return "set_car";
    }

    @Override
    public boolean isPost() {
        // Returning true makes this request report itself as a POST.
        return true;
    }
}
