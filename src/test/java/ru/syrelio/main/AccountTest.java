package ru.syrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.ListFragment;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.CacheRequest;
import java.net.CacheResponse;
import java.net.ResponseCache;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.Backend;
import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.User;
import ru.syrelio.main.orm.repository.FiltersRepository;
import ru.syrelio.main.orm.repository.UsersRepository;
import ru.syrelio.main.services.UpdateLocationIntentService;
import ru.syrelio.main.ui.login.ForgotPasswordActivity;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.login.RegisterActivity;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.sliding.ProfileActivity;
import ru.syrelio.main.ui.user.user.PersonalDataActivity;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private static final String PHONE = "79991234567", SHOWN = "+7 (999) 123-45-67",
            LOCATION = UpdateLocationIntentService.class.getName();
    private final Application app = RuntimeEnvironment.getApplication();
    private final List<URI> gets = new CopyOnWriteArrayList<>();
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        ResponseCache.setDefault(new ResponseCache() { // sees each GET the app's HttpURLConnection makes
            public CacheResponse get(URI uri, String method, Map<String, List<String>> headers) {
                gets.add(uri);
                return null;
            }

            public CacheRequest put(URI uri, URLConnection connection) {
                return null;
            }
        });
    }

    @After
    public void tearDown() {
        ResponseCache.setDefault(null);
        Host.stop();
    }

    @Test
    public void registerSendsThePhoneAndHandsItBackToLogin() throws Exception {
        LoginActivity login = Host.login();
        Host.click(login, R.id.buttonRegister);
        RegisterActivity register = Host.next(login, RegisterActivity.class);
        Host.type(register, R.id.username, PHONE);
        Host.click(register, R.id.register_btn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Успешная регистрация", shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertTrue(register.isFinishing());
        assertEquals(user(PHONE).getInt("uid"), shadowOf(register).getResultIntent().getIntExtra("id", 0));
        Host.back(login, register);
        assertEquals(SHOWN, Host.text(login, R.id.username));
    }

    @Test
    public void registerSendsNothingForABadPhoneAndNoSuccessForATakenOne() throws Exception {
        Host.account(PHONE, 0);
        LoginActivity login = Host.login();
        Host.click(login, R.id.buttonRegister);
        RegisterActivity register = Host.next(login, RegisterActivity.class);
        Host.type(register, R.id.username, "7999123");
        Host.click(register, R.id.register_btn);
        assertTrue(sent("registration").isEmpty());
        Host.type(register, R.id.username, PHONE);
        Host.click(register, R.id.register_btn);
        assertEquals(1, sent("registration").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.click(register, R.id.back);
        Host.back(login, register);
        assertEquals("", Host.text(login, R.id.username));
    }

    @Test
    public void forgetSendsANewCodeForAKnownPhoneOnly() throws Exception {
        Host.account(PHONE, 0);
        LoginActivity login = Host.login();
        Host.type(login, R.id.username, "79990000000");
        Host.click(login, R.id.buttonForget);
        ForgotPasswordActivity forget = Host.next(login, ForgotPasswordActivity.class);
        Host.click(forget, R.id.forget_btn);
        assertEquals(1, sent("forget").size());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        Host.type(forget, R.id.username, PHONE);
        Host.click(forget, R.id.forget_btn);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Восстановление пароля", shadowOf(alert).getTitle());
        alert.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        Host.back(login, forget);
        assertEquals(SHOWN, Host.text(login, R.id.username));
        Host.signIn(login, PHONE, backend.code(PHONE));
        assertStarted(login, MainActivity.class);
    }

    @Test
    public void loginKeepsTheUserWithItsDataAndNextStartLogsInByItself() throws Exception {
        String code = Host.account(PHONE, 1), passenger = "79990000002";
        Host.account(passenger, 0);
        backend.credit(PHONE, 100);
        backend.call(PHONE, "set_car", "brand_id", 1, "model_id", 2, "color_id", 3, "number", "А123ВС", "active", 1);
        backend.call(PHONE, "save_place", "name", "Дом", "city", "Москва", "street", "Арбат", "house", "10", "lat", 55.751, "lng", 37.5958);
        backend.call(PHONE, "set_settings", "name", "sounds", "value", 1);
        backend.call(PHONE, "set_filter", "type", "drivers", "fid", 2, "value", 1);
        JSONObject order = backend.call(passenger, "set_order", "from_city", "Москва", "from_street", "Арбат", "from_house", "1",
                "from_lat", 55.7522, "from_lng", 37.599, "to_city", "Москва", "to_street", "Тверская улица", "to_house", "1",
                "to_lat", 55.7572, "to_lng", 37.6138, "price", 300, "time_offset", 0);
        backend.call(PHONE, "take_order", "order_id", order.getJSONObject("data").getJSONObject("order").getInt("order_id"));
        backend.call(passenger, "cancel_order");

        LoginActivity login = Host.login();
        Host.signIn(login, PHONE, code);
        assertStarted(login, MainActivity.class);
        assertEquals(LOCATION, shadowOf(app).getNextStartedService().getComponent().getClassName());
        int uid = user(PHONE).getInt("uid");
        User stored = new UsersRepository(login).getById(uid);
        assertTrue(stored.isAutologin());
        assertEquals(code, stored.getActivation_code());
        assertEquals("А123ВС", CurrentUser.getCar().getNumber());
        assertEquals(1, CurrentUser.getPlaces().size());
        assertEquals(1, CurrentUser.getHistory().size());
        assertEquals(1, CurrentUser.getFiltersDrivers().get("animal").getSelValue());
        assertEquals(5, new FiltersRepository(login).getAll().size());
        assertTrue(CurrentUser.getSettings().isSounds());
        assertEquals("60", CurrentUser.getConstants().get("interval_first"));
        assertEquals(2, CurrentUser.getAirports().size());
        assertEquals(3, CurrentUser.getRailways().size());
        String regId = app.getSharedPreferences("LoginActivity", 0).getString("registration_id", "");
        assertTrue(regId.startsWith("regid-"));
        assertEquals(regId, lastRegId());

        CurrentUser.setUser(new User());
        gets.clear();
        LoginActivity again = Host.build(LoginActivity.class, null);
        Host.idle();
        assertStarted(again, MainActivity.class);
        assertEquals(uid, CurrentUser.getUser().getId().intValue());
        assertEquals(regId, lastRegId());
    }

    @Test
    public void loginRefusesAWrongCodeAndSendsNothingForAShortCodeOrBadPhone() throws Exception {
        String code = Host.account(PHONE, 0);
        LoginActivity login = Host.login();
        Host.signIn(login, "7999123456", code);
        Host.signIn(login, PHONE, code.substring(1));
        assertTrue(sent("auth").isEmpty());
        Host.signIn(login, PHONE, code.equals("0000") ? "1111" : "0000");
        assertEquals(1, sent("auth").size());
        assertEquals("Проверьте правильность ввода телефона/пароля!",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void firstPersonalDataRefusesEmptyNamesThenSendsNamesAndCameraPhotoAndOpensMain() throws Exception {
        backend.call(null, "registration", "phone", PHONE);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        LoginActivity login = Host.login();
        Host.signIn(login, PHONE, backend.code(PHONE));
        PersonalDataActivity personal = Host.next(login, PersonalDataActivity.class);
        personal.findViewById(R.id.start_btn).performClick(); // shakes; the animation ends when the looper runs
        assertNotNull(personal.findViewById(R.id.first_name).getAnimation());
        Host.idle();
        assertFalse(personal.isFinishing());
        assertEquals(0, user(PHONE).getInt("active"));

        Host.type(personal, R.id.first_name, "Иван");
        Host.type(personal, R.id.last_name, "Петров");
        Host.click(personal, R.id.camera_btn);
        Intent camera = shadowOf(personal).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(personal).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888)));
        Host.click(personal, R.id.start_btn);
        assertSaved(personal, "Иван");
        Host.back(login, personal);
        assertStarted(login, MainActivity.class);
    }

    @Test
    public void personalDataFromTheProfileSendsTheGalleryPhoto() throws Exception {
        LoginActivity login = Host.login();
        Host.signIn(login, PHONE, Host.account(PHONE, 0));
        MainActivity main = Host.next(login, MainActivity.class);
        menu(main, 1);
        Host.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        ProfileActivity profile = Host.next(main, ProfileActivity.class);
        Host.click(profile, R.id.user_goto_change_info);
        PersonalDataActivity personal = Host.next(profile, PersonalDataActivity.class);
        assertEquals("Иван", Host.text(personal, R.id.first_name));
        Host.type(personal, R.id.first_name, "Пётр");

        ContentValues image = new ContentValues(); // a picture in the gallery (Robolectric's media provider)
        image.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.jpg");
        Uri picked = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, image);
        Cursor row = app.getContentResolver().query(picked, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        row.moveToFirst();
        File file = new File(row.getString(0));
        row.close();
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Host.click(personal, R.id.gallery_btn);
        shadowOf(personal).receiveResult(shadowOf(personal).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(picked));
        Host.click(personal, R.id.start_btn);
        assertSaved(personal, "Пётр");
        Host.back(profile, personal);
        assertEquals("Петров Пётр", Host.text(profile, R.id.user_name));
    }

    @Test
    public void exitFromTheMenuLogsOut() throws Exception {
        LoginActivity login = Host.login();
        Host.signIn(login, PHONE, Host.account(PHONE, 0));
        MainActivity main = Host.next(login, MainActivity.class);
        int uid = CurrentUser.getUser().getId();
        assertFalse(HttpHelper.msCookieManager.getCookieStore().getCookies().isEmpty());
        menu(main, 5);
        assertTrue(main.isFinishing());
        assertEquals(200, shadowOf(main).getResultCode());
        Host.back(login, main);
        assertEquals("", Host.text(login, R.id.username));
        assertFalse(new UsersRepository(login).getById(uid).isAutologin());
        assertTrue(HttpHelper.msCookieManager.getCookieStore().getCookies().isEmpty());
        assertEquals(LOCATION, shadowOf(app).getNextStoppedService().getComponent().getClassName());
        LoginActivity again = Host.build(LoginActivity.class, null);
        Host.idle();
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    // the server's view of the account
    private JSONObject user(String phone) throws Exception {
        return backend.call(phone, "auth", "phone", phone, "password", backend.code(phone)).getJSONObject("data").getJSONObject("user");
    }

    private void assertSaved(PersonalDataActivity personal, String firstName) throws Exception {
        JSONObject user = user(PHONE);
        assertEquals(firstName, user.getString("first_name"));
        assertEquals(1, user.getInt("active"));
        assertEquals(1, user.getInt("photo"));
        User current = CurrentUser.getUser();
        assertTrue(current.isPhotoExist());
        assertFalse(current.isTempPhotoExist());
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        assertTrue(personal.isFinishing());
    }

    private void menu(MainActivity main, int position) throws Exception {
        Host.click(main, R.id.menu_button);
        ListView list = ((ListFragment) main.getSupportFragmentManager().findFragmentById(R.id.container)).getListView();
        list.performItemClick(list.getChildAt(position), position, position);
        Host.idle();
    }

    private static void assertStarted(Activity from, Class<?> type) {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next == null ? null : next.getComponent().getClassName());
    }

    // the app's GET requests of this method, as the server got them
    private List<Uri> sent(String method) {
        List<Uri> found = new ArrayList<>();
        for (URI u : gets) if (method.equals(Uri.parse(u.toString()).getQueryParameter("method"))) found.add(Uri.parse(u.toString()));
        return found;
    }

    private String lastRegId() {
        List<Uri> auth = sent("auth");
        return auth.get(auth.size() - 1).getQueryParameter("android_regid");
    }
}
