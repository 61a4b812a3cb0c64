/*
 * Shows a pick list of airports or railway stations taken from CurrentUser, chosen by the
 * "places_type" extra, with AIRPORTS used when the extra is missing or unknown. The current choice
 * arrives as the serialized Address extra "place" and is handed to PlaceAdapter. Tapping a row
 * sends the chosen item back under the same "place" key with RESULT_OK and finishes the screen.
 */
package ru.syrelio.main.ui.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.ArrayList;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.PlaceAdapter;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.ui.BaseUIActivity;

public class PlacesActivity extends BaseUIActivity {

    /**
     * Accepted values of the "places_type" extra read in onCreate.
     */
    public static final int AIRPORTS = 1;
    public static final int RAILWAYS = 2;

    private Address place;

    private ListView list;
    private PlaceAdapter listAdapter;

    /**
     * Static, so this list is held at class level rather than per screen instance.
     */
    private static ArrayList<Place> places;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_list);

        final Intent data = getIntent();

        switch (data.getIntExtra("places_type", AIRPORTS)) {
            case RAILWAYS:
                places = CurrentUser.getRailways();
                setHeader(R.string.cb_places_railways);
                break;
            case AIRPORTS:
            default:
                places = CurrentUser.getAirports();
                setHeader(R.string.cb_places_airports);
                break;
        }

        place = (Address) data.getSerializableExtra("place");
        list = (ListView) findViewById(R.id.list);
        initBackButton();
        initPlaces();
    }

    private void initPlaces() {
        // Built once per instance, with delete buttons hidden because this list is only for
        // choosing.
        if (listAdapter == null) {
            listAdapter = new PlaceAdapter(this, places, place);
            listAdapter.setShowDeleteButton(false);
            listAdapter.setNeedSetMargin(true);
        }

        list.setAdapter(listAdapter);

        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                // The tapped item replaces the stored place before it is returned.
                place = listAdapter.getItem(position);
                final Intent data = new Intent();
                data.putExtra("place", place);
                setResult(Activity.RESULT_OK, data);
                finish();
            } catch (Exception e) {
            }
        });
    }
}
