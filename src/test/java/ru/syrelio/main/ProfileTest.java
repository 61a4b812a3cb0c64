package ru.syrelio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.ui.fragments.ClientStartOrderFragment;
import ru.syrelio.main.ui.fragments.DriverSearchOrderFragment;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.sliding.ProfileActivity;
import ru.syrelio.main.ui.user.cars.CarActivity;
import ru.syrelio.main.ui.user.cars.CarsListActivity;
import ru.syrelio.main.ui.user.cars.ColorActivity;
import ru.syrelio.main.ui.user.cars.ModelActivity;
import ru.syrelio.main.ui.user.user.PersonalDataActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "79991234567";

    @Before
    public void setUp() throws Exception {
        Host.start();
        // the phone's HTTP stack hands the app "Set-Cookie" whatever its case; the JVM's keeps the server's "Set-cookie"
        CookieHandler.setDefault(HttpHelper.msCookieManager);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void addingTheFirstCarSendsSetCarWithPhotoAndMakesItActive() throws Exception {
        Host.account(PHONE, 1);
        ProfileActivity profile = profile(PHONE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.car_no_active_text).getVisibility());
        profile.findViewById(R.id.car_set_active).performClick();
        CarsListActivity list = Host.next(profile, CarsListActivity.class);
        list.findViewById(R.id.save_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CarActivity car = Host.next(list, CarActivity.class);
        choose(car, "Kia", "Rio", "Белый");
        assertEquals("Kia Rio", text(car, R.id.carModel));
        ((EditText) car.findViewById(R.id.car_number)).setText("А123ВС");
        car.findViewById(R.id.camera_btn).performClick();
        Intent camera = shadowOf(car).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        shadowOf(car).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(((ImageView) car.findViewById(R.id.car_photo)).getDrawable() instanceof BitmapDrawable);
        car.findViewById(R.id.save_btn).performClick();
        Host.idle();

        JSONObject server = cars(PHONE).getJSONObject(0);
        assertEquals(1, server.getInt("active"));
        assertEquals(1, server.getInt("photo"));
        assertEquals("А123ВС", server.getString("number"));
        assertEquals(2, server.getInt("brand_id"));
        assertEquals(4, server.getInt("model_id"));
        assertEquals(1, server.getInt("color_id"));
        Car added = returned(car, list);
        assertEquals(server.getInt("car_id"), (int) added.getId());
        assertTrue(added.isPhotoExist());
        assertFalse(added.isTempPhotoExist());
        assertSame(CurrentUser.getCar(), CurrentUser.getCars().get(added.getId()));
        assertEquals(1, ((ListView) list.findViewById(R.id.cars_list)).getCount());
        list.findViewById(R.id.back).performClick();
        returned(list, profile);
        assertEquals("Kia Rio", text(profile, R.id.car_name));
        assertEquals("А123ВС", text(profile, R.id.car_number));
    }

    @Test
    public void profileShowsNameRatingPhotoAndTheActiveCarWhoseBlockOpensTheCarsList() throws Exception {
        Host.account(PHONE, 1);
        Host.backend.call(PHONE, "set_personal", "first_name", "иван", "last_name", "петров", "photo", jpeg(0xff0000));
        int id = car(PHONE, 3, 7, 5, "В777ОР", 1);
        ProfileActivity profile = profile(PHONE);
        assertEquals("Петров Иван", text(profile, R.id.user_name));
        assertEquals("0", text(profile, R.id.user_rate_val));
        assertTrue(((ImageView) profile.findViewById(R.id.user_photo)).getDrawable() instanceof BitmapDrawable);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.driver_part).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.car_no_active_text).getVisibility());
        assertEquals("Hyundai Solaris", text(profile, R.id.car_name));
        assertEquals("В777ОР", text(profile, R.id.car_number));
        assertTrue(((ImageView) profile.findViewById(R.id.car_photo)).getDrawable() instanceof BitmapDrawable);
        assertEquals("Синий", CurrentUser.getCar().getColor().getName());
        profile.findViewById(R.id.car_set_active).performClick();
        CarsListActivity list = Host.next(profile, CarsListActivity.class);
        assertEquals("В777ОР", text(row(list, 0), R.id.car_number));
        assertEquals(id, (int) ((Car) ((ListView) list.findViewById(R.id.cars_list)).getItemAtPosition(0)).getId());
    }

    @Test
    public void roleSwitchSendsSetRoleAndMainDispatchesByTheNewRole() throws Exception {
        Host.account(PHONE, 0);
        ProfileActivity profile = profile(PHONE);
        assertEquals(View.GONE, profile.findViewById(R.id.driver_part).getVisibility());
        profile.findViewById(R.id.user_role).performClick();
        Host.idle();
        assertEquals(1, user(PHONE).getInt("role"));
        assertEquals(View.VISIBLE, profile.findViewById(R.id.driver_part).getVisibility());
        assertEquals(View.VISIBLE, profile.findViewById(R.id.car_no_active_text).getVisibility());
        MainActivity main = menu(profile, 0, MainActivity.class);
        assertTrue(placeholder(main) instanceof DriverSearchOrderFragment);

        profile = menu(main, 1, ProfileActivity.class);
        assertTrue(((ToggleButton) profile.findViewById(R.id.user_role)).isChecked());
        profile.findViewById(R.id.user_role).performClick();
        Host.idle();
        assertEquals(0, user(PHONE).getInt("role"));
        assertEquals(View.GONE, profile.findViewById(R.id.driver_part).getVisibility());
        assertTrue(placeholder(menu(profile, 0, MainActivity.class)) instanceof ClientStartOrderFragment);
    }

    @Test
    public void soundAndTipsSwitchesSendSetSettingsAndChangeTheSettings() throws Exception {
        Host.account(PHONE, 0);
        ProfileActivity profile = profile(PHONE);
        ToggleButton sound = profile.findViewById(R.id.user_settings_sound), tips = profile.findViewById(R.id.user_settings_text);
        assertFalse(sound.isChecked());
        assertTrue(tips.isChecked());
        sound.performClick();
        tips.performClick();
        Host.idle();
        JSONObject settings = login(PHONE).getJSONObject("settings");
        assertEquals(1, settings.getInt("sounds"));
        assertEquals(0, settings.getInt("tips"));
        assertTrue(CurrentUser.getSettings().isSounds());
        assertFalse(CurrentUser.getSettings().isTips());
    }

    @Test
    public void driverFilterSwitchesSendSetFilterForDrivers() throws Exception {
        Host.account(PHONE, 1);
        ProfileActivity profile = profile(PHONE);
        for (int id : new int[]{R.id.driver_filter_pet, R.id.driver_filter_child, R.id.driver_filter_conditioner}) {
            profile.findViewById(id).performClick();
        }
        Host.idle();
        JSONObject data = login(PHONE);
        for (int fid = 1; fid <= 5; fid++) {
            int expected = fid == 2 || fid == 4 || fid == 5 ? 1 : 0;
            assertEquals(expected, data.getJSONArray("filters_drivers").getJSONObject(fid - 1).getInt("value"));
            assertEquals(0, data.getJSONArray("filters_defaults").getJSONObject(fid - 1).getInt("value"));
        }
        assertEquals(1, CurrentUser.getFiltersDrivers().get("child").getSelValue());
    }

    @Test
    public void changeInfoOpensPersonalDataAndTheProfileShowsTheNewName() throws Exception {
        Host.account(PHONE, 0);
        ProfileActivity profile = profile(PHONE);
        profile.findViewById(R.id.user_goto_change_info).performClick();
        PersonalDataActivity personal = Host.next(profile, PersonalDataActivity.class);
        assertFalse(personal.getIntent().getBooleanExtra("first", true));
        assertEquals("Иван", text(personal, R.id.first_name));
        ((EditText) personal.findViewById(R.id.first_name)).setText("Пётр");
        personal.findViewById(R.id.start_btn).performClick();
        Host.idle();
        assertEquals("Пётр", user(PHONE).getString("first_name"));
        returned(personal, profile);
        assertEquals("Петров Пётр", text(profile, R.id.user_name));
    }

    // ---- helpers

    private static ProfileActivity profile(String phone) throws Exception {
        var login = Host.login();
        Host.signIn(login, phone, Host.backend.code(phone));
        MainActivity main = Host.next(login, MainActivity.class);
        return menu(main, 1, ProfileActivity.class);
    }

    /** Clicks an item of the activity's sliding menu and builds the screen it starts. */
    private static <T extends Activity> T menu(Activity from, int item, Class<T> type) throws Exception {
        ListView list = from.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.next(from, type);
    }

    /** Picks brand and model in ModelActivity, colour in ColorActivity, handing each result back to the car screen. */
    private static void choose(CarActivity car, String brand, String model, String color) throws Exception {
        car.findViewById(R.id.change_model).performClick();
        ModelActivity models = Host.next(car, ModelActivity.class);
        click(models.findViewById(R.id.list), brand);
        click(models.findViewById(R.id.list), model);
        returned(models, car);
        car.findViewById(R.id.change_color).performClick();
        ColorActivity colors = Host.next(car, ColorActivity.class);
        click(colors.findViewById(R.id.list), color);
        returned(colors, car);
    }

    private static void click(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name) || name(list.getItemAtPosition(i)).equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private static String name(Object item) {
        try {
            return (String) item.getClass().getMethod("getName").invoke(item);
        } catch (Exception e) {
            return "";
        }
    }

    /** The finished child's result delivered to the parent, as the system does; returns the "car" it carries, if any. */
    private static Car returned(Activity child, Activity parent) throws Exception {
        assertTrue(child.isFinishing());
        Intent data = shadowOf(child).getResultIntent();
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
        Host.idle();
        return data == null || data.getExtras() == null ? null : (Car) data.getExtras().getSerializable("car");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static View row(Activity list, int position) {
        View row = ((ListView) list.findViewById(R.id.cars_list)).getChildAt(position);
        assertNotNull("row " + position, row);
        return row;
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static Object placeholder(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A car the account added earlier, with a photo; returns its id. */
    private static int car(String phone, int brand, int model, int color, String number, int active) throws Exception {
        return Host.backend.call(phone, "set_car", "brand_id", brand, "model_id", model, "color_id", color, "number", number,
                "active", active, "photo", jpeg(0x00ff00)).getJSONObject("data").getInt("car_id");
    }

    /** What the server gives the account at login. */
    private static JSONObject login(String phone) throws Exception {
        return Host.backend.call(phone, "auth", "phone", phone, "password", Host.backend.code(phone)).getJSONObject("data");
    }

    private static JSONObject user(String phone) throws Exception {
        return login(phone).getJSONObject("user");
    }

    /** The account's cars as the server keeps them. */
    private static JSONArray cars(String phone) throws Exception {
        return login(phone).getJSONArray("cars");
    }
}
