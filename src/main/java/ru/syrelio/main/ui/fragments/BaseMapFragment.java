/*
 * Base for map screens: on view creation it stores the user's coordinate, sets itself as
 * UpdateInfoService's static mapFragment and starts that service, then returns no view, so a
 * subclass calling super must inflate its own layout. A RefreshThread runnable calls
 * refreshedAction every three seconds on a background thread while not paused; onPause interrupts
 * it, onResume starts a fresh Thread, and onDestroy stops the loop and the service. Subclasses
 * fill the empty hooks, use initToggle and checkToggleFlag to switch between a map container and a
 * list container, and call createPath to draw a route fetched from the server.
 */
package ru.syrelio.main.ui.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.overlay.PathOverlay;
import com.mapbox.mapboxsdk.views.MapView;

import java.io.Serializable;
import java.util.List;

import org.osmdroid.util.GeoPoint;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetRouteRequest;
import ru.syrelio.main.api.responses.GetRouteResponse;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.services.UpdateInfoService;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.sliding.MainActivity;


public class BaseMapFragment extends PlaceholderFragment implements Serializable {
    /**
     * Milliseconds: PAUSE_TIMEOUT is the poll interval while paused, TIMEOUT the gap between
     * refreshes.
     */
    private static final int PAUSE_TIMEOUT = 200, TIMEOUT = 3000;
    public boolean isPaused = false;
    Coordinate current_coordinate;
    volatile MapView map;
    volatile SparseArray<Marker> markerList;
    /**
     * afterResumeUpdate runs on resume only when this is true; the lifecycle methods here only
     * ever reset it to false.
     */
    boolean updated = false;
    RefreshThread refresh_runnable;
    PathOverlay path;
    volatile Marker selected_marker;
    View listContainer;
    private View mapContainer;
    private Thread refresh_thread;

    public BaseMapFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        current_coordinate = CurrentUser.getUser().getCoordinate();
        isPaused = false;
        updated = false;
        UpdateInfoService.mapFragment = this;
        getActivity().startService(new Intent(getActivity(), UpdateInfoService.class));
        // No view is returned; a subclass calling super gets the setup above and supplies the view
        // itself.
        return null;
    }

    void initToggle(View rootView){
        // Must run before any show or hide method, which dereference these fields without checks.
        mapContainer = rootView.findViewById(R.id.map_container);
        listContainer = rootView.findViewById(R.id.list_container);
    }

    void checkToggleFlag() {
        // The cast requires the host to be MainActivity; when it reports the map hidden, the list
        // is shown instead.
        if (!((MainActivity) getBaseActivity()).isShowMap()) {
            hideMapContainer();
            showListContainer();
        }
    }

    public void showListContainer() {
        listContainer.setVisibility(View.VISIBLE);
    }

    public void hideListContainer() {
        // INVISIBLE hides the view but keeps its layout space, so the two containers can overlap
        // in place.
        listContainer.setVisibility(View.INVISIBLE);
    }

    public void showMapContainer() {
        mapContainer.setVisibility(View.VISIBLE);
    }

    public void hideMapContainer() {
        mapContainer.setVisibility(View.INVISIBLE);
    }

    void initRefresh() {
        // Starts the refresh loop immediately; the thread reference is kept so onPause can
        // interrupt it.
        refresh_runnable = new RefreshThread();
        refresh_thread = new Thread(refresh_runnable);
        refresh_thread.start();
    }

    void refreshedAction() {}

    public void hiddenRefreshedAction(Context context) {
    }

    void afterResumeUpdate() {

    }

    void createPath(Address from, Address to) {
        // Each call replaces the overlay field; the response handler checks it is still non-null
        // before drawing.
        path = new PathOverlay(getResources().getColor(R.color.cb_map_bubble),
                getActivity());
        path.getPaint().setStrokeWidth(10);
        new GetRouteRequest(from, to, new ResponseHandler<GetRouteResponse>() {
            @Override
            public void handleResponse(GetRouteResponse response) {
                if (response != null && response.isOk() && path != null) {
                    // The server returns the route as an encoded polyline; its decoded points are
                    // added in order and the map is redrawn, so map must be set by then.
                    List<GeoPoint> geo_list = BaseMap.decodePoly(response.getEncoded());
                    for (GeoPoint c : geo_list) {
                        path.addPoint(c);
                    }
                    map.getOverlays().add(path);
                    map.invalidate();
                }
            }
        }).execute(getActivity());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refresh_runnable != null) {
            // Not interrupted here: the loop notices stopped after its current sleep ends, within
            // 3000 ms at most.
            refresh_runnable.paused = true;
            refresh_runnable.stopped = true;
            refresh_thread = null;
        }
        updated = false;
        isPaused = true;
        getActivity().stopService(new Intent(getActivity(), UpdateInfoService.class));
    }

    @Override
    public void onPause() {
        super.onPause();
        if (refresh_thread != null) {
            // The interrupt makes the sleeping loop return, ending the thread; paused is set so
            // onResume knows to start a new one.
            refresh_thread.interrupt();
            refresh_runnable.paused = true;
            refresh_thread = null;
        }
        updated = false;
        isPaused = true;
    }

    @Override
    public void onResume() {
        super.onResume();
        isPaused = false;
        // A new runnable starts with paused false, so this resume alone starts no thread;
        // initRefresh does that.
        if(refresh_runnable == null){
            refresh_runnable = new RefreshThread();
        }
        if (refresh_runnable.paused){
            refresh_runnable.paused = false;
            if(refresh_thread == null){
                // A Thread cannot be started twice, so a new one is built whenever onPause has
                // cleared the reference.
                refresh_thread = new Thread(refresh_runnable);
            }
            refresh_thread.start();
        }
        if (updated) {
            afterResumeUpdate();
        }
    }

    class RefreshThread implements Runnable{
        volatile boolean paused = false;
        volatile boolean stopped = false;
        @Override
        public void run() {
            // While paused, sleeps in 200 ms steps; otherwise refreshes then sleeps 3000 ms. The
            // loop exits when stopped is seen after a sleep or when a sleep is interrupted, and
            // refreshedAction runs on this background thread, not the UI thread.
            while (true) {
                if (paused) {
                    try {
                        Thread.sleep(PAUSE_TIMEOUT);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (stopped) {
                        break;
                    }
                } else {
                    refreshedAction();
                    try {
                        Thread.sleep(TIMEOUT);
                    } catch (InterruptedException e) {
                        return;
                    }
                    if (stopped) {
                        break;
                    }
                }
            }
        }
    }
}
