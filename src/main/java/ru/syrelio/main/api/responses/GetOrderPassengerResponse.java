/*
 * Builds an Order from a successful reply and attaches the driver's user to it. When the driver
 * also has a car object, the car is parsed, linked to that same user, and set on the order.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.User;

public class GetOrderPassengerResponse extends Response {
    private Order order;

    public GetOrderPassengerResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // The driver object and its user object are required, or a JSONException leaves the
            // constructor.
            User user = User.parse(this.json.getJSONObject("driver").getJSONObject("user"));
            order = Order.parse(this.json.getJSONObject("order"));
            order.setDriver(user);
            // The car key must exist, but its value may be something other than an object, such as
            // JSON null; in that case the order gets no car.
            Object carJSON = this.json.getJSONObject("driver").get("car");
            if (carJSON instanceof JSONObject) {
                // Car.parse receives the static context, which the request sets before this
                // constructor runs.
                Car car = Car.parse((JSONObject) carJSON, context);
                car.setUser(user);
                order.setCar(car);
            }
        }
    }

    public Order getOrder() {
        return order;
    }
}
