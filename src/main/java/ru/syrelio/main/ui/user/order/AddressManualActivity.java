package ru.syrelio.main.ui.user.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetCoordinatesRequest;
import ru.syrelio.main.api.requests.SavePlaceRequest;
import ru.syrelio.main.api.responses.GetCoordinatesResponse;
import ru.syrelio.main.api.responses.SavePlaceResponse;
import ru.syrelio.main.model.Coordinate;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Place;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class AddressManualActivity extends BaseUIActivity {

    private static final int GET_STREET = 1;
    private static final int GET_HOUSE = 2;

    private Place place;
    private EditText city, porch, name;
    private TextView street, house;

    @Override
    public int getScreenId() {
        return Screen.CHOOSE_MANUAL;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address_manual);
        initBackButton();

        place = (Place) getIntent().getSerializableExtra("place");
        if (place == null) {
            place = new Place();
        }

        city = (EditText) findViewById(R.id.manual_city);
        street = (TextView) findViewById(R.id.manual_street);
        house = (TextView) findViewById(R.id.manual_house);
        porch = (EditText) findViewById(R.id.manual_porch);
        name = (EditText) findViewById(R.id.manual_name);

        city.setText(place.getCity());
        porch.setText(place.getPorch());
        name.setText(place.getName());
        initAddress();
        initEvents();
    }

    private void initAddress() {
        street.setText(place.getStreet());
        house.setText(place.getHouse());
    }

    private void initEvents() {
        street.setOnClickListener(v -> {
            Intent intent = new Intent(this, StreetActivity.class);
            intent.putExtra("city", city.getText().toString().trim());
            intent.putExtra("street", place.getStreet());
            startActivityForResult(intent, GET_STREET);
        });
        house.setOnClickListener(v -> {
            Intent intent = new Intent(this, HouseActivity.class);
            intent.putExtra("city", city.getText().toString().trim());
            intent.putExtra("street", place.getStreet());
            intent.putExtra("house", place.getHouse());
            startActivityForResult(intent, GET_HOUSE);
        });
        findViewById(R.id.done).setOnClickListener(v -> done());
    }

    private void done() {
        place.setCity(city.getText().toString().trim());
        place.setPorch(porch.getText().toString().trim());
        place.setName(name.getText().toString().trim());
        View empty = place.getCity().isEmpty() ? city : place.getStreet().isEmpty() ? street : place.getHouse().isEmpty() ? house : null;
        if (empty != null) {
            shakeAnimate(empty);
            return;
        }
        new GetCoordinatesRequest(place, new ResponseHandler<GetCoordinatesResponse>() {
            @Override
            public void handleResponse(GetCoordinatesResponse response) {
                if (response.isOk()) {
                    place.setCoordinate(new Coordinate(response.getLat(), response.getLng()));
                    if (place.getName().isEmpty()) {
                        returnPlace();
                    } else {
                        savePlace();
                    }
                }
            }
        }).execute(this);
    }

    private void savePlace() {
        new SavePlaceRequest(place, new ResponseHandler<SavePlaceResponse>() {
            @Override
            public void handleResponse(SavePlaceResponse response) {
                if (response.isOk()) {
                    place.setId(response.getId());
                    CurrentUser.getPlaces().put(place.getId(), place);
                    returnPlace();
                }
            }
        }).execute(this);
    }

    private void returnPlace() {
        Intent data = new Intent();
        data.putExtra("place", place);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == GET_STREET) {
            place.setStreet(data.getStringExtra("street"));
            place.setHouse("");
        } else if (requestCode == GET_HOUSE) {
            place.setHouse(data.getStringExtra("house"));
        }
        initAddress();
    }
}
