/*
 * Builds the Order from a successful reply and attaches the reply's user to it as the passenger.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.User;

public class GetOrderDriverResponse extends Response {
    private Order order;

    public GetOrderDriverResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // Both the user and the order objects are required; if either is missing, a
            // JSONException leaves the constructor.
            User user = User.parse(this.json.getJSONObject("user"));
            order = Order.parse(this.json.getJSONObject("order"));
            order.setPassenger(user);
        }
    }

    public Order getOrder() {
        return order;
    }
}
