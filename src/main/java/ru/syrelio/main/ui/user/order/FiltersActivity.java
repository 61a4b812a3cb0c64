/*
 * Shows the order filters screen, with a three-way driver rating choice and three on/off options
 * (pet, child, conditioner), all seeded from CurrentUser.getFiltersDefaults(). onCreate binds the
 * views and fills them from the filter map before attaching listeners, so the initial state
 * triggers no requests. Each user change builds a SetFilterRequest for the matching Filter. The
 * new value is written back into the map only when the server answers OK. The map entries under
 * "rating", "animal", "child" and "conditioner" are shared by every handler, and the stored rating
 * also decides which radio button disableDriverRate clears.
 */
package ru.syrelio.main.ui.user.order;

import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.ToggleButton;

import java.util.HashMap;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetFilterRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class FiltersActivity extends BaseUIActivity {

    /**
     * Filter objects keyed by name, held for the life of the screen so that the response handlers
     * and the radio logic read the same instances.
     */
    private HashMap<String, Filter> filters;
    private RadioButton driver_any, driver_middle, driver_senior;
    private ToggleButton pet, child, conditioner;

    @Override
    public int getScreenId() {
        return Screen.FILTERS;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_filters);

        setHeader(R.string.cb_top_filters);
        initBackButton();

        // Must run before initValues, initButtons and initFilters, because all three read this
        // map.
        filters = CurrentUser.getFiltersDefaults();

        driver_any = (RadioButton) findViewById(R.id.filter_driver_any);
        driver_middle = (RadioButton) findViewById(R.id.filter_driver_middle);
        driver_senior = (RadioButton) findViewById(R.id.filter_driver_senoir);

        pet = (ToggleButton) findViewById(R.id.filter_pet);
        child = (ToggleButton) findViewById(R.id.filter_child);
        conditioner = (ToggleButton) findViewById(R.id.filter_conditioner);

        // Values are applied before listeners are attached, so restoring the saved state sends
        // nothing to the server.
        initValues();
        initButtons();
        initFilters();
    }

    private void initValues() {
        try {
            // If the map has no "rating" entry, get returns null and this call throws; the trace
            // is printed and the radio buttons keep their layout state.
            setFilterDriverRate(filters.get("rating").getSelValue());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initButtons() {
        View.OnClickListener listener = v -> {
            // Each radio button's tag is parsed as its rating value, so the tags must be 0, 1 or 2
            // to match the cases in setFilterDriverRate.
            final int value = Integer.valueOf(v.getTag().toString());
            // The UI switches at once, while the stored rating still holds the old value, which
            // disableDriverRate uses to uncheck the previous button.
            setFilterDriverRate(value);
            SetFilterRequest req = new SetFilterRequest(filters.get("rating"), false, value, new ResponseHandler<SimpleResponse>() {
                @Override
                public void handleResponse(SimpleResponse response) {
                    if (response.isOk()) {
                        // The stored rating changes only on an OK response, so the next tap clears
                        // the button of the last confirmed value.
                        filters.get("rating").setSelValue(value);
                    }
                }
            });
            req.execute(this);
        };
        driver_any.setOnClickListener(listener);
        driver_middle.setOnClickListener(listener);
        driver_senior.setOnClickListener(listener);

    }

    private void initFilters() {
        // Any positive stored value counts as enabled. These are set before the listeners below
        // exist, so they fire no requests.
        pet.setChecked(filters.get("animal").getSelValue() > 0);
        child.setChecked(filters.get("child").getSelValue() > 0);
        conditioner.setChecked(filters.get("conditioner").getSelValue() > 0);
        pet.setOnCheckedChangeListener((buttonView, isChecked) -> setAnimalFilterRequest(isChecked));

        child.setOnCheckedChangeListener((buttonView, isChecked) -> setChildFilterRequest(isChecked));

        conditioner.setOnCheckedChangeListener((buttonView, isChecked) -> setConditionerFilterRequest(isChecked));
    }

    private void setChildFilterRequest(final boolean isChecked) {
        // Sends 1 for on and 0 for off; the map entry is updated only after the server accepts the
        // change.
        SetFilterRequest req = new SetFilterRequest(filters.get("child"), false, isChecked ? 1 : 0, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    filters.get("child").setSelValue(isChecked);
                }
            }
        });
        req.execute(this);
    }

    private void setAnimalFilterRequest(final boolean isChecked) {
        SetFilterRequest req = new SetFilterRequest(filters.get("animal"), false, isChecked ? 1 : 0, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    filters.get("animal").setSelValue(isChecked);
                }
            }
        });
        req.execute(this);
    }

    private void setConditionerFilterRequest(final boolean isChecked) {
        SetFilterRequest req = new SetFilterRequest(filters.get("conditioner"), false, isChecked ? 1 : 0, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    filters.get("conditioner").setSelValue(isChecked);
                }
            }
        });
        req.execute(this);
    }

    private void setFilterDriverRate(int value) {
        // For example, with stored rating 0, tapping the button tagged "2" unchecks driver_any and
        // then checks driver_senior. A value outside 0 to 2 leaves all three unchecked after the
        // clear.
        disableDriverRate();
        switch (value) {
            case 0:
                driver_any.setChecked(true);
                break;
            case 1:
                driver_middle.setChecked(true);
                break;
            case 2:
                driver_senior.setChecked(true);
                break;
        }
    }

    private void disableDriverRate() {
        // Reads the stored rating rather than the UI state to find the button to uncheck.
        switch (filters.get("rating").getSelValue()) {
            case 0:
                driver_any.setChecked(false);
                break;
            case 1:
                driver_middle.setChecked(false);
                break;
            case 2:
                driver_senior.setChecked(false);
                break;
        }
    }

}
