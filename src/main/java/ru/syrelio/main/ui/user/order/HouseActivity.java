/*
 * Lets the user pick a house number for the city and street passed in the launching Intent.
 * onCreate reads the extras and starts a GetHousesRequest. On an OK response the list is filled
 * with the returned strings, and the previously chosen house is handed to the adapter. Tapping a
 * row returns that string under the "house" extra with RESULT_OK and closes the screen, while a
 * response that is not OK leaves the list without an adapter.
 */
package ru.syrelio.main.ui.user.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.CityListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetHousesRequest;
import ru.syrelio.main.api.responses.GetHousesResponse;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class HouseActivity extends BaseUIActivity {

    private ListView list;
    private CityListAdapter listAdapter;
    /**
     * Read from the launching Intent extras of the same names; house is the current choice passed
     * on to the adapter.
     */
    private String city, street, house;

    @Override
    public int getScreenId() {
        return Screen.CHOOSE_CITY;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_list);
        setHeader(R.string.cb_top_street);
        initBackButton();

        final Intent data = getIntent();

        city = data.getStringExtra("city");
        street = data.getStringExtra("street");
        house = data.getStringExtra("house");

        list = (ListView) findViewById(R.id.list);

        // Needs city and street set first, since both go into the request.
        housesList();
    }

    private void housesList() {
        GetHousesRequest req = new GetHousesRequest(city, street, new ResponseHandler<GetHousesResponse>() {
            @Override
            public void handleResponse(GetHousesResponse response) {
                if (response.isOk()) {
                    initHouses(response.getHouses());
                }
            }
        });
        req.execute(this);
    }

    private void initHouses(List<String> houses) {
        // A new adapter is built on each successful load, with house passed as the current choice.
        listAdapter = new CityListAdapter(this, houses, house);
        list.setAdapter(listAdapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                try {
                    // This local house shadows the field, so only the tapped value is returned to
                    // the caller.
                    String house = listAdapter.getItem(position);
                    final Intent data = new Intent();
                    data.putExtra("house", house);
                    setResult(Activity.RESULT_OK, data);
                    finish();
                } catch (Exception e) {
                }
            }
        });
    }
}
