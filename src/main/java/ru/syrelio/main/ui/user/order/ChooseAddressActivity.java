package ru.syrelio.main.ui.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.io.Serializable;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.AddressAdapter;
import ru.syrelio.main.adapters.PlaceAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.DeletePlaceRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.Address;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class ChooseAddressActivity extends BaseUIActivity {

    private static final int CHOOSE_PLACE = 1;

    private Address place;
    private PlaceAdapter placesAdapter;

    @Override
    public int getScreenId() {
        return Screen.CHOOSE_ADDRESS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_address);
        initBackButton();

        Intent data = getIntent();
        place = (Address) data.getSerializableExtra("place");
        ((TextView) findViewById(R.id.header)).setText(data.getBooleanExtra("from", true) ? "Откуда" : "Куда");

        initPlaces();
        initButtons();
    }

    private void initPlaces() {
        placesAdapter = new PlaceAdapter(this, CurrentUser.getPlaces()) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                view.findViewById(R.id.del_btn).setOnClickListener(v -> deletePlace((Place) v.getTag()));
                return view;
            }
        };
        ListView places = (ListView) findViewById(R.id.places_list);
        places.setAdapter(placesAdapter);
        places.setOnItemClickListener((parent, view, position, id) -> returnPlace(placesAdapter.getItem(position)));

        final AddressAdapter lastAdapter = new AddressAdapter(this, CurrentUser.getLast_places());
        ListView last = (ListView) findViewById(R.id.last_places_list);
        last.setAdapter(lastAdapter);
        last.setOnItemClickListener((parent, view, position, id) -> returnPlace(lastAdapter.getItem(position)));
    }

    private void initButtons() {
        findViewById(R.id.choose_map).setOnClickListener(v -> startActivityForResult(new Intent(this, AddressMapActivity.class), CHOOSE_PLACE));
        findViewById(R.id.choose_manual).setOnClickListener(v -> startActivityForResult(new Intent(this, AddressManualActivity.class), CHOOSE_PLACE));
        findViewById(R.id.choose_airports).setOnClickListener(v -> choosePublic(PlacesActivity.AIRPORTS));
        findViewById(R.id.choose_railways).setOnClickListener(v -> choosePublic(PlacesActivity.RAILWAYS));
    }

    private void choosePublic(int type) {
        Intent intent = new Intent(this, PlacesActivity.class);
        intent.putExtra("places_type", type);
        intent.putExtra("place", place);
        startActivityForResult(intent, CHOOSE_PLACE);
    }

    private void deletePlace(final Place deleted) {
        new DeletePlaceRequest(deleted, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    CurrentUser.getPlaces().remove(deleted.getId());
                    placesAdapter.remove(deleted);
                }
            }
        }).execute(this);
    }

    private void returnPlace(Serializable chosen) {
        Intent data = new Intent();
        data.putExtra("place", chosen);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
