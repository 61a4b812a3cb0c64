/*
 * Lists the current user's order history and lets the user open an order's details or delete it
 * from their own history. initHistory filters CurrentUser's history into orders, keeping entries
 * where the user was passenger or driver and had not deleted them. Row buttons carry the order id
 * as their tag, and the click handlers use it to find selected_order. A deletion asks for
 * confirmation and then sends the request; on success it marks the order deleted for the user's
 * role and drops it from the list.
 */
package ru.syrelio.main.ui.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.HistoryAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.DeleteOrderRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.ListHelper;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.user.history.DetailHistoryActivity;

public class HistoryFragment extends PlaceholderFragment {
    /**
     * Filtered copy of the history, keyed by order id; deleteHistory removes entries from it.
     */
    private SparseArray<Order> orders;
    private Order selected_order;
    private HistoryAdapter adapter;
    private ListView list;

    public void handleAnotherClick(View v) {
        // на кнопку удалить
        selected_order = orders.get(((Integer) v.getTag()).intValue());

        if (selected_order != null)
            deleteHistoryConfirm();
    }

    void deleteHistoryConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // Not cancelable, so only the yes or no button closes the dialog; yes starts the delete
        // request.
        builder.setMessage(getResources().getString(R.string.cb_order_delete_confirm))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        (dialog, which) -> deleteHistoryRequest())
                .setNegativeButton(getResources().getString(R.string.no),
                        (dialog, which) -> dialog.cancel());

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void deleteHistoryRequest() {
        new DeleteOrderRequest(selected_order, new ResponseHandler<SimpleResponse>() {
            public void handleResponse(SimpleResponse response) {
                // Only a successful response changes local state, so a failed delete leaves the
                // order listed.
                if (response.isOk())
                    deleteHistory();
            }
        }).execute(getActivity());
    }

    private void deleteHistory() {
        Integer userId = CurrentUser.getUser().getId();

        // Sets the flag that matches the user's role in the order, checking passenger before
        // driver; the other party's history flag is left unchanged.
        if (selected_order.getPassenger().getId().equals(userId))
            CurrentUser.getHistory().get(selected_order.getId()).setDeleteFromPassengerHistory(true);
        else if (selected_order.getDriver().getId().equals(userId))
            CurrentUser.getHistory().get(selected_order.getId()).setDeleteFromDriverHistory(true);

        // The order is removed from both the filtered map and the adapter before the list is
        // refreshed.
        orders.remove(selected_order.getId());
        adapter.remove(selected_order);
        resetList();
    }

    public void handleThirdClick(View v) {
        // на кнопку подробно
        selected_order = orders.get(((Integer) v.getTag()).intValue());

        if (selected_order != null) {
            Intent data = new Intent(getActivity(), DetailHistoryActivity.class);
            Bundle bundle = new Bundle();
            // The whole order is passed as a serializable extra under the key order.
            bundle.putSerializable("order", selected_order);
            data.putExtras(bundle);
            startActivity(data);
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_history, container, false);
        initHistory();
        initFields(rootView);
        return rootView;
    }

    private void initHistory() {
        // The local orders is CurrentUser's full history, while this.orders receives the filtered
        // result.
        SparseArray<Order> orders = CurrentUser.getHistory();
        this.orders = new SparseArray<Order>();
        int length = orders.size();
        Order order;
        Integer userId = CurrentUser.getUser().getId();
        int key;
        for (int i = length - 1; i >= 0; i--) {
            key = orders.keyAt(i);
            order = orders.get(key);

            // An order counts as the user's own by passenger id first, and the driver id is
            // checked only when that fails; each role has its own deleted flag.
            if (order.getPassenger_id() == userId) { // заказ создал
                if (!order.isDeleteFromPassengerHistory())
                    this.orders.put(order.getId(), order);
            } else if (order.getDriver_id() == userId)
                if (!order.isDeleteFromDriverHistory())
                    // заказ обслу.
                    this.orders.put(order.getId(), order);
        }
    }

    private void initFields(View rootView) {
        list = (ListView) rootView.findViewById(R.id.history_list);
        resetList();
    }

    private void resetList() {
        // The first call creates the adapter and the click listener, and later calls only refresh
        // the rows.
        if (adapter != null)
            adapter.notifyDataSetInvalidated();
        else {
            adapter = new HistoryAdapter(getActivity(), ListHelper.asList(orders));
            list.setAdapter(adapter);

            // A row tap is passed to handleSomeClick and the row is then marked as checked.
            list.setOnItemClickListener((parent, view, position, id) -> {
                handleSomeClick(view);
                list.setItemChecked(position, true);
            });
        }
    }
}
