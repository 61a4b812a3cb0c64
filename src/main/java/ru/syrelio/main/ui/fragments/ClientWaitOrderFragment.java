/*
 * Shows a passenger's pending order on a map while a driver is awaited, with pickup and drop-off
 * markers, markers for candidate cars and a circular countdown. On creation it reads the current
 * order from CurrentUser. If that order is not valid, it fetches the order from the server and
 * runs mainInit only when the reply arrives. While the screen is visible, each refresh sends two
 * requests: one redraws the cars and the timer, and the other calls dismiss() once the order's
 * state changes. While hidden, a lighter poll only watches for acceptance and raises a
 * notification. Cancelling goes through a confirmation dialog before a cancel request is sent.
 */
package ru.syrelio.main.ui.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.util.List;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;
import ru.syrelio.main.adapters.OrdersListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.CancelOrderRequest;
import ru.syrelio.main.api.requests.GetOrderPassengerRequest;
import ru.syrelio.main.api.requests.ListOrderDriversRequest;
import ru.syrelio.main.api.responses.GetOrderPassengerResponse;
import ru.syrelio.main.api.responses.ListOrderDriversResponse;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.EmptyMarkerListener;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.TimeHelper;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;
import ru.syrelio.main.model.Screen;

public class ClientWaitOrderFragment extends BaseMapFragment {
    private Order order;
    private List<Car> cars;
    /**
     * Each marker is created at most once and kept, so every map refresh re-adds these same two
     * instances after clearing the map.
     */
    private Marker origin, destination;
    private HoloCircularProgressBar timer;
    private TextView timer_text;
    /**
     * Full countdown length in seconds, used as the denominator of the ring's progress.
     */
    private double max_time;
    /**
     * Makes the one-time styling of the progress ring run only on the first timer update.
     */
    private boolean timer_started = false;
    @Override
    public int getScreenId() {
        return Screen.CLIENT_MAP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        try {
            // A missing key gives a null, which fails to parse, and a non-String value fails the
            // cast; any such exception falls back to 180 seconds.
            max_time = Double.parseDouble((String) CurrentUser.getConstants().get("interval_second"));
        } catch (Exception e) {
            max_time = 180;
        }

        order = CurrentUser.getOrder();
        final View rootView = inflater.inflate(R.layout.fragment_wait_order_for_passenger, container, false);
        // A valid order is built into the view at once; otherwise the view is returned empty and
        // filled when the request returns, and an error only shows a message.
        if (order.isValid()) {
            mainInit(rootView);
        } else {
            new GetOrderPassengerRequest(order.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
                @Override
                public void handleResponse(GetOrderPassengerResponse response) {
                    if (response.isOk()) {
                        order = response.getOrder();
                        mainInit(rootView);
                    } else {
                        Messages.showMessage(CabbeeApplication.getContext().getResources().getString(R.string.cb_error_noconnect));
                    }
                }
            }).execute(getActivity());
        }
        // The toggle is set up here whatever the order's state, so it works before an asynchronous
        // load finishes.
        initToggle(rootView);
        checkToggleFlag();

        return rootView;
    }


    private void mainInit(View rootView) {
        initToggle(rootView);
        initMap(rootView);
        initRefresh();
        initButtons(rootView);
        initOrderInfo(rootView);
        handleTimerUpdate((int)max_time);
    }

    /**
     * Resets the inherited marker list and clears the map, then draws the kept origin and
     * destination plus a fresh marker for each car. This relies on handleCarsOrderUpdate having
     * set cars first, which the refresh handler guarantees by calling it before this.
     */
    private void refreshMap() {
        markerList= new SparseArray<>();
        map.removeMarkers();

        map.addMarker(origin);
        map.addMarker(destination);

        for(Car car : cars) {
            createCarMarker(car);
        }
    }

    @Override
    public void refreshedAction() {
        // Runs when the screen is visible. The two requests are independent, and either may answer
        // first.
        new ListOrderDriversRequest(order, new ResponseHandler<ListOrderDriversResponse>() {
            @Override
            public void handleResponse(ListOrderDriversResponse response) {
                // Replies that arrive after refreshing was paused, or after the fragment lost its
                // activity, are dropped.
                if (!refresh_runnable.paused) {
                    if (getActivity() != null && response.isOk()) {
                        handleCarsOrderUpdate(response);
                        // The server's remaining seconds replace the countdown. For example, 90
                        // with a max_time of 180 fills half the ring.
                        handleTimerUpdate((int)response.getTimer());
                        System.gc();
                        refreshMap();
                    }
                }
            }
        }).execute(getActivity());

        new GetOrderPassengerRequest(order.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
            @Override
            public void handleResponse(GetOrderPassengerResponse response) {
                if (!refresh_runnable.paused) {
                    if (getActivity() != null && response.isOk()) {
                        // Calls dismiss() if the server's order differs in state from the one
                        // shown.
                        dispatchOrderUpdate(response.getOrder());

                    }
                }
            }
        }).execute(getActivity());
    }

    @Override
    public void hiddenRefreshedAction(final Context context) {
        new GetOrderPassengerRequest(order.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
            @Override
            public void handleResponse(GetOrderPassengerResponse response) {
                if (response.isOk()) {
                    Order responseOrder = response.getOrder();
                    int responseOrderState = responseOrder.getState();
                    if (order.getState() != responseOrderState) {
                        if (responseOrderState == OrderState.ACCEPTED) {
                            updated = true;
                            order = response.getOrder();
                            Messages.notificationOrder(context, responseOrderState);
                        }
                    }
                }
            }
        }).hide_execute(context);
    }

    @Override
    public void afterResumeUpdate() {
        // When the screen is shown again, this reuses the state check, so an acceptance seen in
        // the background (updated set) closes the screen at once.
        dispatchOrderUpdate(order);
    }

    @Override
    public boolean preventBack() {
        // Back navigation is blocked, so leaving happens through cancel or a state change.
        return true;
    }

    private void initButtons(View rootView) {
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(v -> ClientWaitOrderFragment.this.cancelConfirm());
    }

    private void initOrderInfo(final View rootView) {
        OrdersListAdapter.OrderPassengerWaitViewHolder wait_order_holder = new OrdersListAdapter.OrderPassengerWaitViewHolder(rootView);
        wait_order_holder.fill(order);
    }

    /**
     * The parameter shadows the field: this.order is the order on screen, and order is the
     * incoming one. The stored CurrentUser order is replaced only when a change is detected.
     */
    private void dispatchOrderUpdate(Order order) {
        if (this.order.getState() != order.getState() || updated) {
            CurrentUser.setOrder(order);
            dismiss();
        }
    }

    private void initMap(View rootView) {
        markerList = new SparseArray<Marker>();
        map = (MapView) rootView.findViewById(R.id.mapview);
        ImageButton center = (ImageButton) rootView.findViewById(R.id.map_center_btn);
        ImageButton zoom_in = (ImageButton) rootView.findViewById(R.id.map_zoom_in_btn);
        ImageButton zoom_out = (ImageButton) rootView.findViewById(R.id.map_zoom_out_btn);
        BaseMap.init(map, center, zoom_in, zoom_out, current_coordinate, getActivity());
        // Centers the map on the order's pickup point instead of the current position.
        center.setOnClickListener(v -> map.getController().animateTo(order.getFrom().getCoordinate().toLatLng()));
        initPreMarkers();
        timer = (HoloCircularProgressBar) rootView.findViewById(R.id.timer);
        timer_text = (TextView) rootView.findViewById(R.id.timer_text);
    }

    /**
     * Both creators skip work when their marker exists or the order is invalid, so calling this
     * again after the order is loaded adds only what is missing. The path is drawn only for a
     * valid order.
     */
    private void initPreMarkers() {
        createOriginMarker();
        createDestinationMarker();
        if (order.isValid()) {
            createPath(order.getFrom(), order.getTo());
        }
    }

    private Marker createCarMarker(Car car) {
        // Each car is placed at its driver's reported coordinate, with an empty title and
        // description.
        Coordinate coordinate = car.getUser().getCoordinate();
        Marker marker = map.createMarker(coordinate.getLat(), coordinate.getLng(), "", "");
        if (car.getUser().getState() > 0) {
            marker.setMarker(CabbeeApplication.getContext().getResources().getDrawable(R.drawable.cb_map_driver));
        } else {
            marker.setMarker(CabbeeApplication.getContext().getResources().getDrawable(R.drawable.cb_map_driver));
        }
        return marker;
    }

    private Marker createOriginMarker() {
        if (origin == null && order.isValid()) {
            Coordinate coordinate = order.getFrom().getCoordinate();
            origin = map.createMarker(coordinate.getLat(), coordinate.getLng(), order.getFrom().getShortAddressName(), order.getFrom().getShortAddressName());
            origin.setMarker(CabbeeApplication.getContext().getResources().getDrawable(R.drawable.cb_map_a));
            // Only the origin gets the empty listener; the destination keeps the default one.
            origin.setiMarkerListener(new EmptyMarkerListener());
            origin.showBubble(new DefaultInfoWindow(R.layout.text_tooltip, map), map, false);
        }
        return origin;
    }

    private Marker createDestinationMarker() {
        if (destination == null && order.isValid()) {
            Coordinate coordinate = order.getTo().getCoordinate();
            destination = map.createMarker(coordinate.getLat(), coordinate.getLng(), order.getTo().getShortAddressName(), order.getTo().getShortAddressName());
            destination.setMarker(CabbeeApplication.getContext().getResources().getDrawable(R.drawable.cb_map_b));
            destination.showBubble(new DefaultInfoWindow(R.layout.text_tooltip, map), map, false);
        }
        return destination;
    }

    /**
     * Stores the car list for refreshMap. While the order is still invalid, the order in this
     * response becomes the current one, both here and in CurrentUser, and its markers are created.
     */
    private void handleCarsOrderUpdate(ListOrderDriversResponse response) {
        cars = response.getCars();
        if (!order.isValid()) {
            CurrentUser.setOrder(response.getOrder());
            order = response.getOrder();
            initPreMarkers();
        }
    }


    private void handleTimerUpdate(int seconds) {
        // Styles the ring once and makes it visible; later calls only change progress and text.
        if (!timer_started) {
            timer.setVisibility(View.VISIBLE);
            timer.setMarkerEnabled(false);
            timer.setProgressColor(CabbeeApplication.getContext().getResources().getColor(R.color.cb_timer_progress));
            timer.setThumbEnabled(false);
            timer.setProgressBackgroundColor(CabbeeApplication.getContext().getResources().getColor(R.color.cb_transparent));
            timer_started = true;
        }
        int count_time = seconds;
        // Negative seconds are clamped to zero, and zero hides both the ring and its label.
        if (count_time < 0) {
            count_time = 0;
        }

        if (count_time == 0) {
            timer.setVisibility(View.GONE);
            timer_text.setVisibility(View.GONE);
        } else {
            // Progress is the remaining share of max_time. For example, 45 seconds of 180 gives
            // 0.25.
            timer.setProgress(count_time / (float) max_time);
            timer_text.setText(TimeHelper.format(count_time));
        }

    }

    private void cancelConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        // The dialog cannot be dismissed by tapping outside it. Yes sends the cancel request, and
        // No just closes the dialog.
        builder.setMessage(CabbeeApplication.getContext().getResources().getString(R.string.cb_order_cancel_confirm)).setCancelable(false).setPositiveButton(getResources()
                .getString(R.string.yes), (dialog, id) -> makeCancelRequest()).setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> dialog.cancel());
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void makeCancelRequest() {
        new CancelOrderRequest(new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                // On success the current order is cleared before dismiss(). A failed reply shows
                // nothing and leaves the screen as it is.
                if (response.isOk()) {
                    Messages.showMessage(CabbeeApplication.getContext().getResources().getString(R.string.cb_order_canceled));
                    CurrentUser.setOrder(null);
                    dismiss();
                }
            }
        }).execute(getActivity());
    }
}
