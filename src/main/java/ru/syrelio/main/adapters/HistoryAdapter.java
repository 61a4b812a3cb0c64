package ru.syrelio.main.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.TimeHelper;
import ru.syrelio.main.model.Order;

public class HistoryAdapter extends ArrayAdapter<Order> {
    private final Activity context;
    private final List<Order> orders;

    public HistoryAdapter(Activity context, List<Order> orders) {
        super(context, R.layout.history_row, orders);
        this.context = context;
        this.orders = orders;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = convertView;

        Order order = orders.get(position);

        if (view == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            view = inflater.inflate(R.layout.history_row, null);
        }
        ViewHistoryHolder viewHistoryHolder = new ViewHistoryHolder(view, order);
        viewHistoryHolder.fill(context);
        assert view != null;
        view.setTag(viewHistoryHolder);

        return view;
    }

    public static class ViewHistoryHolder {
        final TextView order_number;
        final TextView order_date;
        public final Order order;

        public ViewHistoryHolder(View view, Order order) {
            order_number = (TextView) view.findViewById(R.id.order_number);
            order_date = (TextView) view.findViewById(R.id.order_date);
            view.findViewById(R.id.history_delete).setTag(order.getId());
            view.findViewById(R.id.history_show).setTag(order.getId());

            this.order = order;
        }

        public void fill(Context context) {
            order_number.setText(context.getResources().getString(R.string.cb_history_order_number) + order.getId().toString());
            order_date.setText(TimeHelper.formatDate(order.getTime()));
        }
    }
}
