/*
 * Searches the streets of a given city as the user types and returns the one chosen. The field
 * starts with the "street" extra. On each text change or editor action, streetsList sends a
 * GetStreetsRequest once the text reaches four characters. While a request is pending, the field's
 * left icon shows a refresh image, which switches back to search when results are applied.
 * Responses whose query no longer matches the field are ignored, so only the latest search fills
 * the list. Tapping a row returns the street under the "street" extra with RESULT_OK.
 */
package ru.syrelio.main.ui.user.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ListView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.CityListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetStreetsRequest;
import ru.syrelio.main.api.responses.GetStreetsResponse;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;
import ru.syrelio.main.ui.extend.ClearableEditText;

public class StreetActivity extends BaseUIActivity {

    private ListView list;
    private CityListAdapter listAdapter;
    private ClearableEditText street_edit;
    private String city;

    @Override
    public int getScreenId() {
        return Screen.CHOOSE_CITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_list);
        setHeader(R.string.cb_top_street);
        // The search field is hidden by default in the shared list layout and is shown only on
        // this screen.
        findViewById(R.id.search).setVisibility(View.VISIBLE);
        initBackButton();

        final Intent data = getIntent();
        city = data.getStringExtra("city");
        String street = data.getStringExtra("street");

        list = (ListView) findViewById(R.id.list);
        street_edit = (ClearableEditText) findViewById(R.id.address_street);
        // Set before the TextWatcher is added, so this initial text starts no search; the explicit
        // call at the end of onCreate covers it instead.
        street_edit.setText(street);
        street_edit.setOnEditorActionListener((v, actionId, event) -> {
            streetsList();
            // Returning false lets the default handling of the editor action still run.
            return false;
        });
        street_edit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                streetsList();
            }
        });

        // Runs one search for the initial text.
        streetsList();
    }

    private void streetsList() {
        final String query = street_edit.getText().toString();
        // Shorter text sends no request and leaves the current list unchanged; for example, "Le"
        // does nothing, while "Leni" searches.
        if (query.length() >= 4) {
            setLeftImage(R.drawable.ic_action_refresh);
            GetStreetsRequest req = new GetStreetsRequest(city, query, new ResponseHandler<GetStreetsResponse>() {
                @Override
                public void handleResponse(GetStreetsResponse response) {
                    // Drops late replies: if the user has typed on, query differs from the field
                    // and the result is discarded.
                    if (response.isOk() && query.equals(street_edit.getText().toString())) {
                        initStreets(response.getStreets());
                    }
                }
            });

            req.execute(this);
        }
    }

    private void initStreets(List<String> streets) {
        // The first result creates the adapter and the click listener, and later results replace
        // its contents in place.
        if (listAdapter == null) {
            listAdapter = new CityListAdapter(this, streets, city);
            list.setAdapter(listAdapter);
            list.setOnItemClickListener((parent, view, position, id) -> chooseStreet(position));
        } else {
            listAdapter.clear();
            listAdapter.addAll(streets);
            listAdapter.notifyDataSetInvalidated();
        }
        // Restores the search icon once the new results are shown.
        setLeftImage(R.drawable.ic_action_search);
    }

    private void chooseStreet(int position) {
        final String street = listAdapter.getItem(position);
        final Intent data = new Intent();
        data.putExtra("street", street);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    private void setLeftImage(int res) {
        // Bounds must be set explicitly because setCompoundDrawables uses the drawable's own
        // bounds and does not size it.
        Drawable image = getResources().getDrawable(res);
        image.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());

        Drawable[] images = street_edit.getCompoundDrawables();
        // Keeps the existing top, right and bottom drawables and replaces only the left one.
        street_edit.setCompoundDrawables(image, images[1], images[2], images[3]);
    }
}
