package ru.syrelio.main.adapters;

import android.app.Activity;
import android.util.Log;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.Currency;
import ru.syrelio.main.helpers.DistanceHelper;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.TimeHelper;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;

public class OrdersListAdapter extends ArrayAdapter<Order> {

    private final Activity context;
    private final SparseArray<View> holders;
    private List<Order> orders;
    private Integer orderId;
    private OrderDriverViewHolder curHolder = null;

    public OrdersListAdapter(Activity context, List<Order> orders, Integer orderId) {
        super(context, R.layout.order_row, orders);
        this.context = context;
        this.orders = orders;
        this.orderId = orderId;

        holders = new SparseArray<View>();
    }

    public void deleteOrderFromCache(int orderId) {
        holders.remove(orderId);
    }

    public OrderDriverViewHolder getCurHolder() {
        return curHolder;
    }

    public void setOrderId(Integer orderId) {
        this.orderId = orderId;
    }

    public Integer getOrderId() {
        return orderId;
    }

    @Override
    public View getView(int position, View convertView,
                        ViewGroup parent) {
        View view = convertView;

        final Order order = orders.get(position);

        if (view == null || view != holders.get(order.getId())) {
            if (holders.get(order.getId()) == null) {
                LayoutInflater inflater = context.getLayoutInflater();
                view = inflater.inflate(R.layout.order_row, null);
                OrderDriverViewHolder viewHolder = new OrderDriverViewHolder(view);
                viewHolder.fill(order);
                viewHolder.route_text.setText(DistanceHelper.format(order.getDistance()));
                viewHolder.price_text.setText(Currency.format(order.getPrice().doubleValue()));

                view.setTag(viewHolder);
                // row views are cached per order id
                holders.append(order.getId(), view);
            } else {
                view = holders.get(order.getId());
            }
        }
        OrderDriverViewHolder viewHolder = (OrderDriverViewHolder) view.getTag();
        viewHolder.position = position;

        if (orderId != null && orderId.equals(order.getId())) {
            curHolder = viewHolder;
            if (viewHolder.body_row.getVisibility() != View.VISIBLE) {
                viewHolder.body_row.setVisibility(View.VISIBLE);
            }
        } else {
            if (viewHolder.body_row.getVisibility() != View.GONE) {
                viewHolder.body_row.setVisibility(View.GONE);
            }
        }
        return view;
    }

    public static class OrderDriverViewHolder {
        final TextView route_text;
        final TextView price_text;
        final TextView from_city;
        final TextView to_city;
        final TextView from_street;
        final TextView to_street;
        final TextView time;
        final TextView price;
        final TextView distance;
        final ImageView photo;
        final TextView user_name;
        final View body_row;
        final TextView tax;
        final View taxView;
        final View view;

        public int position;
        private boolean isVisible = false;

        public OrderDriverViewHolder(View view) {
            route_text = (TextView) view.findViewById(R.id.route_text);
            price_text = (TextView) view.findViewById(R.id.price_text);
            from_city = (TextView) view.findViewById(R.id.body_from_city);
            to_city = (TextView) view.findViewById(R.id.body_to_city);
            from_street = (TextView) view.findViewById(R.id.body_from_street);
            to_street = (TextView) view.findViewById(R.id.body_to_street);
            user_name = (TextView) view.findViewById(R.id.user_name);
            time = (TextView) view.findViewById(R.id.body_time);
            price = (TextView) view.findViewById(R.id.body_price);
            distance = (TextView) view.findViewById(R.id.body_distance);

            photo = (ImageView) view.findViewById(R.id.user_photo);
            body_row = view.findViewById(R.id.body_row);
            tax = (TextView) view.findViewById(R.id.body_tax);
            taxView = view.findViewById(R.id.body_tax_text);

            this.view = view;
        }

        public boolean isVisible() {
            return isVisible;
        }

        public void fill(Order order) {
            distance.setText(DistanceHelper.format(order.getDistance()));
            price.setText(Currency.format(order.getPrice().doubleValue()));

            from_city.setText(order.getFrom().getCity());
            from_street.setText(order.getFrom().getShortAddressName());

            to_city.setText(order.getTo().getCity());
            to_street.setText(order.getTo().getShortAddressName());

            time.setText(TimeHelper.getTime(order.getTime(), order.getTimeOffset().doubleValue()));
            user_name.setText(order.getPassenger().getFullName());

            if (order.getPassenger().isPhoto() && order.getPassenger().isPhotoExist()) {
                FileHelper.setImage(order.getPassenger(), photo);
                Log.e("fill_order", "order_id =" + order.getId());
            } else {
                photo.setImageResource(R.drawable.cb_user_cover_big);
            }

            tax.setVisibility(View.VISIBLE);
            tax.setText(Currency.format(order.getCommission()));

            taxView.setVisibility(View.VISIBLE);

            try {
                view.findViewById(R.id.filter_pet).setVisibility(order.isAnimalFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_child).setVisibility(order.isChildFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_conditioner).setVisibility(order.isConditionerFilter() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void collapse() {
            isVisible = false;
            body_row.setVisibility(View.GONE);
        }

        public void expand() {
            isVisible = true;
            body_row.setVisibility(View.VISIBLE);
        }
    }

    public static class OrderPassengerViewHolder {
        final TextView from_city;
        final TextView to_city;
        final TextView from_street;
        final TextView to_street;
        final TextView time;
        final TextView price;
        final TextView distance;
        final TextView tax;
        final TextView user_name;
        final TextView car_number;
        final TextView car_name;
        final ImageView car_photo;
        final ImageView user_photo;
        final View taxView;
        final View driver_info;
        final View view;

        public OrderPassengerViewHolder(View view) {
            from_city = (TextView) view.findViewById(R.id.body_from_city);
            to_city = (TextView) view.findViewById(R.id.body_to_city);
            from_street = (TextView) view.findViewById(R.id.body_from_street);
            to_street = (TextView) view.findViewById(R.id.body_to_street);
            time = (TextView) view.findViewById(R.id.body_time);
            price = (TextView) view.findViewById(R.id.body_price);
            distance = (TextView) view.findViewById(R.id.body_distance);
            tax = (TextView) view.findViewById(R.id.body_tax);
            taxView = view.findViewById(R.id.body_tax_text);
            user_name = (TextView) view.findViewById(R.id.user_name);
            user_photo = (ImageView) view.findViewById(R.id.user_photo);
            car_number = (TextView) view.findViewById(R.id.car_number);
            car_name = (TextView) view.findViewById(R.id.car_name);
            car_photo = (ImageView) view.findViewById(R.id.car_photo);
            driver_info = view.findViewById(R.id.driver_info);

            this.view = view;
        }

        public void fill(Order order) {
            distance.setText(DistanceHelper.format(order.getDistance()));
            time.setText(TimeHelper.getTime(order.getTime(), order.getTimeOffset().doubleValue()));
            price.setText(Currency.format(order.getPrice().doubleValue()));
            from_city.setText(order.getFrom().getCity());
            from_street.setText(order.getFrom().getShortAddressName());
            to_city.setText(order.getTo().getCity());
            to_street.setText(order.getTo().getShortAddressName());

            tax.setVisibility(View.GONE);
            taxView.setVisibility(View.GONE);

            try {
                view.findViewById(R.id.filter_pet).setVisibility(order.isAnimalFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_child).setVisibility(order.isChildFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_conditioner).setVisibility(order.isConditionerFilter() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (order.getState() != OrderState.DRIVER_SOURCE) {
                if (order.getDriver() != null) {
                    driver_info.setVisibility(View.VISIBLE);

                    user_name.setText(order.getDriver().getFullName());

                    if (order.getDriver().isPhoto() && order.getDriver().isPhotoExist()) {
                        FileHelper.setImage(order.getDriver(), user_photo);
                    } else {
                        user_photo.setImageResource(R.drawable.cb_user_cover_big);
                    }
                    if (order.getCar() != null) {
                        car_name.setText(order.getCar().getName());
                        car_number.setText(order.getCar().getNumber());

                        if (order.getCar().isPhoto() && order.getCar().isPhotoExist()) {
                            FileHelper.setImage(order.getCar(), car_photo);
                        } else {
                            car_photo.setImageResource(R.drawable.cb_car_cover_big);
                        }
                    }
                } else {
                    driver_info.setVisibility(View.GONE);
                }
            } else {
                driver_info.setVisibility(View.GONE);
            }
        }
    }

    public static class OrderPassengerWaitViewHolder {
        final TextView from_city;
        final TextView to_city;
        final TextView from_street;
        final TextView to_street;
        final TextView time;
        final TextView price;
        final TextView distance;
        final TextView tax;
        final View taxView;
        final View view;

        public OrderPassengerWaitViewHolder(View view) {
            from_city = (TextView) view.findViewById(R.id.body_from_city);
            to_city = (TextView) view.findViewById(R.id.body_to_city);
            from_street = (TextView) view.findViewById(R.id.body_from_street);
            to_street = (TextView) view.findViewById(R.id.body_to_street);
            time = (TextView) view.findViewById(R.id.body_time);
            price = (TextView) view.findViewById(R.id.body_price);
            distance = (TextView) view.findViewById(R.id.body_distance);
            tax = (TextView) view.findViewById(R.id.body_tax);
            taxView = view.findViewById(R.id.body_tax_text);

            this.view = view;
        }

        public void fill(Order order) {
            distance.setText(DistanceHelper.format(order.getDistance()));
            time.setText(TimeHelper.getTime(order.getTime(), order.getTimeOffset().doubleValue()));
            price.setText(Currency.format(order.getPrice().doubleValue()));
            from_city.setText(order.getFrom().getCity());
            from_street.setText(order.getFrom().getShortAddressName());
            to_city.setText(order.getTo().getCity());
            to_street.setText(order.getTo().getShortAddressName());

            tax.setVisibility(View.GONE);
            taxView.setVisibility(View.GONE);

            try {
                view.findViewById(R.id.filter_pet).setVisibility(order.isAnimalFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_child).setVisibility(order.isChildFilter() ? View.VISIBLE : View.GONE);
                view.findViewById(R.id.filter_conditioner).setVisibility(order.isConditionerFilter() ? View.VISIBLE : View.GONE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
