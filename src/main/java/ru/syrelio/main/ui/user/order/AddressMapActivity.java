/*
 * Lets the user pick an address by dragging a pin on a map, starting from a Place passed in the
 * intent extras or, failing that, from the current user's coordinate. Without a passed place, a
 * new Place is built at the user's position and a location request fills in city, street and house
 * before the marker is made; with one, the marker is made at once. Dropping the pin sends another
 * lookup whose result is merged into the shared place field, and the map recentres when the touch
 * is near an edge. The done button forwards place to the manual-address screen, and an OK result
 * from that screen is passed back to this activity's caller.
 */
package ru.syrelio.main.ui.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.DefaultInfoWindow;
import com.mapbox.mapboxsdk.views.MapView;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetLocationRequest;
import ru.syrelio.main.api.responses.GetLocationResponse;
import ru.syrelio.main.helpers.map.BaseMap;
import ru.syrelio.main.helpers.map.IMarkerListener;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class AddressMapActivity extends BaseUIActivity {

    /**
     * Request code that onActivityResult matches to recognise the manual-address screen's result.
     */
    private static final int MANUAL_ADDRESS_SPECIFY = 4;

    private Button done;
    private Place place;
    private MapView map;
    private ImageButton center, zoom_in, zoom_out;
    private Marker marker;

    @Override
    public int getScreenId() {
        return Screen.CHOOSE_ON_MAP;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_map_address);
        setHeader(R.string.cb_top_map);
        showDoneButton();
        initBackButton();
        Intent data = getIntent();
        Bundle bundle = data.getExtras();
        if (bundle != null) {
            // Any exception while reading or casting the "place" extra leaves place null, so the
            // code below falls back to the user's position.
            try {
                place = (Place) bundle.getSerializable("place");
            } catch (Exception e) {
            }
        }
        // Views must be looked up first, because createMarker, initValues and initEvents all use
        // map, done and the buttons.
        initFields();
        if (place == null) {
            Coordinate current_coordinate = CurrentUser.getUser().getCoordinate();
            place = new Place();
            // A new Coordinate is built from the user's lat/lng, so later setLat/setLng calls on
            // place do not go through the user's own coordinate object.
            place.setCoordinate(new Coordinate(current_coordinate.getLat(), current_coordinate.getLng()));
            // In this branch the marker is created only inside the handler, after a non-null
            // response with isOk.
            new GetLocationRequest(current_coordinate, new ResponseHandler<GetLocationResponse>() {
                @Override
                public void handleResponse(GetLocationResponse response) {
                    if (response != null && response.isOk()) {
                        place.setCity(response.getPlace().getCity());
                        place.setStreet(response.getPlace().getStreet());
                        place.setHouse(response.getPlace().getHouse());
                        createMarker();
                    }
                }
            }).execute(this);
        } else {
            createMarker();
        }
        // These run without waiting for the lookup; initEvents reads place.getCoordinate(), which
        // both branches have already set.
        initValues();
        initEvents();
    }

    /**
     * Builds the pin for place, wires its drag gestures and shows its tooltip bubble.
     */
    private void createMarker() {
        marker = map.createMarker(place);
        marker.setMarker(getResources().getDrawable(R.drawable.cb_map_metka));
        marker.setiMarkerListener(new IMarkerListener() {
            @Override
            public boolean onItemSingleTapUp(MapView map) {
                //clicks
                if (marker.isPickedUp()) {
                    marker.setPickedUp(false);
                }
                return true;
            }

            @Override
            public boolean onItemLongPress(MapView map) {
                return false;
            }

            @Override
            public boolean onItemDown(MapView map, MotionEvent motionEvent) {
                //tap
                marker.handUp();
                return true;
            }

            @Override
            public boolean onItemTouch(MapView map, MotionEvent event) {
                int action = event.getAction();
                // ACTION_DOWN lifts the pin; MOVE and UP are handled only while it stays picked
                // up, MOVE repositioning it and UP dropping it.
                if (action == MotionEvent.ACTION_DOWN) {
                    marker.handUp();
                    marker.reformHandUpAnim(map, event);
                } else if (marker.isPickedUp()) {
                    switch (action) {
                        case MotionEvent.ACTION_UP:
                            // The callback is set before the drop so that afterwards the map can
                            // recentre and the bubble is shown again.
                            marker.setCallback(() -> {
                                checkMarkerNearBorder(event);
                                marker.showBubble();
                                return false;
                            });
                            handDownMarker(map, event);
                            break;
                        case MotionEvent.ACTION_MOVE:
                            marker.reformHandUpAnim(map, event);
                            break;
                    }
                }
                return true;
            }

            @Override
            public boolean onItemFling(MapView map, MotionEvent event) {
                if (marker.isPickedUp()) {
                    // A fling calls marker.handDown directly, so unlike ACTION_UP it sends no
                    // address lookup.
                    marker.setCallback(() -> {
                        checkMarkerNearBorder(event);
                        marker.showBubble();
                        return false;
                    });
                    marker.handDown(map, event);
                }
                return true;
            }
        });
        marker.showBubble(new DefaultInfoWindow(R.layout.text_tooltip, map), map, false);
    }

    /**
     * The pin's point is read before handDown runs, and that point is what the asynchronous lookup
     * sends.
     */
    private void handDownMarker(MapView map, MotionEvent event) {
        LatLng point = marker.getPoint();
        double latitude = point.getLatitude();
        double longitude = point.getLongitude();
        new GetLocationRequest(latitude, longitude, new ResponseHandler<GetLocationResponse>() {
            @Override
            public void handleResponse(GetLocationResponse response) {
                if (response != null && response.isOk()) {
                    Place responsePlace = response.getPlace();
                    Coordinate coordinate = responsePlace.getCoordinate();
                    // The response coordinate is overwritten with the pin's exact position, so
                    // place keeps where the user dropped it.
                    coordinate.setLat(latitude);
                    coordinate.setLng(longitude);
                    marker.updateDescription(responsePlace.getShortAddressName());
                    // migrate merges the response into the shared place, which the done and centre
                    // buttons later read.
                    place.migrate(responsePlace);
                }
            }
        }).execute();
        marker.handDown(map, event);
    }

    /**
     * Moves the map centre one corner step toward a side when the touch lies between that side's
     * threshold and the opposite one. With width 1080 and stepX 100, maxX is 980: x = 50 gives dx
     * = -100, x = 1000 gives +100, and x = 500 passes both tests, so dx = 0.
     */
    private void checkMarkerNearBorder(MotionEvent event) {
        WindowManager mWinMgr = (WindowManager) getSystemService(this.WINDOW_SERVICE);

        //TODO: размеры экрана - можно создать 1 раз и передавать
        int displayWidth = mWinMgr.getDefaultDisplay().getWidth();
        int displayHeight = mWinMgr.getDefaultDisplay().getHeight();
        int dx = 0;
        int dy = 0;
        int x = (int) event.getX();
        int y = (int) event.getY();

        //TODO: можно сделать 1 раз
        int stepX = CabbeeApplication.getContext().getResources().getInteger(R.integer.map_width_corner);

        int maxX = displayWidth - stepX;
        int stepY = CabbeeApplication.getContext().getResources().getInteger(R.integer.map_height_corner);
        // Pixels of screen height above the map view, so minY is the map's top plus one step.
        int map_begin = (displayHeight - map.getHeight());
        int minY = map_begin + stepY;
        int maxY = displayHeight - minY;

        if (x > stepX) {
            dx += stepX;
        }
        if (x < maxX) {
            dx -= stepX;
        }
        if (y > minY) {
            dy += stepY;
        }
        if (y < maxY) {
            dy -= stepY;
        }
        float centerX = displayWidth / 2;
        // displayHeight - map_begin equals the map view's height, so this is its vertical middle
        // before the shift.
        float centerY = (displayHeight - map_begin) / 2;
        centerX += dx;
        centerY += dy;
        // fromPixels turns the shifted pixel point into a map position, and the controller
        // animates there.
        map.getController().animateTo(map.getProjection().fromPixels(centerX, centerY));
    }

    private void initFields() {
        done = (Button) findViewById(R.id.done);
        map = (MapView) findViewById(R.id.mapview);
        center = (ImageButton) findViewById(R.id.map_center_btn);
        zoom_in = (ImageButton) findViewById(R.id.map_zoom_in_btn);
        zoom_out = (ImageButton) findViewById(R.id.map_zoom_out_btn);
    }

    private void initValues() {
        done.setText(R.string.cb_top_specify);
    }

    private void initEvents() {
        // Hands place to the manual-address screen as a Serializable extra under the same "place"
        // key that onCreate reads.
        done.setOnClickListener(v -> {
            Intent data = new Intent(this, AddressManualActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("place", place);
            data.putExtras(bundle);
            startActivityForResult(data, MANUAL_ADDRESS_SPECIFY);
        });
        // BaseMap.init receives place's coordinate, so place must already be non-null here, which
        // onCreate ensures.
        BaseMap.init(map, center, zoom_in, zoom_out, place.getCoordinate(), this);
        // The centre button returns to place's coordinate, which after a successful drop lookup is
        // the dropped point.
        center.setOnClickListener(v -> map.getController().animateTo(place.getCoordinate().toLatLng()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case MANUAL_ADDRESS_SPECIFY:
                // Only an OK result closes this screen, passing the manual screen's data on to the
                // caller unchanged; any other result keeps the map open.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
