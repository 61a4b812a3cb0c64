/*
 * Turns a successful reply's array of user and order pairs into a history map keyed by order id.
 * Each order gets a driver and a passenger. The user in the entry fills one side, and the
 * currently logged-in user fills the other, depending on which id matches.
 */
package ru.syrelio.main.api.responses;

import android.util.SparseArray;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import ru.syrelio.main.api.Response;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.User;

public class GetOrdersHistoryResponse extends Response {
    private SparseArray<Order> history;

    public GetOrdersHistoryResponse(JSONObject jsonObject) throws JSONException {
        super(jsonObject);
        if (isOk()) {
            // The map is created only for OK replies, so a reply that is not OK leaves history
            // null.
            history = new SparseArray<Order>();
            // Null data leaves the map empty. Any other non-array data fails this cast with a
            // ClassCastException.
            if (data != null) {
                setHistory((JSONArray) data);
            }
        }
    }

    public SparseArray<Order> getHistory() {
        return history;
    }

    private void setHistory(JSONArray array) {
        int size = array.length();
        // The logged-in user is read once and shared by every entry in the array.
        User loginUser = CurrentUser.getUser();
        for (int i = 0; i < size; i++) {
            try {
                // A JSONException in any one entry skips only that entry, and the rest of the
                // history is still read.
                JSONObject data = array.getJSONObject(i);
                User user = User.parse(data.getJSONObject("user"));
                Order order = Order.parse(data.getJSONObject("order"));
                // When the entry's user matches neither the driver id nor the passenger id, the
                // order is stored with neither side set.
                if (order.getDriver_id() == user.getId()) {
                    //the other user is the driver, so current user is the passenger
                    order.setDriver(user);
                    order.setPassenger(loginUser);
                } else if (order.getPassenger_id() == user.getId()) {
                    //the other user is the passenger, so current user is the driver
                    order.setDriver(loginUser);
                    order.setPassenger(user);
                }
                // SparseArray.put replaces an earlier order with the same id, so for repeated ids
                // the last entry wins.
                history.put(order.getId(), order);
            } catch (JSONException e) {
            }
        }
    }
}
