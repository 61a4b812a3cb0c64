/*
 * Lets the user pick a car colour from a list read from the app's database and returns it to the
 * caller. The color_id extra, or 0 if it is absent, is handed to the adapter along with the list.
 * Tapping a row sends that row's Color back under the key color with RESULT_OK and closes the
 * screen.
 */
package ru.syrelio.main.ui.user.cars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.ColorsListAdapter;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.orm.repository.CarColorsRepository;
import ru.syrelio.main.ui.BaseUIActivity;

public class ColorActivity extends BaseUIActivity {

    private ListView list;
    private CarColorsRepository color_rep;
    private Color color;
    private ColorsListAdapter colorsListAdapter;
    private Integer colorId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_list);
        list = findViewById(R.id.list);
        colorId = getIntent().getIntExtra("color_id", 0);

        initBackButton();

        initColors();
    }

    private void initColors() {
        if(colorsListAdapter == null) {
            List<Color> colors = database().getColors();
            colorsListAdapter = new ColorsListAdapter(this, colors, colorId);
        }
        list.setAdapter(colorsListAdapter);
        // Any exception while building the result is swallowed, so the tap then does nothing and
        // the screen stays open.
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                color = (Color)parent.getItemAtPosition(position);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("color",color);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }catch(Exception ignored) {}

        });
    }

}
