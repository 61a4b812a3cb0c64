/*
 * Edits or creates a car: the car arrives as the "car" extra (or a new Car when absent), and its
 * model, colour, number and photo are shown. Model and colour are picked in child activities, and
 * a photo comes from the camera or the gallery; all results return through onActivityResult, keyed
 * by the request codes. Picks are held in the choose fields and copied into the car only when
 * isValid finds every field filled. Saving sends SetCarRequest with the new photo if one exists,
 * otherwise the stored one. On success the car is handed back to the caller as the "car" extra
 * with RESULT_OK.
 */
package ru.syrelio.main.ui.user.cars;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.io.File;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetCarRequest;
import ru.syrelio.main.api.responses.SetCarResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.car.Brand;
import ru.syrelio.main.model.car.Color;
import ru.syrelio.main.model.car.Model;
import ru.syrelio.main.ui.BaseUIActivity;
import ru.syrelio.main.ui.extend.CustomImageView;

/**
 * Пользователь. Создание нового авто
 */
public class CarActivity extends BaseUIActivity {

    /**
     * Request codes that onActivityResult uses to tell the four child results apart.
     */
    private static final int CAMERA_PIC_REQUEST = 3;
    private static final int GALLERY_PIC_REQUEST = 4;
    private static final int GET_BRAND = 0;
    private static final int GET_COLOR = 2;

    private Car car;

    private Brand chooseBrand;
    private Model chooseModel;
    private Color chooseColor;

    private EditText number;

    private TextView model_name;
    private TextView color_name;

    private CustomImageView car_photo;

    @Override
    public int getScreenId() {
        // A null or 0 id counts as adding here, while onCreate picks the header by a null check
        // alone.
        return (car.getId() == null || car.getId() == 0) ? Screen.CAR_ADD : Screen.CAR_EDIT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_car);
        setHeader(R.string.cb_top_cars);
        Intent data = getIntent();
        // If there are no extras, getSerializable throws and the catch makes a new Car; if the
        // extra is missing it yields null and finally makes one. Either way car is never null
        // afterwards, and the Car made inside the if is always overwritten.
        try {
            Bundle param = data.getExtras();
            if(param != null) {
                car = new Car();
            }
            //noinspection ConstantConditions
            car = (Car)param.getSerializable("car");
        } catch (Exception e) {
            car = new Car();
        } finally {
            if(car == null) {
                car = new Car();
            }
        }
        car.deleteTempFile();
        if(car.getId() != null) {
            setHeader(R.string.cb_top_car_edit);
        } else {
            setHeader(R.string.cb_top_car_add);
        }
        // Working copies, so picks change the car only after isValid passes.
        chooseBrand = car.getBrand();
        chooseModel = car.getModel();
        chooseColor = car.getColor();

        initBackButton();
        // initFields must come first, since initValues and initEvents use the views it looks up.
        initFields();
        initValues();
        initEvents();
    }

    private void initValues() {
        if(car.getBrand() != null && car.getModel() != null) {
            model_name.setText(car.getName());
        } else {
            model_name.setText(R.string.cb_car_empty_model);
        }
        if(car.getColor() == null) {
            color_name.setText(R.string.cb_car_empty_color);
        } else {
            color_name.setText(car.getColor().getName());
        }
        number.setText(car.getNumber());
        if(car.isPhotoExist()) {
            FileHelper.setImage(car, car_photo);
        }
    }

    private void initFields() {
        model_name = (TextView)findViewById(R.id.carModel);
        color_name = (TextView)findViewById(R.id.carColor);
        number = (EditText)findViewById(R.id.car_number);
        car_photo = (CustomImageView)findViewById(R.id.car_photo);

        // Without a camera only the gallery button stays usable.
        if(!isCameraExist()) {
            findViewById(R.id.camera_btn).setVisibility(View.GONE);
        }
    }

    private void initEvents() {
        findViewById(R.id.change_model).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarActivity.this, ModelActivity.class);
                // Current ids go to the picker; its chosen model comes back under GET_BRAND.
                intent.putExtra("brand_id", car.getBrand_id());
                intent.putExtra("model_id", car.getModel_id());
                startActivityForResult(intent, GET_BRAND);
            }
        });

        findViewById(R.id.change_color).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CarActivity.this, ColorActivity.class);
                intent.putExtra("color_id", car.getColor_id());
                startActivityForResult(intent, GET_COLOR);
            }
        });

        findViewById(R.id.camera_btn).setOnClickListener(v -> saveCameraPhoto(CAMERA_PIC_REQUEST));

        findViewById(R.id.gallery_btn).setOnClickListener(v -> getGalleryPhoto(GALLERY_PIC_REQUEST));


        findViewById(R.id.save_btn).setOnClickListener(v -> sendFormData());

        number.setOnEditorActionListener(hide_keyboard_listener);
    }

    private void sendFormData() {
        if(isValid()) {
            File file = null;
            // A photo picked on this screen wins over the stored one; with neither, file stays
            // null.
            if(car.isTempPhotoExist()) {
                file = new File(car.getTempPhoto());
            } else {
                if(car.isPhotoExist()) {
                    file = new File(car.getPhoto());
                }
            }
            // A user with no cars gets this one marked active.
            if(CurrentUser.getCars().size() == 0) {
                car.setActive(true);
            }
            setCarRequest(file);
        }
    }

    private void setCarRequest(File file) {
        new SetCarRequest(car, file, new ResponseHandler<SetCarResponse>() {
            @Override
            public void handleResponse(SetCarResponse response) {
                if(response.isOk()) {
                    // For a new car the id is set before getPhoto is read, so the target path is
                    // taken with the new id. A failed copy is only printed, and the car is still
                    // returned.
                    if (car.getId() == null) {
                        if(car.isTempPhotoExist()) {
                            File from = new File(car.getTempPhoto());
                            car.setId(response.getCar_id());
                            File to = new File(car.getPhoto());
                            car.setPhoto(true);
                            try {
                                FileHelper.getInstance().copy(from, to);
                                from.delete();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            car.setId(response.getCar_id());
                        }
                    } else {
                        // Existing cars hand the photo step to applyNewPhoto.
                        FileHelper.getInstance().applyNewPhoto(car);
                    }
                    Intent data = new Intent();
                    Bundle res = new Bundle();
                    res.putSerializable("car", car);
                    data.putExtras(res);
                    setResult(RESULT_OK, data);
                    finish();
                }
            }
        }).execute(this);
    }

    /**
     * Every field is checked rather than stopping at the first gap, so each empty field shakes at
     * once. A missing brand and a missing model both shake model_name.
     */
    private boolean isValid() {
        boolean valid = true;
        if(chooseBrand == null) {
            valid = false;
            shakeAnimate(model_name);
        }
        if(chooseModel == null) {
            valid = false;
            shakeAnimate(model_name);
        }
        if(chooseColor == null) {
            valid = false;
            shakeAnimate(color_name);
        }
        String car_number = number.getText().toString();
        if(car_number.isEmpty()) {
            valid = false;
            shakeAnimate(number);
        }
        if(valid) {
            car.setBrand(chooseBrand);
            car.setModel(chooseModel);
            car.setColor(chooseColor);
            car.setNumber(car_number);
        }
        return valid;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode) {
            case GET_BRAND:
                if(resultCode == RESULT_OK){
                    Bundle res = data.getExtras();
                    if(res != null) {
                        chooseModel = (Model)res.getSerializable("model");
                        // The brand is taken from the chosen model, not returned on its own.
                        chooseBrand = chooseModel.getBrand();
                        model_name.setText(chooseModel.getFullName());
                    }
                }
                break;
            case GET_COLOR:
                if(resultCode == RESULT_OK){
                    Bundle res = data.getExtras();
                    if(res != null) {
                        chooseColor = (Color)res.getSerializable("color");
                        color_name.setText(chooseColor.getName());
                    }
                }
                break;
            case CAMERA_PIC_REQUEST:
                if (resultCode == RESULT_OK) {
                    try {
                        // The camera result's "data" extra is saved to the temp path; if that
                        // throws, the break skips saveFile and setImage.
                        FileHelper.getInstance().saveBitmap((Bitmap) data.getExtras().get("data"), car.getTempPhoto());
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    saveFile(car);
                    setImage();
                }
                break;
            case GALLERY_PIC_REQUEST:
                if (resultCode == RESULT_OK) {
                    // Gallery results go to saveFile with the returned intent before the preview
                    // refresh.
                    saveFile(data, car);
                    setImage();
                }
                break;
        }
    }

    private void setImage() {
        // Shows the newly picked photo if there is one, otherwise the default cover, even when the
        // car has a stored photo.
        if(car.isTempPhotoExist()) {
            FileHelper.setTempImage(car, car_photo);
        }
        else {
            car_photo.setImageResource(R.drawable.cb_car_cover_big);
        }
    }
}
