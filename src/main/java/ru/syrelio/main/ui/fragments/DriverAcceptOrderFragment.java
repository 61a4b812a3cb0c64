/*
 * Shows the driver's active order on a map with order details, and moves it through its states
 * from the driver's buttons. onCreateView takes the order from CurrentUser and either uses it at
 * once or first fetches it with GetOrderDriverRequest, then runs mainInit and dispatchOrder. Each
 * refreshedAction fetches the order again and passes it to dispatchOrder, then rebuilds the
 * markers and the route with refreshMap. The arrive, start and finish requests change the state
 * locally on success and force dispatchOrder to apply it through the firstDispatch flag.
 * Cancellation by either side clears the order held by CurrentUser and dismisses the fragment.
 */
package ru.syrelio.main.ui.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.OrdersListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.CancelOrderRequest;
import ru.syrelio.main.api.requests.FinishOrderRequest;
import ru.syrelio.main.api.requests.GetOrderDriverRequest;
import ru.syrelio.main.api.requests.StartOrderRequest;
import ru.syrelio.main.api.requests.WaitOrderRequest;
import ru.syrelio.main.api.responses.GetOrderDriverResponse;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.EmptyMarkerListener;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.extend.ChoosedInfoWindow;
import ru.syrelio.main.ui.sliding.MainActivity;

public class DriverAcceptOrderFragment extends BaseMapFragment {

    private View rootView;
    /**
     * When true, dispatchOrder applies the order even if its state is unchanged. The button
     * handlers set it because they change currentOrder in place and then pass that same object, so
     * the state comparison would always find the two states equal.
     */
    private boolean firstDispatch = true;
    /**
     * Pickup and destination markers are created once and kept, so that later refreshes can re-add
     * the same objects after map.removeMarkers.
     */
    private Marker from, to;

    private Order currentOrder;

    /**
     * The result follows MainActivity's show-map flag, which handleSomeClick sets to false when
     * the list is shown.
     */
    public int getScreenId() {
        if (((MainActivity) getBaseActivity()).isShowMap()) {
            return Screen.DRIVER_MAP;
        } else {
            return Screen.DRIVER_LIST;
        }
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The local final copy is captured by the asynchronous handler below, and the field lets
        // dispatchOrder find the arrive button later.
        final View rootView = inflater.inflate(R.layout.fragment_accept_order_for_driver, container, false);
        this.rootView = rootView;
        currentOrder = CurrentUser.getOrder();

        // A valid order is used at once, with no request to the server.
        if (currentOrder.isValid()) {
            //order data already present
            //skip getOrderRequest
            mainInit(rootView);
            dispatchOrder(currentOrder);
        } else {
            // Here dispatchOrder runs before mainInit, which works because dispatchOrder only
            // needs the rootView field and the activity.
            new GetOrderDriverRequest(currentOrder.getId(), new ResponseHandler<GetOrderDriverResponse>() {
                @Override
                public void handleResponse(GetOrderDriverResponse response) {
                    if (response.isOk()) {
                        currentOrder = response.getOrder();
                        dispatchOrder(currentOrder);
                        mainInit(rootView);
                    } else {
                        // On failure mainInit is not called, so the map, the buttons and the order
                        // details stay without their listeners and data.
                        Messages.showMessage(getResources().getString(R.string.cb_error_noconnect));
                    }
                }
            }).execute(getActivity());
        }
        return rootView;
    }

    @Override
    public void handleSomeClick(View view) {
        // Recording the flag makes getScreenId report DRIVER_LIST from now on.
        hideMapContainer();
        showListContainer();
        ((MainActivity) getBaseActivity()).setShowMap(false);
        ((MainActivity) getBaseActivity()).refreshToggle();
    }

    private void refreshMap() {
        // The open bubble is hidden before every marker is removed.
        if (selected_marker != null) {
            selected_marker.hideBubble();
        }
        // Every marker is removed, so the driver, pickup and destination markers are all added
        // again below.
        map.removeMarkers();
        createDriverMarker();
        createFromMarker();
        createDestinationMarker();
        createPath();
    }

    @Override
    public void refreshedAction() {
        new GetOrderDriverRequest(currentOrder.getId(), new ResponseHandler<GetOrderDriverResponse>() {
            @Override
            public void handleResponse(GetOrderDriverResponse response) {
                // The response arrives asynchronously, so it is dropped if refreshing has been
                // paused or the fragment is no longer attached to an activity.
                if (!refresh_runnable.paused && getActivity() != null) {
                    if (response.isOk()) {
                        dispatchOrder(response.getOrder());
                        System.gc();
                        refreshMap();
                    }
                }
            }
        }).execute(getActivity());
    }

    @Override
    public boolean preventBack() {
        // Always true, so the back key cannot leave the screen while an order is active.
        return true;
    }

    private void dispatchOrder(Order order) {
        // The update runs only on the first call, after a forced dispatch, or when the fetched
        // state differs from the state currently shown.
        if (firstDispatch || currentOrder.getState() != order.getState()) {
            firstDispatch = false;
            currentOrder = order;
            Button done_btn = (Button) rootView.findViewById(R.id.arrive_btn);
            done_btn.setText(OrderState.getBtnText(order.getState()));
            getBaseActivity().setHeader(OrderState.getName(currentOrder.getState()));

            // The three client-cancel states show a dialog and play a sound, and FINISHED closes
            // the screen. Any other state only updates the button text and the header.
            switch (currentOrder.getState()) {
                case OrderState.CLIENT_CANCEL:
                case OrderState.CLIENT_CANCEL_AFTER_ARRIVED:
                case OrderState.CLIENT_CANCEL_AFTER_STARTED:
                    showCustomerCancelMessage();
                    Messages.sound(getActivity());
                    break;
                case OrderState.FINISHED:
                    // currentOrder may have been replaced by a fetched object, so the state is
                    // written to the order held by CurrentUser.
                    CurrentUser.getOrder().setState(OrderState.FINISHED);
                    dismiss();
                    break;
            }
        }
    }

    private void showCustomerCancelMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.cb_order_client_cancel_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        CurrentUser.setOrder(null);
                        dismiss();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }

    private void mainInit(View rootView) {
        // The map is set up before the refresh cycle starts, because refreshMap uses map and
        // current_coordinate.
        initToggle(rootView);
        initMap(rootView);
        initRefresh();
        initOrderInfo(rootView);
        initButtons(rootView);

        getBaseActivity().setHeader(OrderState.getName(currentOrder.getState()));
        checkToggleFlag();
    }

    private void initButtons(View rootView) {
        rootView.findViewById(R.id.arrive_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Messages.sound(getActivity());
                // One button walks the order forward: ACCEPTED sends the arrival request and moves
                // to ARRIVED, ARRIVED moves to STARTED, and STARTED moves to FINISHED. In any
                // other state, pressing it only plays the sound.
                switch (currentOrder.getState()) {
                    case OrderState.ACCEPTED:
                        doneArrivedRequest();
                        break;
                    case OrderState.ARRIVED:
                        doneStartRequest();
                        break;
                    case OrderState.STARTED:
                        doneFinishRequest();
                        break;
                }
            }
        });

        rootView.findViewById(R.id.btn_call).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The passenger's phone number is handed to the activity, which places the call;
                // the SMS button below does the same for a text message.
                getBaseActivity().makePhone(currentOrder.getPassenger().getPhone());
            }
        });
        rootView.findViewById(R.id.btn_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getBaseActivity().makeSms(currentOrder.getPassenger().getPhone());
            }
        });
        rootView.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cancelConfirmMessage();
            }
        });
    }

    private void doneFinishRequest() {
        new FinishOrderRequest(currentOrder.getId(), new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                // On failure nothing changes, and the button keeps its STARTED text.
                if (response.isOk()) {
                    currentOrder.setState(OrderState.FINISHED);
                    firstDispatch = true;
                    // A FINISHED state makes dispatchOrder mark the shared order finished and
                    // dismiss the fragment.
                    dispatchOrder(currentOrder);
                }
            }
        }).execute(getActivity());
    }

    private void doneStartRequest() {
        new StartOrderRequest(currentOrder.getId(), new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    currentOrder.setState(OrderState.STARTED);
                    firstDispatch = true;
                    // Resets the button text and the header to those for STARTED.
                    dispatchOrder(currentOrder);
                }
            }
        }).execute(getActivity());
    }

    private void doneArrivedRequest() {
        new WaitOrderRequest(currentOrder.getId(), new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    currentOrder.setState(OrderState.ARRIVED);
                    firstDispatch = true;
                    // Resets the button text and the header to those for ARRIVED.
                    dispatchOrder(currentOrder);
                }
            }
        }).execute(getActivity());
    }

    private void doneCancelRequest() {
        // No order id is passed to this request.
        new CancelOrderRequest(new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    // Each active state maps to its driver-cancel variant, for example ARRIVED to
                    // DRIVER_CANCEL_AFTER_ARRIVED. Other states are left as they are.
                    switch (currentOrder.getState()) {
                        case OrderState.ACCEPTED:
                            currentOrder.setState(OrderState.DRIVER_CANCEL);
                            break;
                        case OrderState.ARRIVED:
                            currentOrder.setState(OrderState.DRIVER_CANCEL_AFTER_ARRIVED);
                            break;
                        case OrderState.STARTED:
                            currentOrder.setState(OrderState.DRIVER_CANCEL_AFTER_STARTED);
                            break;
                    }
                    CurrentUser.setOrder(null);
                    ((MainActivity) getBaseActivity()).setShowMap(true);
                    Messages.showMessage(getResources().getString(R.string.cb_order_canceled));
                    dismiss();
                }
            }
        }).execute(getActivity());
    }

    private void cancelConfirmMessage() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setMessage(getResources().getString(R.string.cb_order_cancel_confirm))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        doneCancelRequest();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int id) {
                        // Choosing no only closes the dialog and sends no request.
                        di.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    private void createDriverMarker() {
        // Unlike the pickup and destination markers, the driver marker is created anew on every
        // refresh at the current coordinate.
        Marker driver_marker = map.createMarker(current_coordinate.getLat(),
                current_coordinate.getLng(), "", "");
        driver_marker.setMarker(getResources().getDrawable(R.drawable.cb_map_driver));
        // The empty listener is set so that tapping the driver marker does nothing.
        driver_marker.setiMarkerListener(new EmptyMarkerListener());
    }

    private void initMap(View rootView) {
        // A new marker list is made each time the map is initialized.
        markerList = new SparseArray<>();
        map = (MapView) rootView.findViewById(R.id.mapview);
        ImageButton center = (ImageButton) rootView.findViewById(R.id.map_center_btn);
        ImageButton zoom_in = (ImageButton) rootView.findViewById(R.id.map_zoom_in_btn);
        ImageButton zoom_out = (ImageButton) rootView.findViewById(R.id.map_zoom_out_btn);
        BaseMap.init(map, center, zoom_in, zoom_out, current_coordinate, getActivity());

        center.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int state = currentOrder.getState();
                // Before pickup (ACCEPTED or ARRIVED) the center button pans to the pickup point,
                // and in every other state it pans to the destination.
                if (OrderState.ACCEPTED != state && OrderState.ARRIVED != state) {
                    map.getController().animateTo(currentOrder.getTo().getCoordinate().toLatLng());
                } else {
                    map.getController().animateTo(currentOrder.getFrom().getCoordinate().toLatLng());
                }
            }
        });
    }

    private void initOrderInfo(View rootView) {
        // The order details are filled by reusing the list adapter's driver view holder on this
        // layout.
        new OrdersListAdapter.OrderDriverViewHolder(rootView).fill(currentOrder);
    }

    private void createFromMarker() {
        // The first call builds the marker from the order. Later calls re-add the cached marker
        // that refreshMap removed.
        if (from == null) {
            from = map.createMarker(currentOrder);
            from.setMarker(getResources().getDrawable(R.drawable.cb_map_a));
            from.setiMarkerListener(new EmptyMarkerListener());
        } else {
            map.addMarker(from);
        }
        // Any old bubble is hidden first so that the pickup tooltip is shown fresh after each
        // rebuild.
        from.hideBubble();
        from.showBubble(new ChoosedInfoWindow(R.layout.choosed_tooltip, map), map, false);
    }

    private void createDestinationMarker() {
        // The destination marker is cached in the same way as the pickup marker, but it uses the
        // plain text tooltip.
        if (to == null) {
            to = map.createMarker(currentOrder.getTo());
            to.setMarker(getResources().getDrawable(R.drawable.cb_map_b));
            to.setiMarkerListener(new EmptyMarkerListener());
        } else {
            map.addMarker(to);
        }
        to.hideBubble();
        to.showBubble(new DefaultInfoWindow(R.layout.text_tooltip, map), map, false);
    }

    private void createPath() {
        // The route is built from pickup to destination once. Later refreshes re-add the existing
        // overlay to the map.
        if (path == null) {
            super.createPath(currentOrder.getFrom(), currentOrder.getTo());
        } else {
            map.getOverlays().add(path);
        }
    }

}
