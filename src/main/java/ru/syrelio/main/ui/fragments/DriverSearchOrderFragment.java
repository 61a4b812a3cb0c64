/*
 * Shows open orders to a driver, both as markers on a map and as an expandable list, and lets the
 * driver pick one and take it. Order data lives in orderList, keyed by order id. refreshedAction
 * replaces that data and redraws the markers through refreshMap, while hiddenRefreshedAction only
 * swaps the data and sets updated. Selecting an order, by tapping its marker or expanding its list
 * row, goes through clickOnMarker, which records selected_order, adds a destination marker and
 * requests a route drawn as path. handleAnotherClick sends the take-order request for the current
 * selection and, on success, binds the order to the current user.
 */
package ru.syrelio.main.ui.fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.OrdersListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetRouteRequest;
import ru.syrelio.main.api.requests.ListOrdersRequest;
import ru.syrelio.main.api.requests.TakeOrderRequest;
import ru.syrelio.main.api.responses.GetRouteResponse;
import ru.syrelio.main.api.responses.ListOrdersResponse;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.EmptyMarkerListener;
import ru.syrelio.main.helpers.ListHelper;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.helpers.map.IMarkerListener;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.User;
import ru.syrelio.main.ui.extend.ChoosedInfoWindow;
import ru.syrelio.main.ui.sliding.MainActivity;

public class DriverSearchOrderFragment extends BaseMapFragment {
    private List<Order> newOrders;
    private List<Order> deletedOrders;
    private ListView orderListView;
    private Marker desMarker;
    private OrdersListAdapter adapter;
    /**
     * Reassigned as a whole on each refresh rather than edited in place; volatile makes the new
     * reference visible to any thread that reads it.
     */
    private volatile SparseArray<Order> orderList;
    private Order selected_order;
    /**
     * Row holder that is currently expanded, so expanding another row can collapse it first; null
     * when no row is open.
     */
    private OrdersListAdapter.OrderDriverViewHolder openHolder;
    /**
     * Time of the last ACTION_DOWN on an order marker, held in one field that every marker's touch
     * listener shares.
     */
    private long down_time = 0;

    public int getScreenId() {
        // Reports the map screen or the list screen, depending on which view MainActivity
        // currently shows.
        return ((MainActivity) getBaseActivity()).isShowMap() ? Screen.DRIVER_SEARCH_MAP : Screen.DRIVER_SEARCH_LIST;
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.fragment_map, container, false);
        initToggle(rootView);
        orderListView = (ListView) rootView.findViewById(R.id.list);
        // orderList must exist before initList, which builds the adapter from it; it starts empty,
        // so the list stays empty until a refresh arrives.
        orderList = new SparseArray<Order>();

        initMap(rootView);
        initList();
        initRefresh();

        checkToggleFlag();

        return rootView;
    }

    public void showListContainer() {
        super.showListContainer();
        // Rows are rebuilt on every switch to the list, because refreshMap only syncs the list
        // while the list is visible.
        reInitList();
    }

    public void handleSomeClick(View v) {
        // Switches from the map to the list only when an order is selected, and tells MainActivity
        // so that its toggle matches.
        if (selected_order != null) {
            hideMapContainer();
            showListContainer();
            ((MainActivity) getBaseActivity()).setShowMap(false);
            ((MainActivity) getBaseActivity()).refreshToggle();
        }
    }

    public void handleAnotherClick(View v) {
        if (selected_order != null) {
            // The callback reads selected_order as it is when the response arrives, not as it was
            // when the request was sent.
            new TakeOrderRequest(selected_order.getId(), new ResponseHandler<SimpleResponse>() {
                public void handleResponse(SimpleResponse response) {
                    if (response.isOk()) {
                        // On success the order becomes ACCEPTED and is stored as the current
                        // user's order with this user as driver. The balance is then updated and
                        // the fragment dismissed, with the map preset as the next view.
                        selected_order.setState(OrderState.ACCEPTED);
                        CurrentUser.setOrder(selected_order);
                        User user = CurrentUser.getUser();
                        CurrentUser.getOrder().setDriver(user);
                        user.updateBalance();
                        ((MainActivity) getBaseActivity()).setShowMap(true);
                        dismiss();
                    } else {
                        // Any response that is not ok is reported, with a sound, as an
                        // insufficient balance.
                        Messages.sound(getActivity());
                        Messages.showMessage("На счету недостаточно денег",
                                getActivity());
                    }
                }
            }).execute(getActivity());
        }
    }

    public void handleThirdClick(View v) {
        // The clicked view carries its row holder as its tag, and the holder's position picks the
        // order from the adapter.
        OrdersListAdapter.OrderDriverViewHolder holder = (OrdersListAdapter.OrderDriverViewHolder) v.getTag();
        Order order = adapter.getItem(holder.position);
        Marker marker = markerList.get(order.getId().intValue());

        int order_id;
        // Tapping an open row collapses it and clears the adapter's highlighted id, where 0 means
        // none. Tapping a closed row first collapses the previously open row, then expands this
        // one.
        if (holder.isVisible()) {
            holder.collapse();
            openHolder = null;
            order_id = 0;
        } else {
            order_id = order.getId();

            // close previous
            if (openHolder != null)
                openHolder.collapse();

            holder.expand();
            openHolder = holder;
            selected_order = order;
        }

        adapter.setOrderId(order_id);
        // Syncs the map with the row: clickOnMarker clears the previous selection and, if this
        // marker was not selected, selects it.
        clickOnMarker(map, marker);
        adapter.notifyDataSetInvalidated();
    }

    /**
     * Redraws the map from orderList. It clears the old markers, bubbles and route, syncs the list
     * if it is shown, then places the driver at current_coordinate and one marker for each order.
     */
    private void refreshMap() {
        // A fresh map is needed because createFromMarker refills it with the new orders, so ids
        // that vanished are dropped.
        markerList = new SparseArray<Marker>();

        if (desMarker != null)
            desMarker.hideBubble(false);

        if (path != null)
            map.getOverlays().remove(path);

        if (selected_marker != null)
            selected_marker.hideBubble();

        map.removeMarkers();
        if (listContainer.getVisibility() == View.VISIBLE) {
            reInitList();
            // reInitList may change the rows, so the open holder is read again from the adapter.
            openHolder = adapter.getCurHolder();
        }

        Marker driver_marker = map.createMarker(current_coordinate.getLat(),
                current_coordinate.getLng(), "", "");
        driver_marker.setMarker(getResources().getDrawable(R.drawable.cb_map_driver));
        // The empty listener makes the driver's own marker ignore taps.
        driver_marker.setiMarkerListener(new EmptyMarkerListener());

        int size = orderList.size();

        for (int i = 0; i < size; i++) {
            int key = orderList.keyAt(i);
            Order order = orderList.get(key);
            // createFromMarker also shows the selection bubble, destination and route again if
            // this order is the selected one.
            createFromMarker(order);
        }
    }

    public void refreshedAction() {
        new ListOrdersRequest(new ResponseHandler<ListOrdersResponse>() {
            public void handleResponse(ListOrdersResponse response) {
                // Skips the update while refreshing is paused or the fragment is detached
                // (getActivity is null), since refreshMap needs views and resources.
                if (!refresh_runnable.paused && getActivity() != null && response.isOk()) {
                    orderList = response.getOrderList();
                    System.gc();
                    refreshMap();
                }
            }
        }).execute(getActivity());
    }

    /**
     * Background poll that stores the new list without touching any view and plays one sound for
     * each id not already in orderList. For example, old keys {5, 7} and new keys {5, 8, 9} give
     * two sounds.
     */
    public void hiddenRefreshedAction(final Context context) {
        new ListOrdersRequest(new ResponseHandler<ListOrdersResponse>() {
            public void handleResponse(ListOrdersResponse response) {
                if (response.isOk()) {
                    SparseArray<Order> list = response.getOrderList();

                    for (int i = 0; i < list.size(); i++) {
                        int key = list.keyAt(i);
                        if (orderList.get(key, null) == null)
                            Messages.sound(context);
                    }

                    orderList = list;
                    // updated marks that orderList changed while the views were not redrawn.
                    updated = true;
                }
            }
        }).hide_execute(context);
    }

    /**
     * Diffs the adapter rows against orderList instead of rebuilding the adapter, so the rows and
     * the scroll position stay put. Rows whose id is gone are removed, and orders not yet shown
     * are appended, each with a sound.
     */
    private void reInitList() {
        newOrders.clear();
        deletedOrders.clear();

        View firstVisibleView = orderListView.getChildAt(0);

        // Saves the scroll state before the rows change: the first visible position and that row's
        // top offset in pixels.
        int savedPosition = orderListView.getFirstVisiblePosition();
        int savedY = firstVisibleView == null ? 0 : firstVisibleView.getTop();
        Integer order_id = adapter.getOrderId();

        SparseArray<Order> existIds = new SparseArray<Order>();
        Order order;

        for (int i = adapter.getCount() - 1; i >= 0; i--) {
            order = adapter.getItem(i);
            existIds.append(order.getId(), order);

            if (orderList.get(order.getId()) == null)
                deletedOrders.add(order);
        }

        for (int i = orderList.size() - 1; i >= 0; i--) {
            order = orderList.valueAt(i);
            if (existIds.get(order.getId()) == null) {
                newOrders.add(order);
                Messages.sound(getActivity());
            }
        }

        for (Order item : deletedOrders) {
            // If the highlighted order was deleted, the highlight is cleared (0 means none).
            if (order_id.equals(item.getId()))
                adapter.setOrderId(0);

            adapter.remove(item);
            adapter.deleteOrderFromCache(item.getId());
        }

        for (Order item : newOrders)
            adapter.add(item);

        adapter.notifyDataSetInvalidated();

        // The position is restored only when the first row's top was not 0; an empty list, or a
        // first row flush with the top, skips it.
        if (savedY != 0) {
            getActivity().runOnUiThread(
                    () -> orderListView.setSelectionFromTop(savedPosition, savedY));
        }
    }

    /**
     * Builds the adapter from the current orderList and highlights selected_order's id, or 0 when
     * nothing is selected.
     */
    private void initList() {
        int order_id = 0;
        if (selected_order != null)
            order_id = selected_order.getId();

        newOrders = new ArrayList<Order>();
        deletedOrders = new ArrayList<Order>();
        adapter = new OrdersListAdapter(getActivity(), ListHelper.asList(orderList), order_id);
        orderListView.setAdapter(adapter);
    }

    private void initMap(View rootView) {
        markerList = new SparseArray<Marker>();

        map = (MapView) rootView.findViewById(R.id.mapview);
        
        ImageButton center = (ImageButton) rootView.findViewById(R.id.map_center_btn);
        ImageButton zoom_in = (ImageButton) rootView.findViewById(R.id.map_zoom_in_btn);
        ImageButton zoom_out = (ImageButton) rootView.findViewById(R.id.map_zoom_out_btn);

        BaseMap.init(map, center, zoom_in, zoom_out, current_coordinate, getActivity());

        // The center button animates to the user's stored coordinate.
        center.setOnClickListener(
                v -> map.getController().animateTo(
                        CurrentUser.getUser().getCoordinate().toLatLng()));
    }

    /**
     * Adds the pickup marker for one order and registers it in markerList by order id. If this is
     * the selected order, it also restores the highlight, the destination marker and the route.
     */
    private void createFromMarker(Order order) {
        final Marker marker = map.createMarker(order);
        marker.setMarker(getResources().getDrawable(R.drawable.cb_map_a));

        marker.setiMarkerListener(new IMarkerListener() {
            public boolean onItemSingleTapUp(MapView mapView) {
                clickOnMarker(mapView, marker);
                return true;
            }

            public boolean onItemLongPress(MapView mapView) {
                return false;
            }

            public boolean onItemDown(MapView mapView, MotionEvent event) {
                return false;
            }

            // Detects taps by hand: a release less than 1000 ms after the last press counts as a
            // tap and selects the marker, while a longer hold goes to onItemLongPress. For
            // example, a press at t and a release at t+400 ms selects the marker.
            public boolean onItemTouch(MapView mapView, MotionEvent event) {
                int action = event.getAction();

                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        down_time = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_UP:
                        if ((System.currentTimeMillis() - down_time) < 1000)
                            onItemSingleTapUp(mapView);
                        else
                            onItemLongPress(mapView);
                        break;
                }
                return false;
            }

            public boolean onItemFling(MapView mapView, MotionEvent event) {
                return false;
            }
        });

        markerList.put(order.getId(), marker);

        // Ids are Integer objects, so they are compared with equals; == on boxed values compares
        // references.
        if (selected_order != null && selected_order.getId().equals(order.getId())) {
            selected_marker = marker;
            marker.showBubble(new ChoosedInfoWindow(R.layout.choosed_tooltip, map), map, false);
            marker.setSelected(true);
            desMarker.showBubble(map, false);
            map.addMarker(desMarker);
            map.getOverlays().add(path);
        }
    }

    /**
     * Toggles a marker's selection. Any previous selection is cleared first, then the marker gets
     * the chosen-style bubble only if it was not already selected, so tapping the selected marker
     * just deselects it.
     */
    private void clickOnMarker(MapView mapView, final Marker marker) {
        if (selected_marker != null) {
            selected_marker.hideBubble();
            hideSelectedOrder();
        }

        if (!marker.isSelected()) {
            setSelectedOrder(marker);
            marker.showBubble(new ChoosedInfoWindow(R.layout.choosed_tooltip, mapView), mapView,
                    false);
        }

        // Flipped last, so the isSelected check above saw the state from before the click.
        marker.toggleSelected();
    }

    private void setSelectedOrder(Marker marker) {
        selected_marker = marker;
        // The order travels with its marker as the marker's tag.
        selected_order = (Order) marker.getTag();

        adapter.setOrderId(selected_order.getId());
        desMarker = createDestinationMarker(marker);
    }

    private void hideSelectedOrder() {
        selected_marker = null;
        selected_order = null;

        // The route and the adapter highlight are cleared only when a destination marker exists,
        // because both are created together with it.
        if (desMarker != null) {
            desMarker.hideBubble();
            map.removeMarker(desMarker);
            desMarker = null;
            map.getOverlays().remove(path);
            path.clearPath();
            adapter.setOrderId(0);
        }
    }

    /**
     * Places the destination marker with a text bubble and starts the route request; the route is
     * drawn later, when the response arrives.
     */
    private Marker createDestinationMarker(Marker from) {
        Order order = (Order) from.getTag();
        Marker marker = map.createMarker(order.getTo());
        marker.setMarker(getResources().getDrawable(R.drawable.cb_map_b));
        marker.setiMarkerListener(new EmptyMarkerListener());
        marker.showBubble(new DefaultInfoWindow(R.layout.text_tooltip, map), map, false);
        createPath(order.getFrom(), order.getTo());
        return marker;
    }

    void createPath(Address from, Address to) {
        // route keeps this request's overlay, so the callback can tell whether a newer createPath
        // has replaced path in the meantime.
        final PathOverlay route = path = new PathOverlay(getResources().getColor(R.color.cb_map_bubble), getActivity());
        path.getPaint().setStrokeWidth(10);
        new GetRouteRequest(from, to, new ResponseHandler<GetRouteResponse>() {
            public void handleResponse(GetRouteResponse response) {
                // Draws only if this route is still current and a destination is still shown, so a
                // stale or deselected response is dropped. The encoded polyline is decoded into
                // points and then added to the overlay.
                if (response != null && response.isOk() && path == route && desMarker != null) {
                    List<GeoPoint> geo_list = BaseMap.decodePoly(response.getEncoded());

                    for (GeoPoint c : geo_list)
                        path.addPoint(c);

                    map.getOverlays().add(path);
                    map.invalidate();
                }
            }
        }).execute(getActivity());
    }
}
