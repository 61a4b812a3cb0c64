/*
 * Lets the user pick a car model in two steps on one ListView: first a brand, then a model of that
 * brand, both read from the app's database. The isBrand flag tracks which step is shown and
 * decides the screen id. The chosen model, with its brand set, is returned to the caller under the
 * key model with RESULT_OK.
 */
package ru.syrelio.main.ui.user.cars;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import java.util.List;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.BrandsListAdapter;
import ru.syrelio.main.adapters.ModelsListAdapter;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Model;
import ru.syrelio.main.orm.repository.CarBrandsRepository;
import ru.syrelio.main.orm.repository.CarModelsRepository;
import ru.syrelio.main.ui.BaseUIActivity;

public class ModelActivity extends BaseUIActivity{
    /**
     * True while brands are shown; initBrands sets it and initModels clears it.
     */
    private boolean isBrand = false;

    private ListView list;
    private CarBrandsRepository brands_rep;
    private CarModelsRepository models_rep;
    private Brand brand;
    private Model model;
    private Integer brand_id;
    private BrandsListAdapter brandsListAdapter;

    @Override
    public int getScreenId() {
        return (isBrand ? Screen.CAR_BRAND : Screen.CAR_MODEL);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_choose_list);
        list = findViewById(R.id.list);
        String bid = getIntent().getStringExtra("brand_id");
        if(bid != null) {
            brand_id = Integer.valueOf(bid);
        }

        models_rep = new CarModelsRepository(this);

        initBrands();

    }

    /**
     * The brand adapter is built once and reused when the user comes back from the model list, and
     * the back button is set up again without a custom listener.
     */
    private void initBrands() {
        isBrand = true;
        initBackButton();
        if(brandsListAdapter == null) {
            List<Brand> brands = database().getBrands();
            brandsListAdapter = new BrandsListAdapter(this, brands);
        }
        list.setAdapter(brandsListAdapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            try {
                brand = (Brand)parent.getItemAtPosition(position);
                assert brand != null;
                // brand_id is replaced by the tapped brand's id before its models are loaded.
                brand_id = brand.getId();
                initModels();
            }catch(Exception ignored) {}

        });
    }

    /**
     * Models are queried for brand_id each time and get a fresh adapter, and the back button's
     * listener now calls initBrands to show the brand list again.
     */
    private void initModels() {
        isBrand = false;
        List<Model> models = database().getModels(brand_id);
        ModelsListAdapter adapter = new ModelsListAdapter(this, models);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {

            try {
                model = (Model)parent.getItemAtPosition(position);
                assert model != null;
                // Attaches the brand picked in the first step so the caller receives both.
                model.setBrand(brand);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", model);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
                finish();
            }catch(Exception ignored) {}

        });
        initBackButton(v -> {
            initBrands();
        });
    }
}
