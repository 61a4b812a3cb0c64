/*
 * Shows the user's cars in a list and lets them select one row to add, edit, delete or make
 * active. Cars come from CurrentUser into a SparseArray keyed by car id, which the list adapter is
 * built from and which every lookup goes through. Tapping a row marks it as selected and slides
 * its action menu in, and the action handlers then work on that selected car. Adding and editing
 * open CarActivity for a result, while deleting and activating send server requests and change
 * local state only after an ok response.
 */
package ru.syrelio.main.ui.user.cars;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import java.io.File;

import ru.syrelio.main.R;
import ru.syrelio.main.adapters.CarsListAdapter;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.DeleteCarRequest;
import ru.syrelio.main.api.requests.SetActiveCarRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.ListHelper;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.BaseUIActivity;

public class CarsListActivity extends BaseUIActivity {

    /**
     * Request codes for CarActivity, which onActivityResult uses to tell the two flows apart.
     */
    private static final int ADD_CAR = 0;
    private static final int EDIT_CAR = 1;

    /**
     * Cars keyed by car id; lookups by a row's or adapter item's id go through here, so changes
     * land on the stored Car objects.
     */
    private SparseArray<Car> cars;
    private CarsListAdapter adapter;
    /**
     * The selected row view and its car, which the action handlers act on; both are null while no
     * row is selected.
     */
    private Car selected_car;
    private ListView list;
    private View selected;


    @Override
    public int getScreenId() {
        return Screen.CARS_LIST;
    }

    /**
     * Does nothing until a row is selected; activateCar does the actual work.
     */
    public void setActiveCarHandler(View v) {
        if (selected_car != null) {
            activateCar(selected_car, selected);
        }
    }

    /**
     * Passes the selected car to CarActivity under the key car, and the edited copy comes back in
     * onActivityResult as EDIT_CAR; with no row selected, a null car is passed.
     */
    public void changeCarHandler(View v) {
        Intent data = new Intent(this, CarActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("car", selected_car);
        data.putExtras(bundle);
        startActivityForResult(data, EDIT_CAR);
    }

    /**
     * Asks for confirmation first; only the dialog's yes button sends the delete request.
     */
    public void deleteCarHandler(View v) {
        if (selected != null) {
            confirmDeleteCar();
        }
    }

    private void confirmDeleteCar() {
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        // 2. Chain together various setter methods to set the dialog characteristics
        builder.setMessage(getResources().getString(R.string.cb_delete_car))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.yes), (dialog, id) -> deleteCarRequest(selected_car))
                .setNegativeButton(getResources().getString(R.string.no), (dialog, id) -> dialog.cancel());

        // 3. Get the AlertDialog from create()
        AlertDialog alert = builder.create();

        alert.show();
    }

    /**
     * Sends the delete to the server, and only on an ok response removes the car from both the id
     * map and the adapter.
     */
    private void deleteCarRequest(Car selected_car_temp) {
        new DeleteCarRequest(this.selected_car, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                if (response.isOk()) {
                    cars.delete(selected_car_temp.getId());
                    adapter.remove(selected_car_temp);

                    // Deleting the active car moves the active role to the first car left in the
                    // adapter, looked up in cars by id; with no cars left, car stays null and
                    // activateCar clears the user's current car.
                    if (selected_car_temp.isActive()) {
                        Car car = null;
                        if (adapter.getCount() > 0) {
                            car = cars.get(adapter.getItem(0).getId());
                        }
                        // The view passed on comes from the list's selection, and if the list
                        // reports none, activateCar skips updating the adapter's active row.
                        list.setSelection(0);
                        activateCar(car, list.getSelectedView());
                    }

                    resetList();
                    selected = null;
                    selected_car = null;
                }
            }
        }).execute(this);
    }

    /**
     * Toggles the row menu: tapping the selected row again closes it, and tapping another row
     * closes the old menu before opening the new one.
     */
    public void actionMenuHandler(View view) {
        if (selected != null) {
            if (selected == view) {
                clearSelected();
                return;
            } else {
                hideSelected();
            }
        }
        setSelected(view);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_cars);

        setHeader(R.string.cb_top_cars);

        initBackButton();

        // cars must be loaded before initFields because resetList builds the adapter from it, and
        // initFields finds list before calling resetList.
        initCars();
        initFields();
        initEvents();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case ADD_CAR: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        // The returned car is stored under its id, and when it is the only car in
                        // the adapter it also becomes the current and active car; the adapter
                        // already exists, so resetList only refreshes it.
                        Bundle bundle = data.getExtras();
                        Car car;
                        if (bundle != null) {
                            car = (Car) bundle.getSerializable("car");
                            if (car != null) {
                                cars.put(car.getId(), car);
                            }
                            adapter.add(car);
                            if (adapter.getCount() == 1) {
                                CurrentUser.setCar(car);
                                adapter.setActiveCar(car);
                            }
                        }
                        resetList();
                    }
                }
                break;
            }
            case EDIT_CAR: {
                switch (resultCode) {
                    case Activity.RESULT_OK: {
                        Bundle bundle = data.getExtras();
                        Car car;
                        if (bundle != null) {
                            car = (Car) bundle.getSerializable("car");
                            if (car != null) {
                                cars.put(car.getId(), car);
                                adapter = null; // its list holds the car as it was: resetList makes it anew from cars
                                if (car.isActive()) CurrentUser.setCar(car);
                            }
                        }
                        resetList();
                    }
                    break;

                    // On cancel or any other result, the temporary photo file the selected car
                    // points to is deleted from disk.
                    default: {
                        if (selected_car != null && selected_car.isTempPhotoExist()) {
                            File temp = new File(selected_car.getTempPhoto());
                            temp.delete();
                        }
                    }
                    break;
                }
                break;
            }
        }
    }

    private void initCars() {
        this.cars = CurrentUser.getCars();
        this.selected_car = null;
    }

    private void initFields() {
        list = findViewById(R.id.cars_list);
        resetList();
    }

    private void initEvents() {
        findViewById(R.id.save_btn).setOnClickListener(view -> {
            Intent data = new Intent(CarsListActivity.this, CarActivity.class);
            startActivityForResult(data, ADD_CAR);
        });
    }

    private void clearSelected() {
        hideSelected(selected);
        selected = null;
        selected_car = null;
    }

    /**
     * Finds the car through the row holder's car id in cars; any exception is swallowed, which can
     * leave selected set while selected_car and the menu are not.
     */
    private void setSelected(View view) {
        try {
            selected = view;
            selected_car = cars.get(((CarsListAdapter.ViewCarHolder) view.getTag()).car.getId());
            view.findViewById(R.id.action_menu).setVisibility(View.VISIBLE);
            slide_from_right(view.findViewById(R.id.action_menu));
            slide_to_left_side(view.findViewById(R.id.car_info));
        } catch (Exception ignored) {
        }
    }

    private void hideSelected() {
        hideSelected(selected);
    }

    /**
     * Hides the menu and resets the car info to zero translation; a null view is ignored and
     * errors are swallowed.
     */
    void hideSelected(View v) {
        if (v == null) return;
        try {
            v.findViewById(R.id.action_menu).setVisibility(View.INVISIBLE);
            slide_from_left(v.findViewById(R.id.action_menu));
            slide_from_left_side(v.findViewById(R.id.car_info));
            v.findViewById(R.id.car_info).setTranslationX(0);
        } catch (Exception ignored) {
        }
    }

    /**
     * The first call creates the adapter and the row click listener; later calls only invalidate
     * the data, unless adapter was set to null to force a rebuild from cars.
     */
    private void resetList() {
        if (adapter == null) {
            adapter = new CarsListAdapter(this, ListHelper.asList(cars));
            list.setAdapter(adapter);
            list.setOnItemClickListener((parent, view, position, id) -> {
                actionMenuHandler(view);
                list.setItemChecked(position, true);
            });
        } else {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * A null car clears the user's current car without any request. Otherwise the stored instance
     * from cars is marked active only after an ok response. The adapter's active row is updated
     * only when a view is given, and either way the selection is cleared and the list refreshed.
     */
    private void activateCar(Car car, View view) {
        if (car == null) {
            CurrentUser.setCar(null);
        } else {
            final Car inner_car = cars.get(car.getId());
            final View inner_view = view;
            new SetActiveCarRequest(car, new ResponseHandler<SimpleResponse>() {
                @Override
                public void handleResponse(SimpleResponse response) {
                    if (response.isOk()) {
                        inner_car.setActive(true);
                        CurrentUser.setCar(inner_car);
                        if (inner_view != null) {
                            adapter.setActiveCar(inner_car);
                            adapter.setActiveCarHolder((CarsListAdapter.ViewCarHolder) inner_view.getTag());
                        }
                        clearSelected();
                        resetList();
                    }
                }
            }).execute(this);
        }
    }
}
