/*
 * Login screen. It restores the last user, can log in automatically, and sends the user on to the
 * main screen or the personal-data screen. onCreate binds the fields, sets up GCM, loads the user
 * and attaches listeners, in that order. The shared user object carries the credentials from
 * isValid to tryLogin. A successful login replaces user, saves it with autologin on, and stores
 * its id in preferences. Results from the child screens come back through onActivityResult, which
 * also stops location tracking and handles logout. The GCM registration id is cached in private
 * preferences and tied to the app version.
 */
package ru.syrelio.main.ui.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.File;
import java.io.IOException;

import ru.syrelio.main.R;
import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetDbActualVersionRequest;
import ru.syrelio.main.api.requests.LoginRequest;
import ru.syrelio.main.api.responses.GetDbActualVersionResponse;
import ru.syrelio.main.api.responses.LoginResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.PhoneNumberFormat;
import ru.syrelio.main.helpers.PreferencesHelper;
import ru.syrelio.main.helpers.location.AdvancedLocationManager;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.model.User;
import ru.syrelio.main.orm.SyncData;
import ru.syrelio.main.orm.repository.UsersRepository;
import ru.syrelio.main.services.UpdateLocationIntentService;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.user.user.PersonalDataActivity;

public class LoginActivity extends BaseLoginUI {
    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult.
     */
    private static final int ACTIVITY_REGISTER = 1;
    private static final int ACTIVITY_FORGET = 2;
    private static final int ACTIVITY_PERSONAL_DATA = 4;
    public static final int ACTIVITY_MAIN = 1000;
    private EditText password;
    /**
     * Preference keys for the last synced database version and the id of the last logged-in user.
     */
    private static final String LAST_DB_SYNC = "last_db";
    private static final String LAST_USER_ID = "last_user_id";

    private UsersRepository users;
    /**
     * Holds the credentials being sent and, after a login, the server's user. loadUser guarantees
     * it is non-null.
     */
    private User user;

    //
    // CloudMessaging
    //
    private static final String TAG = "LoginActivity";
    private static final String PROPERTY_REG_ID = "registration_id";
    private static final String PROPERTY_APP_VERSION = "appVersion";
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * Sender id passed to gcm.register.
     */
    private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";
    private GoogleCloudMessaging gcm;
    /**
     * Registration id sent with every login request. It stays null if Play Services is
     * unavailable. It is empty until background registration finishes.
     */
    private String regId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        hideBar();
        setContentView(R.layout.activity_login);

        // The fields must be bound before loadUser writes into them. initGCM runs first so a
        // cached registration id is already in regId if autologin fires.
        initFields();
        initGCM();
        loadUser();
        initEvents();
    }

    @Override
    void initFields(){
        super.initFields();
        password = (EditText)findViewById(R.id.password);

        //when Enter pressed
        password.setOnEditorActionListener((v, actionId, event) -> {
            hideKeyboard();
            tryLogin();
            return false;
        });
    }

    private void initEvents() {
        initLogin();
        initForget();
        initRegister();
    }

    private void loadUser(){
        users = new UsersRepository(this);
        // A missing preference gives id 0. A failed or empty lookup falls back to a blank User, so
        // later code never meets a null user.
        Integer user_id = PreferencesHelper.getPrefs(this).getInt(LAST_USER_ID, 0);
        try {
            user = users.getById(user_id);
        }catch (Exception e){
            user = null;
        }finally {
            if (user==null){
                user = new User();
            }
        }

        if (user.isValid()){
            phone.setText(user.getPhone());
        }
        // Autologin puts the stored activation code into the password field and logs in at once,
        // without a button press.
        if (user.isAutologin()){
            password.setText(user.getActivation_code());
            tryLogin();
        }
    }

    private void tryLogin(){
        try {
            // isValid copies the on-screen phone and password into user, so the request sends what
            // is typed rather than stale stored values.
            if (isValid()) {
                new LoginRequest(user.getPhone(),
                                user.getActivation_code(),
                                regId,
                                new ResponseHandler<LoginResponse>() {
                    @Override
                    public void handleResponse(LoginResponse response) {
                        if (response != null && response.isOk()) {
                            //we have user instance
                            String phone_number = user.getPhone();
                            String activation_code = user.getActivation_code();
                            user = response.getUser();
                            user.setAutologin(true);
                            user.setPhone(phone_number);
                            user.setActivation_code(activation_code);
                            users.update_or_create(user);
                            // Saved so that loadUser restores this user on the next launch.
                            PreferencesHelper.setPref(LAST_USER_ID, user.getId().intValue());
                            //setCurrentUser
                            CurrentUser.setFieldsFromResponse(response);
                            //next step
                            if (user.isActive()){
                                showMain();
                            }else{
                                showPersonalData();
                            }
                        } else if (response != null && response.error == 10) {
                            Messages.showAlert("Проверьте правильность ввода телефона/пароля!", LoginActivity.this);
                        } else {
                            Messages.showAlert(getResources().getString(R.string.cb_error_noconnect), LoginActivity.this);
                        }
                    }
                }).execute(this);
            } else {
                shakeAnimate(phone);
            }
        } catch (Exception e) {
            // Failures here, including from building the request, are only printed. The user sees
            // nothing.
            e.printStackTrace();
        }
    }

    //
    // Google Services
    // ************************************************************************************
    //
    private boolean checkPlayServices() {
        // A recoverable problem shows the Play Services resolution dialog. An unrecoverable one
        // closes this screen. In both cases it returns false and GCM setup is skipped.
        int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                GooglePlayServicesUtil.getErrorDialog(resultCode, this,
                        PLAY_SERVICES_RESOLUTION_REQUEST).show();
            } else {
                Log.i(TAG, "This device is not supported.");
                finish();
            }
            return false;
        }
        return true;
    }

    //
    // Button Click listeners
    // ***********************************************************************************
    //
    private void initLogin(){
        findViewById(R.id.login_btn).setOnClickListener(v -> {
            hideKeyboard();
            // The check here only guards the call. tryLogin checks again, and that second check is
            // the one that writes the credentials into user.
            if (isValid()){
                tryLogin();
            }
        });
    }

    /**
     * Checks the phone first, then the password. Only the first field that fails is shaken. The
     * password needs at least 4 characters, so "123" fails and "1234" passes. user is updated only
     * when both checks pass.
     */
    private boolean isValid(){
        boolean res = false;
        String username = getPhoneNumber();
        String password = this.password.getText().toString();
        if (!PhoneNumberFormat.isValid(username)){
            shakeAnimate(phone);
        }else if (password.length() < 4 ){
            shakeAnimate(this.password);
        }else{
            user.setPhone(username);
            user.setActivation_code(password);
            res = true;
        }
        return res;
    }

    private void initForget(){
        findViewById(R.id.buttonForget).setOnClickListener(v -> {
            showForgotPassword();
        });
    }

    private void initRegister(){
        findViewById(R.id.buttonRegister).setOnClickListener(v -> {
            showRegister();
        });
    }

    //
    //Go to another activity
    //
    private void showForgotPassword(){
        try {
            Intent intent = new Intent(this, ForgotPasswordActivity.class);
            // Sends the raw formatted text. The target's initFields puts it back into its own
            // phone field.
            intent.putExtra("phone", phone.getText().toString() );
            startActivityForResult(intent, ACTIVITY_FORGET);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showRegister(){
        try {
            Intent intent = new Intent(this, RegisterActivity.class);
            intent.putExtra("phone",phone.getText().toString() );
            startActivityForResult(intent, ACTIVITY_REGISTER);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showMain(){
        try {
            // Sets the global current user before MainActivity starts. Location tracking started
            // here is stopped when main returns a result.
            CurrentUser.setUser(user);
            initLocationService();
            startActivityForResult(new Intent(this, MainActivity.class), ACTIVITY_MAIN);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    private void showPersonalData(){
        try {
            CurrentUser.setUser(user);
            Intent intent = new Intent(this, PersonalDataActivity.class);
            // The "first" extra is set to true when personal data is opened from login.
            intent.putExtra("first",true);
            startActivityForResult(intent, ACTIVITY_PERSONAL_DATA);
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }

    //
    //Handle result from another activity
    //
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every returning child screen clears the password, whatever the request code.
        password.setText("");
        switch (requestCode){
            case ACTIVITY_REGISTER: {
                // Cancelling empties the phone, but returned data then overwrites it. The returned
                // "id" goes into user and is 0 if the extra is absent.
                if (resultCode==RESULT_CANCELED){ phone.setText(""); }
                if (data!=null){
                    phone.setText( data.getStringExtra("phone") );
                    user.setId( data.getIntExtra("id",0) );
                }
                break;
            }
            case ACTIVITY_FORGET: {
                // Recovery sends back result code 1 with the phone. A back-out leaves
                // RESULT_CANCELED and normally no data, so the field ends empty.
                if (resultCode==RESULT_CANCELED){ phone.setText(""); }
                if (data!=null){
                    phone.setText( data.getStringExtra("phone") );
                }
                break;
            }
            case ACTIVITY_PERSONAL_DATA:{
                if (resultCode == RESULT_OK){
                    showMain();
                }
                break;
            }
            case ACTIVITY_MAIN:{
                stopLocationService();
                // Result 200 from main means logout. It empties the phone, saves autologin as off
                // so the next launch waits for input, and removes all cookies from HttpHelper's
                // cookie manager.
                if (resultCode == 200){ //logout
                    phone.setText("");
                    user.setAutologin(false);
                    users.update(user);
                    HttpHelper.msCookieManager.getCookieStore().removeAll();
                }
                break;
            }
        }
    }

    private void sync_db(){
            new GetDbActualVersionRequest(new ResponseHandler<GetDbActualVersionResponse>() {
                @Override
                public void handleResponse(GetDbActualVersionResponse response) {

                    // Runs on a new thread because it may download a file and migrate the
                    // database. Filter.sync runs even when the response is not OK.
                    new Thread(() -> {
                        if (response.isOk()) {
                            sync(response);
                        }
                        Filter.sync();
                    }).start();
                }

                private void sync(GetDbActualVersionResponse response) {
                    String version = response.getVersion();
                    String last_db_sync_version = PreferencesHelper
                            .getPrefs(LoginActivity.this)
                            .getString(LAST_DB_SYNC, "");

                    // Nothing happens when the stored version equals the server version. The first
                    // run reads "", so any server version starts a sync.
                    if (!last_db_sync_version.equals(version)) {
                        // The local name is "<version>.db". When it is absent, it is downloaded
                        // from "<HOST>files/db/<version>.sqlite". With an SD card, the card root
                        // prefix is stripped from the target path first.
                        String title = version + ".db";
                        File localFile = new File(FileHelper.getInstance().DB_FILES + title);
                        if (!localFile.exists()) {
                            String url = HttpHelper.HOST + "files/db/" + version + ".sqlite";
                            String path = FileHelper.getInstance().DB_FILES;
                            if (FileHelper.getInstance().hasSDCard) {
                                path = path.replaceFirst(FileHelper.getInstance().SD_CARD_ROOT, "");
                            }
                            FileHelper.getInstance().downloadFile(LoginActivity.this,
                                    url,
                                    title,
                                    path);
                        }

                        try {
                            new SyncData(LoginActivity.this, title).migrate(LoginActivity.this);

                            if (!last_db_sync_version.isEmpty() && !last_db_sync_version.equals(version)) {
                                localFile.delete();
                            }
                            // The version is recorded only if migration does not throw, so a
                            // failed migration is retried on the next sync.
                            PreferencesHelper.setPref(LAST_DB_SYNC, version);
                        } catch (Exception ignored) {
                        }
                    }
                }
            }).execute(LoginActivity.this);
    }

    // Location
    private void initLocationService(){
        // init must come before startLocationService, which uses getInstance.
        AdvancedLocationManager.init(this);
        startLocationService();
    }

    /**
     * Any exception is swallowed. onDestroy and the main-screen result can both call this whether
     * or not tracking was started.
     */
    private void stopLocationService(){
        try {
            AdvancedLocationManager.getInstance().stop();
            stopService(new Intent(this, UpdateLocationIntentService.class));
        }catch (Exception ig){}
    }

    private void startLocationService(){
        AdvancedLocationManager.getInstance().start();
        startService(new Intent(this, UpdateLocationIntentService.class));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopLocationService();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Utils
    @Override
    public int getScreenId(){ return Screen.AUTH;}


    /**
     * Runs only when Play Services is available. A cached id for the current app version is
     * reused. Otherwise registration runs in the background and regId stays empty until it
     * finishes, so an immediate autologin sends an empty id.
     */
    private void initGCM() {
        if (checkPlayServices()) {
            gcm = GoogleCloudMessaging.getInstance(this);
            regId = getRegistrationId(getApplicationContext());
            if (regId.isEmpty()) {
                registerInBackground();
            }
        }
    }

    /**
     * Gets the current registration ID for application on GCM service, if there is one.
     * <p>
     * If result is empty, the app needs to register.
     *
     * @return registration ID, or empty string if there is no existing
     *         registration ID.
     */
    private String getRegistrationId(Context context) {
        final SharedPreferences prefs = getGCMPreferences();
        String registrationId = prefs.getString(PROPERTY_REG_ID, "");
        if (registrationId.isEmpty()) {
            Log.i(TAG, "Registration not found.");
            return "";
        }
        // Check if app was updated; if so, it must clear the registration ID
        // since the existing regID is not guaranteed to work with the new
        // app version.
        int registeredVersion = prefs.getInt(PROPERTY_APP_VERSION, Integer.MIN_VALUE);
        // For example, an id stored at versionCode 5 is ignored once the installed versionCode is
        // 6.
        int currentVersion = getAppVersion(context);
        if (registeredVersion != currentVersion) {
            Log.i(TAG, "App version changed.");
            return "";
        }
        return registrationId;
    }

    /**
     * Reads this package's versionCode. NameNotFoundException is rethrown unchecked.
     */
    private static int getAppVersion(Context context) {
        try {
            PackageInfo packageInfo = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), 0);
            return packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // should never happen
            throw new RuntimeException("Could not get package name: " + e);
        }
    }

    private void registerInBackground() {
        new AsyncTask<Void,Void,String>() {
            @Override
            protected String doInBackground(Void... params) {
                String msg;
                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(getApplicationContext());
                    }
                    // register blocks on the network, so it runs in doInBackground. On success the
                    // new id goes into regId and is stored with the app version. On IOException
                    // nothing is stored, regId keeps its old value, and the message is dropped by
                    // the empty onPostExecute.
                    regId = gcm.register(SENDER_ID);
                    msg = "Device registered, registration ID=" + regId;

                    storeRegistrationId(getApplicationContext(), regId);
                } catch (IOException ex) {
                    msg = "Error :" + ex.getMessage();
                }
                return msg;
            }

            @Override
            protected void onPostExecute(String msg) {
            }
        }.execute(null, null, null);
    }

    private void storeRegistrationId(Context context, String regId) {
        final SharedPreferences prefs = getGCMPreferences();
        int appVersion = getAppVersion(context);
        Log.i(TAG, "Saving regId on app version " + appVersion);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString(PROPERTY_REG_ID, regId);
        editor.putInt(PROPERTY_APP_VERSION, appVersion);
        // commit writes synchronously, which is acceptable because the caller already runs on a
        // background thread.
        editor.commit();
    }

    private SharedPreferences getGCMPreferences() {
        // A private preferences file named after this class, separate from the file used through
        // PreferencesHelper.
        return getSharedPreferences(LoginActivity.class.getSimpleName(), Context.MODE_PRIVATE);
    }

}
