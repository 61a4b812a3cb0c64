/*
 * Parses an "order" object into an Order on a successful reply, leaving the order null otherwise.
 */
package ru.syrelio.main.api.responses;

import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Order;

public class SetOrderResponse extends Response {
    private Order order;

    public SetOrderResponse(JSONObject json) throws JSONException {
        super(json);
        // Without an "order" key, getOrder returns null even for a successful reply.
        if(isOk() && this.json.has("order")) this.order = Order.parse(this.json.getJSONObject("order"));
    }

    public Order getOrder() {
        return order;
    }
}
