/*
 * Lets a customer build an order: a pickup and a destination address, a price from a seek bar, and
 * a time offset, then submits it. onCreateView binds the views and asks the server to turn the
 * user's current coordinate into the pickup address. It also sets up the seek bar and the click
 * handlers. Address pickers run as child activities, and their results come back through
 * handleActivityResponse, keyed by request code. The time offset arrives either there or through
 * handleSomeClick from the offset dialog. startOrder validates the fields, sends a SetOrderRequest
 * and, on success, stores the returned order in CurrentUser and dismisses.
 */
package ru.syrelio.main.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.Serializable;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.TimesListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetLocationRequest;
import ru.syrelio.main.api.requests.SetOrderRequest;
import ru.syrelio.main.api.responses.GetLocationResponse;
import ru.syrelio.main.api.responses.SetOrderResponse;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.TimeOffset;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.user.order.ChooseAddressActivity;
import ru.syrelio.main.ui.user.order.FiltersActivity;

public class ClientStartOrderFragment extends PlaceholderFragment {

    /**
     * Request codes that tell handleActivityResponse which child activity returned; they share one
     * switch with MainActivity.CHOOSE_TIME_OFFSET, so all these codes must stay distinct.
     */
    private static final int SELECT_FROM = 2;
    private static final int SELECT_TO = 3;
    private static final int FILTERS = 4;

    private View from_block;
    private View to_block;

    private TextView from_text_street;
    private TextView from_text_city;

    private TextView to_text_street;
    private TextView to_text_city;

    /**
     * Starts at 0 and is replaced by the dialog or the activity result; it is converted to double
     * when the order is built.
     */
    private Integer time_offset = 0;
    /**
     * Stays null until initSeekBar sets it to 500; isInvalid and startOrder unbox it, so they rely
     * on the view having been created first.
     */
    private Integer price;

    /**
     * Both stay null until a picker returns or, for from, until the location lookup succeeds;
     * isInvalid treats null as invalid.
     */
    private Address from;
    private Address to;

    private TextView order_time_text;

    /**
     * Kept so that handleSomeClick can dismiss the dialog; it is only assigned in
     * startTimeSelector.
     */
    private OrderTimeOffsetFragment time_offset_fragment;
    private View priceBar;

    /**
     * Changes the stored offset without touching order_time_text.
     */
    public void setTime_offset(Integer time_offset) {
        this.time_offset = time_offset;
    }

    public TextView getOrder_time_text() {
        return order_time_text;
    }


    @Override
    public int getScreenId() {
        return Screen.START_ORDER;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_customer_start_order, container, false);

        from_block = rootView.findViewById(R.id.from_block);
        to_block = rootView.findViewById(R.id.to_block);
        priceBar = rootView.findViewById(R.id.price_block);

        from_text_city = (TextView) rootView.findViewById(R.id.choose_order_from_city);
        from_text_street = (TextView) rootView.findViewById(R.id.choose_order_from_street);

        to_text_city = (TextView) rootView.findViewById(R.id.choose_order_to_city);
        to_text_street = (TextView) rootView.findViewById(R.id.choose_order_to_street);


        // The address text views are bound above because the asynchronous location callback writes
        // into them.
        initFromAddress();

        initSeekBar(rootView);

        initButtons(rootView);

        order_time_text = (TextView) rootView.findViewById(R.id.order_time_text);

        return rootView;
    }


    private void initSeekBar(View rootView) {
        // Starting price; setting it here means price is never null once the view exists.
        this.price = 500;
        final SeekBar seekBar = (SeekBar) rootView.findViewById(R.id.priceBar);

        // the maximum has to be raised first, otherwise the initial progress is clamped to the default maximum
        seekBar.setMax(5000);
        seekBar.setProgress(this.price);
        // Arrow keys move the bar by 50, the same step the listener rounds to.
        seekBar.setKeyProgressIncrement(50);

        final TextView seekBarValue = (TextView) rootView.findViewById(R.id.price_text);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // round down to a step of 50, never below 100
                int result = (progress / 50) * 50;
                result = result < 100 ? 100 : result;
                price = result;
                seekBarValue.setText(result + " р");
            }
        });
    }

    private void initFromAddress() {
        // Skipped once a pickup address exists, so a recreated view keeps the user's choice
        // instead of querying again.
        if (from == null) {
            final Coordinate current = CurrentUser.getUser().getCoordinate();
            // With an invalid coordinate no request is made and from stays null until the user
            // picks an address.
            if (current.isValid()) {
                new GetLocationRequest(current, new ResponseHandler<GetLocationResponse>() {
                    @Override
                    public void handleResponse(GetLocationResponse response) {
                        if (response.isOk()) {
                            from = response.getPlace();
                            // The returned place is given the exact device coordinate that was
                            // sent, not the one the server resolved.
                            from.setCoordinate(current);
                            setFromText(from);
                        }
                    }
                }).execute(getActivity());
            }
        }
    }

    private void setFromText(Address from) {
        from_text_street.setVisibility(View.VISIBLE);
        // Only the street line is made visible; the city text is set without changing its
        // visibility.
        String name = from.getShortSafeName();
        from_text_street.setText(name);
        from_text_city.setText(from.getCity());
    }

    private void setToText(Address to) {
        to_text_street.setVisibility(View.VISIBLE);
        String name = to.getShortSafeName();
        to_text_street.setText(name);
        to_text_city.setText(to.getCity());
    }

    private void initButtons(View rootView) {
        rootView.findViewById(R.id.order_time_btn).setOnClickListener(view -> startTimeSelector());
        rootView.findViewById(R.id.start_btn).setOnClickListener(view -> startOrder());
        // Tapping an address block opens the picker for that end of the trip.
        from_block.setOnClickListener(view -> selectInFromBox());
        to_block.setOnClickListener(view -> selectInToBox());
        rootView.findViewById(R.id.order_filters_btn).setOnClickListener(view -> {
            Intent intent = new Intent(getActivity(), FiltersActivity.class);
            startActivityForResult(intent, FILTERS);
        });
    }


    private void selectInToBox() {
        Intent intent = new Intent(getActivity(), ChooseAddressActivity.class);
        Bundle bundle = new Bundle();
        // The current place, possibly null, is passed so the picker can start from it; the boolean
        // tells the picker which end it is editing.
        bundle.putSerializable("place", to);
        bundle.putBoolean("from", false);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_TO);
    }

    private void selectInFromBox() {
        Intent intent = new Intent(getActivity(), ChooseAddressActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("place", from);
        bundle.putBoolean("from", true);
        intent.putExtras(bundle);
        startActivityForResult(intent, SELECT_FROM);
    }

    private void startOrder() {
        // isInvalid runs every check without stopping early, so all faulty fields shake together.
        if (!isInvalid()) {
            Order order = new Order();
            order.setFrom(this.from);
            order.setTo(this.to);
            order.setPrice((double) this.price);
            order.setTimeOffset((double) this.time_offset);
            // The default filters are set on the order and are also passed to the request
            // separately.
            order.setFilters(CurrentUser.getFiltersDefaults());

            createOrderRequest(order);
        }
    }

    private void createOrderRequest(final Order order) {
        new SetOrderRequest(order, CurrentUser.getFiltersDefaults(), new ResponseHandler<SetOrderResponse>() {
            @Override
            public void handleResponse(SetOrderResponse response) {
                // On failure nothing happens and the fragment stays open, so the user can press
                // start again.
                if (response.isOk()) {
                    Order order = response.getOrder();
                    // The server's copy of the order is given the default filters before it
                    // becomes the current order.
                    order.setFilters(CurrentUser.getFiltersDefaults());
                    CurrentUser.setOrder(order);
                    dismiss();
                }
            }
        }).execute(getActivity());
    }

    private void startTimeSelector() {
        time_offset_fragment = new OrderTimeOffsetFragment();
        time_offset_fragment.setStyle(DialogFragment.STYLE_NO_TITLE, 0);
        // The dialog opens with the current offset preselected and receives a reference to this
        // fragment.
        time_offset_fragment.setSelected(time_offset);
        time_offset_fragment.setMain_fragment(this);
        time_offset_fragment.show(getFragmentManager(), "time_offset");
    }

    private boolean isInvalid() {
        boolean up = false;
        // Each failing check shakes its own block; a price below 100 cannot come from the
        // listener, which clamps to 100.
        if (from == null || !from.isValid()) {
            shakeAnimate(from_block);
            up = true;
        }

        if (to == null || !to.isValid()) {
            shakeAnimate(to_block);
            up = true;
        }

        if (price < 100) {
            shakeAnimate(priceBar);
            up = true;
        }

        return up;
    }

    @Override
    public void handleActivityResponse(int request, int result, Intent intent) {
        // Any request code not listed here is ignored.
        switch (request) {
            case SELECT_FROM:
                if (result == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The extra is cast straight to Address and shown at once.
                        from = (Address) bundle.getSerializable("place");
                        setFromText(from);
                    }
                }
                break;
            case SELECT_TO:
                if (result == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        Serializable serializable = bundle.getSerializable("place");
                        // Place is tested before Address; if the extra is neither, to keeps its
                        // earlier value and that value is shown again.
                        if (serializable instanceof Place) {
                            to = (Place) serializable;
                        } else if (serializable instanceof Address) {
                            to = (Address) serializable;
                        }
                        setToText(to);
                    }
                }
                break;
            case MainActivity.CHOOSE_TIME_OFFSET:
                if (result == Activity.RESULT_OK) {
                    Bundle bundle = intent.getExtras();
                    if (bundle != null) {
                        // The offset's name goes to the label and its time goes into the order
                        // field.
                        TimeOffset time_offset = (TimeOffset) bundle.getSerializable("time_offset");
                        if (time_offset != null) {
                            order_time_text.setText(time_offset.getName());
                            this.time_offset = time_offset.getTime();
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void handleSomeClick(View view) {
        // The clicked view's tag must be a TimeOffsetViewHolder; an invalid offset is ignored and
        // the dialog stays open.
        TimesListAdapter.TimeOffsetViewHolder holder = (TimesListAdapter.TimeOffsetViewHolder) view.getTag();
        TimeOffset offset = holder.getTimeOffset();
        if (offset.isValid()) {
            order_time_text.setText(offset.getName());
            this.time_offset = offset.getTime();
            this.time_offset_fragment.dismiss();
        }
    }
}
