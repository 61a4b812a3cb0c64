/*
 * Shows a passenger's active order on a map, with driver, pickup and destination markers, a route,
 * order details and call, SMS and cancel buttons. The order comes from CurrentUser and is fetched
 * from the server first when it is not valid; mainInit then builds the map and views. Visible
 * refreshes re-fetch the order, pass it to dispatch, which reacts only to a state change (sound,
 * dialogs, closing the screen), copy the driver position and redraw the map. Hidden refreshes only
 * record a changed state and set the inherited updated flag, so the next dispatch rebuilds the
 * views even though currentOrder already holds that state.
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

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.OrdersListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.CancelOrderRequest;
import ru.syrelio.main.api.requests.GetOrderPassengerRequest;
import ru.syrelio.main.api.requests.SetRatingRequest;
import ru.syrelio.main.api.responses.GetOrderPassengerResponse;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.EmptyMarkerListener;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.extend.ChoosedInfoWindow;
import ru.syrelio.main.ui.sliding.MainActivity;

public class ClientAcceptOrderFragment extends BaseMapFragment {

    /**
     * Replaced by the initial fetch, dispatch and hidden refreshes; click listeners read it at
     * click time, so they always use the latest order.
     */
    private Order currentOrder;
    /**
     * Forces the first dispatch to rebuild the views and run its state branch even when the state
     * has not changed.
     */
    private boolean firstDispatched = false;
    private View rootView;

    /**
     * Pickup and destination markers are created once and re-added after each removeMarkers, so
     * they keep their drawables and listeners across refreshes.
     */
    private Marker from;
    private Marker to;

    @Override
    public int getScreenId() {
        return Screen.CLIENT_MAP;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        final View rootView = inflater.inflate(R.layout.fragment_accept_order_for_passenger, container, false);
        this.rootView = rootView;

        // CurrentUser must hold an order here, since getId or isValid is called on it without a
        // null check.
        currentOrder = CurrentUser.getOrder();

        if(currentOrder.isValid()){
            mainInit(rootView);
        } else {
            // If this request fails, mainInit never runs, so the map and buttons stay unset until
            // a later fetch succeeds.
            new GetOrderPassengerRequest(currentOrder.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
                @Override
                public void handleResponse(GetOrderPassengerResponse response) {
                    if(response.isOk()) {
                        currentOrder = response.getOrder();
                        mainInit(rootView);
                    } else {
                        Messages.showMessage(getResources().getString(R.string.cb_error_noconnect));
                    }
                }
            }).execute(getActivity());
        }

        // Runs whether or not the order is ready; mainInit calls initToggle again once it is.
        initToggle(rootView);
        checkToggleFlag();
        return rootView;
    }

    @Override
    public void handleSomeClick(View v){
        hideMapContainer();
        showListContainer();
        ((MainActivity) getBaseActivity()).setShowMap(false);
        ((MainActivity) getBaseActivity()).refreshToggle();
    }

    /**
     * initMap must come before any refresh, because refreshMap and the marker helpers use the map
     * it assigns.
     */
    void mainInit(View rootView){
        initToggle(rootView);
        initMap(rootView);
        initRefresh();
        initOrderInfo(rootView);
        initButtons(rootView);
    }

    /**
     * Hides the selected bubble, clears every marker, then redraws the driver, pickup, destination
     * and route in that order.
     */
    private void refreshMap(){
        if(selected_marker != null) selected_marker.hideBubble();
        map.removeMarkers();

        createDriverMarker();
        createFromMarker();
        createDestinationMarker();
        createPath();
    }

    @Override
    public void refreshedAction(){
        new GetOrderPassengerRequest(currentOrder.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
            @Override
            public void handleResponse(GetOrderPassengerResponse response) {
                // Drops the response if refreshing is paused or the fragment is detached, since
                // dispatch and refreshMap need the activity and its resources.
                if(!refresh_runnable.paused && getActivity() != null){
                    if(response.isOk()) {
                        dispatch(response.getOrder());
                        // dispatch only swaps currentOrder when the state changed, so the driver
                        // coordinate is copied in separately; this moves the driver marker on
                        // every refresh without rebuilding the views.
                        currentOrder.getDriver().getCoordinate().migrate(response.getOrder().getDriver().getCoordinate());
                        System.gc();
                        refreshMap();
                    }
                }
            }
        }).execute(getActivity());
    }

    @Override
    public void hiddenRefreshedAction(final Context context){
        new GetOrderPassengerRequest(currentOrder.getId(), new ResponseHandler<GetOrderPassengerResponse>() {
            @Override
            public void handleResponse(GetOrderPassengerResponse response) {
                // Only a changed state counts; setting updated makes the next visible dispatch
                // rebuild the views, because by then currentOrder already has the new state and
                // the state comparison alone would skip it.
                if(response.isOk() && response.getOrder().getState() != currentOrder.getState()) {
                    updated = true;
                    currentOrder = response.getOrder();
                    Messages.notificationOrder(context, currentOrder.getState());
                }
            }
        }).hide_execute(context);
    }

    @Override
    public void afterResumeUpdate(){
        // Passing currentOrder makes the state comparison equal, so this rebuilds only on the
        // first call or after a hidden refresh set updated; for example, a hidden refresh that saw
        // ARRIVED leads here to the ARRIVED sound.
        dispatch(currentOrder);
        System.gc();
        refreshMap();
    }

    @Override
    public boolean preventBack() {
        return true;
    }

    /**
     * Records -1 on the order and closes the screen only on success; on failure the screen stays
     * open.
     */
    private void setNegativeRatingRequest(final Order order) {
        new SetRatingRequest(order.getId().intValue(), false, new ResponseHandler<SimpleResponse> () {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    order.setRatingFromPassenger(-1);
                    dismiss();
                }
            }
        }).execute(getActivity());
    }

    /**
     * Records 1 on the order and closes the screen only on success, like the negative variant.
     */
    private void setPositiveRatingRequest(final Order order) {
        new SetRatingRequest(order.getId().intValue(), true, new ResponseHandler<SimpleResponse> () {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    order.setRatingFromPassenger(1);
                    dismiss();
                }
            }
        }).execute(getActivity());
    }

    /**
     * Rebuilds the buttons and order info from the new order, then runs the action for its state;
     * states without a case only get the rebuild.
     */
    private void dispatch(final Order order){
        // Runs on the first call, after a hidden refresh, or when the incoming state differs from
        // currentOrder's.
        if(!firstDispatched || updated || order.getState() != currentOrder.getState()) {
            firstDispatched = true;
            updated = false;
            currentOrder = order;
            initButtons(rootView);
            initOrderInfo(rootView);

            switch (order.getState()) {
                case OrderState.ACCEPTED:
                    Messages.sound(getActivity());
                    break;

                case OrderState.CLIENT_CANCEL:
                case OrderState.CLIENT_CANCEL_AFTER_ARRIVED:
                case OrderState.CLIENT_CANCEL_AFTER_STARTED:
                    // The passenger's own cancellation clears the stored order and closes the
                    // screen without a dialog.
                    CurrentUser.setOrder(null);
                    dismiss();
                    break;

                case OrderState.DRIVER_CANCEL:
                case OrderState.DRIVER_CANCEL_AFTER_ARRIVED:
                case OrderState.DRIVER_CANCEL_AFTER_STARTED:
                    /* driver canceled the order */
                    driverCancelOrderMessage();
                    // The sound plays while the non-cancelable dialog stays open; the screen
                    // closes only through its OK button.
                    Messages.sound(getActivity());
                    break;

                case OrderState.ARRIVED:
                    Messages.sound(getActivity());
                    break;

                case OrderState.STARTED:
                    Messages.sound(getActivity());
                    break;

                case OrderState.FINISHED:
                    // Non-cancelable, so the passenger must pick yes or no, and each sends its
                    // rating request.
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setMessage(getResources().getString(R.string.cb_order_driver_rating))
                            .setCancelable(false)
                            .setPositiveButton(getResources().getString(R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface di, int i) {
                                            setPositiveRatingRequest(order);
                                        }})
                            .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface di, int i) {
                                    setNegativeRatingRequest(order);
                                }});

                    AlertDialog alert = builder.create();

                    alert.show();
                    // After a finish the order is stored back in CurrentUser rather than cleared
                    // as in the cancel cases.
                    CurrentUser.setOrder(order);
                    Messages.sound(getActivity());

                    break;
            }
        }
    }

    private void createPath(){
        // Builds the route from pickup to destination once; later calls add the cached path
        // overlay back to the map's overlays.
        if(path == null){
            super.createPath(currentOrder.getFrom(),currentOrder.getTo());
        } else {
            map.getOverlays().add(path);
        }
    }

    private void initButtons(View rootView){

        // The header shows the name of the current state and is reset every time dispatch rebuilds
        // the buttons.
        getBaseActivity().setHeader(OrderState.getName(currentOrder.getState()));

        rootView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().makePhone(currentOrder.getDriver().getPhone());
            }
        });

        rootView.findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().makeSms(currentOrder.getDriver().getPhone());
            }
        });

        rootView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelConfirm();
            }
        });
    }

    /**
     * The only way out is OK, which clears the stored order and closes the screen.
     */
    private void driverCancelOrderMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.cb_order_driver_cancel))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                CurrentUser.setOrder(null);
                                dismiss();
                            }
                        });

        AlertDialog alert = builder.create();

        alert.show();
    }

    private void cancelConfirm() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.cb_order_cancel_confirm))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface di, int i) {
                                makeCancelRequest();
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * On success the local state becomes the cancel state matching its stage: ACCEPTED to
     * CLIENT_CANCEL, ARRIVED to CLIENT_CANCEL_AFTER_ARRIVED, STARTED to
     * CLIENT_CANCEL_AFTER_STARTED; any other state is left as it is.
     */
    private void makeCancelRequest(){
        new CancelOrderRequest(new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if(response.isOk()){

                    switch(currentOrder.getState()){
                        case OrderState.ACCEPTED:
                            currentOrder.setState(OrderState.CLIENT_CANCEL);
                            break;
                        case OrderState.ARRIVED:
                            currentOrder.setState(OrderState.CLIENT_CANCEL_AFTER_ARRIVED);
                            break;
                        case OrderState.STARTED:
                            currentOrder.setState(OrderState.CLIENT_CANCEL_AFTER_STARTED);
                            break;
                        default:
                            break;
                    }

                    // The stored order is cleared and the screen closed whatever the state was; on
                    // failure nothing changes and no message is shown.
                    CurrentUser.setOrder(null);
                    Messages.showMessage(getResources().getString(R.string.cb_order_canceled));
                    dismiss();
                }
            }
        }).execute(getActivity());
    }

    private void createDriverMarker(){
        // The driver marker is built anew on every refresh from the copied coordinate, with empty
        // title and description, so it always sits at the latest position.
        Coordinate coordinate = currentOrder.getDriver().getCoordinate();

        Marker driver_marker = map.createMarker(coordinate.getLat().doubleValue(),coordinate.getLng().doubleValue(),"","");
        driver_marker.setMarker(getResources().getDrawable(R.drawable.cb_map_driver));
        driver_marker.setiMarkerListener(new EmptyMarkerListener());
    }

    private void initMap(View rootView){

        // Each initMap starts a new marker list, discarding any earlier one.
        markerList = new SparseArray<Marker>();

        map = (MapView)rootView.findViewById(R.id.mapview);

        ImageButton center = (ImageButton)rootView.findViewById(R.id.map_center_btn);
        ImageButton zoom_in = (ImageButton)rootView.findViewById(R.id.map_zoom_in_btn);
        ImageButton zoom_out = (ImageButton)rootView.findViewById(R.id.map_zoom_out_btn);

        BaseMap.init(map,center,zoom_in,zoom_out,current_coordinate,getActivity());

        // Set after BaseMap.init, so it replaces any listener that call gave the center button;
        // the map then animates to the driver's current position.
        center.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                map.getController().animateTo(currentOrder.getDriver().getCoordinate().toLatLng());
            }
        });
    }

    private void initOrderInfo(View rootView){
        // A new holder fills the order fields inside rootView each time, so repeated calls
        // overwrite the shown data.
        OrdersListAdapter.OrderPassengerViewHolder info = new OrdersListAdapter.OrderPassengerViewHolder(rootView);
        info.fill(currentOrder);
    }

    private void createFromMarker(){
        if (from == null) {
            // The pickup marker is built from the whole order, while the destination marker is
            // built from its coordinate alone.
            from = map.createMarker(currentOrder);
            from.setMarker(getResources().getDrawable(R.drawable.cb_map_a));
            from.setiMarkerListener(new EmptyMarkerListener());
        }
        else {
            map.addMarker(from);
        }
        // Hiding first and then showing a new ChoosedInfoWindow leaves one pickup tooltip after
        // each redraw.
        from.hideBubble();
        from.showBubble(new ChoosedInfoWindow(R.layout.choosed_tooltip, map), map, false);
    }

    private void createDestinationMarker(){
        if (to == null) {
            to = map.createMarker(currentOrder.getTo());
            to.setMarker(getResources().getDrawable(R.drawable.cb_map_b));
            to.setiMarkerListener(new EmptyMarkerListener());
        }
        else {
            map.addMarker(to);
        }
        // The destination gets a plain text tooltip, hidden and re-shown on each redraw like the
        // pickup one.
        to.hideBubble();
        to.showBubble(new DefaultInfoWindow(R.layout.text_tooltip,map),map,false);
    }
}
