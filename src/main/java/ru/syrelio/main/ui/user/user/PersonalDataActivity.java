/*
 * Lets the current user enter a first and last name and optionally take or pick a photo, then
 * sends them to the server. onCreate reads the "first" extra, loads the current user and clears
 * its temp photo, then picks a layout by whether the user is active before filling the fields and
 * wiring the buttons. A camera or gallery result is written to the user's temp photo path in
 * onActivityResult and previewed. On submit, the names are checked, saved to the local repository
 * and sent with the temp file when one exists. Only an OK response applies the new photo, sets
 * RESULT_OK and closes the screen.
 */
package ru.syrelio.main.ui.user.user;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.io.File;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetPersonalRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.User;
import ru.syrelio.main.orm.repository.UsersRepository;
import ru.syrelio.main.ui.BaseUIActivity;

public class PersonalDataActivity extends BaseUIActivity {

    /**
     * Taken from the "first" intent extra in onCreate; it only chooses which screen id getScreenId
     * reports.
     */
    private boolean first;
    private UsersRepository users;
    private EditText first_name, last_name;
    private User user;

    private final static int CAMERA_PIC_REQUEST = 0;
    private final static int GALLERY_PIC_REQUEST = 1;
    private ImageView user_photo;

    @Override
    public int getScreenId() {
        return first ? Screen.FIRST_INPUT_DATA : Screen.PERSONAL_DATA;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        first = getIntent().getBooleanExtra("first", false);

        // Must come before the layout choice and initFields, since both read the user loaded here.
        initUser();

        // Active users get the normal layout with a back button; inactive ones get the first-time
        // layout with no way back.
        if(user.isActive()) {
            setContentView(R.layout.activity_personal_data);
            initBackButton();
        } else {
            setContentView(R.layout.activity_first_personal_data);
            hideBackButton();
        }

        setHeader(R.string.cb_top_personal_data);

        // Fields are looked up before initEvents, which attaches listeners to first_name and
        // last_name.
        initFields();
        initEvents();
    }

    void initFields(){
        user_photo = (ImageView) findViewById(R.id.user_photo);
        first_name = (EditText) findViewById(R.id.first_name);
        last_name = (EditText) findViewById(R.id.last_name);
        if(!isCameraExist())
            findViewById(R.id.camera_btn).setVisibility(View.GONE);

        if (user.isPhotoExist()){
            FileHelper.setImage(user, user_photo);
        }

        first_name.setText(user.getFirst_name());
        last_name.setText(user.getLast_name());
    }

    private void initEvents(){
        initCameraButton();
        initGalleryButton();
        initStartButton();

        first_name.setOnEditorActionListener(hide_keyboard_listener);
        last_name.setOnEditorActionListener(hide_keyboard_listener);
    }

    private void initCameraButton(){
        findViewById(R.id.camera_btn).setOnClickListener(v -> saveCameraPhoto(CAMERA_PIC_REQUEST));
    }

    private void initGalleryButton(){
        findViewById(R.id.gallery_btn).setOnClickListener(v -> getGalleryPhoto(GALLERY_PIC_REQUEST));
    }
    private void initStartButton(){
        findViewById(R.id.start_btn).setOnClickListener(v -> checkFormSubmit());
    }

    private void checkFormSubmit(){
        String fname = first_name.getText().toString();
        String lname = last_name.getText().toString();

        // Passes the temp photo file only if one exists; otherwise null goes to the request.
        if (isValid(fname, lname))
            setPersonalData(fname, lname, user.isTempPhotoExist() ? new File(user.getTempPhoto()) : null);
    }

    private void setPersonalData(String fname, String lname, File f){
        new SetPersonalRequest(fname, lname, f, new ResponseHandler<SimpleResponse>() {
            @Override
            public void handleResponse(SimpleResponse response) {
                // A response that is not OK leaves the screen open and the temp photo unapplied.
                if(response.isOk()){
                    FileHelper.getInstance().applyNewPhoto(user);
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }).execute(this);
    }

    private boolean isValid(String first_name, String last_name){
        // Both fields are checked before returning, so when both are empty, both shake in one
        // pass.
        boolean flag = false;

        if(first_name.isEmpty()){
            shakeAnimate(this.first_name);
            flag = true;
        }

        if(last_name.isEmpty()){
            shakeAnimate(this.last_name);
            flag = true;
        }

        if(flag){
            return false;
        } else {
            // The names reach the local repository before the request is sent, so they stay stored
            // even if the server call fails.
            user.setFirst_name(first_name);
            user.setLast_name(last_name);
            // The photo flag is reset from whether a photo file currently exists.
            user.setPhoto(user.isPhotoExist());
            users.update(user);
            return true;
        }
    }

    private void initUser(){
        user = CurrentUser.getUser();
        // Removing any leftover temp photo keeps an earlier, unsubmitted pick from being uploaded.
        user.deleteTempFile();
        users = new UsersRepository(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode){
            case CAMERA_PIC_REQUEST:
                if(resultCode == RESULT_OK){
                    try {
                        // The camera result's "data" extra bitmap is written to the temp path; if
                        // this throws, the break skips saving and preview.
                        FileHelper.getInstance().saveBitmap((Bitmap) data.getExtras().get("data"), user.getTempPhoto());
                    } catch (Exception e) {
                        e.printStackTrace();
                        break;
                    }
                    saveFile(user);
                    FileHelper.setTempImage(user, user_photo);
                }
                break;
            case GALLERY_PIC_REQUEST:
                if(resultCode == RESULT_OK){
                    // A gallery pick goes through the Intent overload of saveFile before the temp
                    // image is shown.
                    saveFile(data, user);
                    FileHelper.setTempImage(user, user_photo);
                }
                break;
        }
    }
}
