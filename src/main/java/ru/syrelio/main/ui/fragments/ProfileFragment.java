/*
 * Builds the profile screen: the user's photo, name and rating, a role toggle that shows or hides
 * the driver section, sound and tips settings, three driver filters and the active car.
 * onCreateView runs in a fixed order: it finds the views, takes the user, settings, car and
 * filters from CurrentUser, fills the views, and only then attaches listeners. Each toggle changes
 * the model object held here and sends a matching request whose response is ignored. The personal
 * data and car list screens are opened for a result, which handleActivityResponse uses to refresh
 * the user info or the car block.
 */
package ru.syrelio.main.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import java.util.HashMap;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetFilterRequest;
import ru.syrelio.main.api.requests.SetRoleRequest;
import ru.syrelio.main.api.requests.SetSettingsRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.User;
import ru.syrelio.main.model.UserSettings;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.user.cars.CarsListActivity;
import ru.syrelio.main.ui.user.user.PersonalDataActivity;

public class ProfileFragment extends PlaceholderFragment {

    /**
     * Request codes for the two screens opened for a result; handleActivityResponse checks only
     * the result code, so neither value is read back here.
     */
    private static final int SAVE_PROFILE_INFO = 1;
    private static final int SET_ACTIVE_CAR = 2;

    private View rootView;

    private User user;
    private Car car;
    private UserSettings settings;
    /**
     * Driver filters looked up by key in getUser; each toggle changes its filter in place and
     * sends the whole filter in a SetFilterRequest.
     */
    private Filter filter_drivers_animal;
    private Filter filter_drivers_child;
    private Filter filter_drivers_conditioner;

    private ImageView user_photo;
    private TextView user_name;
    private TextView user_rate;

    private ToggleButton user_role;

    private ToggleButton settings_audio;
    private ToggleButton settings_tips;

    private View driver_part;
    private ToggleButton filter_pet;
    private ToggleButton filter_child;
    private ToggleButton filter_conditioner;

    private ImageView car_photo;
    private TextView car_name;
    private TextView car_number;
    private View car_set_active;
    private View car_active;
    private View car_no_active;

    private View user_goto_change_info;

    public ProfileFragment() { }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated view is kept in rootView because initFields looks up every widget from it.
        rootView =  inflater.inflate(R.layout.fragment_profile, container, false);
        initFields();
        getUser();
        // Values are filled before initEvents attaches the listeners, so the setChecked calls here
        // change the toggles without sending any request.
        initFieldsValues();
        initEvents();
        return rootView;
    }

    @Override
    public void handleActivityResponse(int requestCode, int resultCode, Intent data) {
        // RESULT_OK refreshes the photo, name and rating from the user object taken in getUser,
        // and RESULT_CANCELED rereads the active car from CurrentUser. Any other result code
        // leaves the view as it is.
        if(resultCode == Activity.RESULT_OK){
            initUserInfo();
        }
        if(resultCode == Activity.RESULT_CANCELED){
            showCarInfo();
        }
    }

    private void initFields(){
        user_photo = (ImageView) rootView.findViewById(R.id.user_photo);
        user_name = (TextView) rootView.findViewById(R.id.user_name);
        user_rate = (TextView) rootView.findViewById(R.id.user_rate_val);
        user_goto_change_info = rootView.findViewById(R.id.user_goto_change_info);
        user_role = (ToggleButton) rootView.findViewById(R.id.user_role);
        settings_audio = (ToggleButton) rootView.findViewById(R.id.user_settings_sound);
        settings_tips = (ToggleButton) rootView.findViewById(R.id.user_settings_text);
        driver_part =  rootView.findViewById(R.id.driver_part);
        filter_pet = (ToggleButton) rootView.findViewById(R.id.driver_filter_pet);
        filter_child = (ToggleButton) rootView.findViewById(R.id.driver_filter_child);
        filter_conditioner = (ToggleButton) rootView.findViewById(R.id.driver_filter_conditioner);
        car_photo = (ImageView) rootView.findViewById(R.id.car_photo);
        car_name = (TextView) rootView.findViewById(R.id.car_name);
        car_number = (TextView) rootView.findViewById(R.id.car_number);
        car_set_active = rootView.findViewById(R.id.car_set_active);
        car_no_active = rootView.findViewById(R.id.car_no_active_text);
        car_active = rootView.findViewById(R.id.car_info_block);
    }

    /**
     * The filter map must contain the keys animal, child and conditioner, because initFieldsValues
     * and the filter listeners call methods on each result.
     */
    private void getUser(){
        user = CurrentUser.getUser();
        settings = CurrentUser.getSettings();
        car = CurrentUser.getCar();
        HashMap<String, Filter> filter_drivers =  CurrentUser.getFiltersDrivers();
        filter_drivers_animal = filter_drivers.get("animal");
        filter_drivers_child = filter_drivers.get("child");
        filter_drivers_conditioner = filter_drivers.get("conditioner");
    }

    private void initFieldsValues(){
        initUserInfo();

        // Uses the int overload, where any role above zero counts as driver and shows the driver
        // section.
        setUserRole(user.getRole());

        settings_audio.setChecked(settings.isSounds());
        settings_tips.setChecked(settings.isTips());

        // A filter is on when its selection value is positive: 1 checks the toggle, while 0 or a
        // negative value leaves it off.
        filter_pet.setChecked(filter_drivers_animal.getSelValue()>0);
        filter_child.setChecked(filter_drivers_child.getSelValue()>0);
        filter_conditioner.setChecked(filter_drivers_conditioner.getSelValue()>0);

        showCarInfo();
    }

    private void initUserInfo(){
        setUserImage();
        user_name.setText(user.getFullName());
        user_rate.setText(user.getRateForUser());
    }

    private void initEvents(){
        initUserRoleChangeEvent();
        initSettingsChangeEvents();
        initDriverFiltersChangeEvents();
        initButtonEvents();
    }

    private void initUserRoleChangeEvent(){
        user_role.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // Updates the model and the driver section first, then sends the role with a handler
            // that ignores the response. The setChecked inside setUserRole gets the state the
            // button already has, so this listener is not called again.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                user.setRole(isChecked);
                setUserRole(isChecked);

                new SetRoleRequest(isChecked, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
            }
        });
    }

    private void initDriverFiltersChangeEvents() {
        filter_pet.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // All three filters follow the same pattern: the filter object is updated from the
            // toggle and then sent. The response is ignored, so the local value stays changed
            // whatever the server returns.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_drivers_animal.setSelValue(isChecked);
                new SetFilterRequest(filter_drivers_animal, true, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
            }
        });

        filter_child.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_drivers_child.setSelValue(isChecked);
                new SetFilterRequest(filter_drivers_child, true, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
            }
        });

        filter_conditioner.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                filter_drivers_conditioner.setSelValue(isChecked);
                new SetFilterRequest(filter_drivers_conditioner, true, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
            }
        });
    }

    private void initSettingsChangeEvents() {
        settings_tips.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            // The request carries the setting name, tips or sounds, and the new value; the local
            // setting is updated right after the request starts, without waiting for its response.
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SetSettingsRequest("tips", isChecked, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
                settings.setTips(isChecked);
            }
        });

        settings_audio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                new SetSettingsRequest("sounds", isChecked, new ResponseHandler<SimpleResponse>() {
                    @Override
                    public void handleResponse(SimpleResponse response) {

                    }
                }).execute(getActivity());
                settings.setSounds(isChecked);
            }
        });
    }

    private void initButtonEvents(){
        user_goto_change_info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPersonalData();
            }
        });
        car_set_active.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showCarsList();
            }
        });
    }

    /**
     * A RESULT_CANCELED return from this screen makes showCarInfo reread the active car from
     * CurrentUser.
     */
    private void showCarsList(){
        startActivityForResult(new Intent(getActivity(), CarsListActivity.class), SET_ACTIVE_CAR);
    }

    /**
     * A RESULT_OK return from this screen redraws the name, rating and photo through initUserInfo.
     */
    private void showPersonalData(){
        Intent intent = new Intent(getActivity(), PersonalDataActivity.class);
        intent.putExtra("first", false);
        startActivityForResult(intent, SAVE_PROFILE_INFO);
    }

    /**
     * The role toggle's listener uses the boolean overload and initFieldsValues the int overload;
     * both keep the toggle and the driver section in step.
     */
    private void setUserRole(boolean role){
        user_role.setChecked(role);
        if(role){
            showDriverInfo();
        }else{
            hideDriverInfo();
        }
    }
    private void setUserRole(int role){
        user_role.setChecked(role > 0);
        if(role > 0){
            showDriverInfo();
        }else{
            hideDriverInfo();
        }
    }

    private void showDriverInfo(){
        driver_part.setVisibility(View.VISIBLE);
    }

    /**
     * GONE takes the driver section out of the layout, so it takes no space.
     */
    private void hideDriverInfo(){
        driver_part.setVisibility(View.GONE);
    }

    /**
     * Reads the active car from CurrentUser each time instead of relying on the car field, so it
     * also works as the refresh after the car list closes.
     */
    private void showCarInfo(){
        car = CurrentUser.getCar();
        if(car == null){
            car_no_active.setVisibility(View.VISIBLE);
            car_active.setVisibility(View.GONE);
            // Without a car, the photo, name and number are made INVISIBLE, not GONE, so they keep
            // their space in the layout.
            car_photo.setVisibility(View.INVISIBLE);
            car_name.setVisibility(View.INVISIBLE);
            car_number.setVisibility(View.INVISIBLE);
        }else {
            // Marks the entry of CurrentUser.getCars() found by the active car's id int value as
            // active; if the lookup returns null, the marking is skipped.
            Car curActCar = CurrentUser.getCars().get(car.getId().intValue());
            if(curActCar != null){
                curActCar.setActive(true);
            }
            car_no_active.setVisibility(View.GONE);
            car_active.setVisibility(View.VISIBLE);
            car_photo.setVisibility(View.VISIBLE);
            setCarImage();
            car_name.setVisibility(View.VISIBLE);
            car_name.setText(car.getName());
            car_number.setVisibility(View.VISIBLE);
            car_number.setText(car.getNumber());
        }
    }

    /**
     * Falls back to the bundled big user cover when the user has no photo; otherwise FileHelper
     * fills the image view.
     */
    private void setUserImage(){
        if(user.isPhotoExist()){
            FileHelper.setImage(user, user_photo);
        }else{
            user_photo.setImageResource(R.drawable.cb_user_cover_big);
        }
    }

    /**
     * Only the non-null branch of showCarInfo calls this, and it depends on that because it reads
     * car without a check.
     */
    private void setCarImage(){
        if(car.isPhotoExist()){
            FileHelper.setImage(car, car_photo);
        }else{
            car_photo.setImageResource(R.drawable.cb_car_cover_big);
        }
    }
}
