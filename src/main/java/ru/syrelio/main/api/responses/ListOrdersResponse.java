/*
 * Parses a successful reply's array of user and order pairs into a map keyed by order id. Each
 * entry's user is set as the passenger of its order.
 */
package ru.syrelio.main.api.responses;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.User;

public class ListOrdersResponse extends Response {

    private SparseArray<Order> orderList;

    public ListOrdersResponse(JSONObject json) throws JSONException {
        super(json);
        if (isOk()) {
            // The data must be a JSON array for this cast and the length call inside setOrdersList
            // to succeed.
            setOrdersList((JSONArray) data);
        }
    }

    public SparseArray<Order> getOrderList() {
        return orderList;
    }

    private void setOrdersList(JSONArray array) {
        orderList = new SparseArray<Order>();
        int size = array.length();
        for (int i = 0; i < size; i++) {
            try {
                // A JSONException in any one entry skips only that entry.
                JSONObject data = array.getJSONObject(i);
                User user = User.parse(data.getJSONObject("user"));
                // downloadPhoto is called before the order is checked, so it also runs for users
                // whose order is dropped below.
                user.downloadPhoto(context);
                Order order = Order.parse(data.getJSONObject("order"));
                // Only orders that are non-null with a positive id are kept; an order with id 0 is
                // skipped. SparseArray.put lets a later entry with the same id replace an earlier
                // one.
                if (order != null && order.getId() > 0) {
                    order.setPassenger(user);
                    orderList.put(order.getId(), order);
                }
            } catch (JSONException e) {
            }
        }
    }
}
