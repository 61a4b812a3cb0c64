/*
 * Parses a successful reply into the cars of the drivers offered for an order, together with that
 * order and a timer value. Each car is linked to its driver's user, and downloadPhoto is called on
 * that user with the shared static context. Each of the three keys is optional.
 */
package ru.syrelio.main.api.responses;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.User;

public class ListOrderDriversResponse extends Response {
    private List<Car> cars;
    private Order order;
    private double timer;

    public ListOrderDriversResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // Without a drivers key, cars stays null rather than empty.
            if (this.json.has("drivers")) {
                JSONArray driversJson = this.json.getJSONArray("drivers");
                int size = driversJson.length();
                cars = new ArrayList<Car>();
                for (int i = 0; i < size; i++) {
                    // There is no per-entry catch here. A driver entry without a car or user
                    // object throws a JSONException out of the constructor, and the whole response
                    // fails.
                    JSONObject driverJson = driversJson.getJSONObject(i);
                    Car car = Car.parse(driverJson.getJSONObject("car"), context);
                    User user = User.parse(driverJson.getJSONObject("user"));
                    // downloadPhoto is called for each driver's user before the car is added to
                    // the list.
                    user.downloadPhoto(context);
                    car.setUser(user);
                    cars.add(car);
                }
            }
            if (this.json.has("order")) {
                order = Order.parse(this.json.getJSONObject("order"));
            }
            if (this.json.has("timer")) {
                // A missing timer key leaves the value at 0.0.
                timer = this.json.getDouble("timer");
            }
        }
    }

    public double getTimer() {
        return timer;
    }

    public Order getOrder() {
        return order;
    }

    public List<Car> getCars() {
        return cars;
    }
}
