package ru.syrelio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Parcel;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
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
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.CookieHandler;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.ListOrderDriversRequest;
import ru.syrelio.main.api.responses.ListOrderDriversResponse;
import ru.syrelio.main.model.Car;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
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
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private ProfileActivity profile; // the one carsList went through

    @Before
    public void setUp() throws Exception {
        Host.start();
        // the phone's HTTP stack hands the app "Set-Cookie" whatever its case; the JVM's keeps the server's "Set-cookie"
        CookieHandler.setDefault(HttpHelper.msCookieManager);
    }

    @After
    public void tearDown() {
        // as the system would at the end: destroyed screens stop their threads (the driver map's refresh every 3 s),
        // which would otherwise go on polling through the next tests
        for (int i = opened.size() - 1; i >= 0; i--) opened.get(i).pause().stop().destroy();
        Host.stop();
        CookieHandler.setDefault(null);
    }

    @Test
    public void addingTheFirstCarSendsSetCarWithPhotoAndMakesItActive() throws Exception {
        Host.account(PHONE, 1);
        ProfileActivity profile = profile(PHONE);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.car_no_active_text).getVisibility());
        profile.findViewById(R.id.car_set_active).performClick();
        CarsListActivity list = next(profile, CarsListActivity.class);
        list.findViewById(R.id.save_btn).performClick();
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CarActivity car = next(list, CarActivity.class);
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
        CarsListActivity list = next(profile, CarsListActivity.class);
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
        PersonalDataActivity personal = next(profile, PersonalDataActivity.class);
        assertFalse(personal.getIntent().getBooleanExtra("first", true));
        assertEquals("Иван", text(personal, R.id.first_name));
        ((EditText) personal.findViewById(R.id.first_name)).setText("Пётр");
        personal.findViewById(R.id.start_btn).performClick();
        Host.idle();
        assertEquals("Пётр", user(PHONE).getString("first_name"));
        returned(personal, profile);
        assertEquals("Петров Пётр", text(profile, R.id.user_name));
    }

    @Test
    public void editingACarSendsSetCarAndReplacesItsPhotoFromTheGallery() throws Exception {
        Host.account(PHONE, 1);
        int id = car(PHONE, 1, 1, 2, "Е001КХ", 1);
        CarsListActivity list = carsList(PHONE);
        byte[] old = Files.readAllBytes(new File(CurrentUser.getCar().getPhoto()).toPath());
        CarActivity car = action(list, 0, "Изменить", CarActivity.class);
        assertEquals("Lada Granta", text(car, R.id.carModel));
        assertEquals("Чёрный", text(car, R.id.carColor));
        car.findViewById(R.id.gallery_btn).performClick();
        Intent gallery = shadowOf(car).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, gallery.getAction());
        ContentValues record = new ContentValues(); // a picture in the phone's gallery
        record.put(MediaStore.Images.Media.DISPLAY_NAME, "picture.jpg");
        Uri uri = car.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, record);
        try (Cursor c = car.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            File picture = new File(c.getString(0));
            picture.getParentFile().mkdirs();
            Files.write(picture.toPath(), jpeg(0x0000ff));
        }
        shadowOf(car).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        ((EditText) car.findViewById(R.id.car_number)).setText("Е002КХ");
        car.findViewById(R.id.save_btn).performClick();
        Host.idle();

        JSONObject server = cars(PHONE).getJSONObject(0);
        assertEquals(1, cars(PHONE).length());
        assertEquals("Е002КХ", server.getString("number"));
        assertEquals(1, server.getInt("active"));
        Car edited = returned(car, list);
        byte[] photo = Files.readAllBytes(new File(edited.getPhoto()).toPath());
        assertFalse(edited.isTempPhotoExist());
        assertFalse(Arrays.equals(old, photo));
        try (InputStream in = new URL(Host.backend.host() + "files/cars/" + id + ".jpg").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        assertEquals("Е002КХ", text(row(list, 0), R.id.car_number));
        list.findViewById(R.id.back).performClick();
        returned(list, profile);
        assertEquals("Е002КХ", text(profile, R.id.car_number));
    }

    @Test
    public void anotherCarBecomesActiveThroughSetCarActive() throws Exception {
        Host.account(PHONE, 1);
        car(PHONE, 1, 2, 1, "А111АА", 1);
        int second = car(PHONE, 6, 16, 2, "В222ВВ", 0);
        ProfileActivity profile = profile(PHONE);
        profile.findViewById(R.id.car_set_active).performClick();
        CarsListActivity list = next(profile, CarsListActivity.class);
        action(list, 1, "Активный", null);
        assertEquals(0, cars(PHONE).getJSONObject(0).getInt("active"));
        assertEquals(1, cars(PHONE).getJSONObject(1).getInt("active"));
        assertEquals(second, (int) CurrentUser.getCar().getId());
        list.findViewById(R.id.back).performClick();
        returned(list, profile);
        assertEquals("Toyota Camry", text(profile, R.id.car_name));
        assertEquals("В222ВВ", text(profile, R.id.car_number));
    }

    @Test
    public void deletingTheActiveCarAfterConfirmationSendsDeleteCarAndActivatesTheNext() throws Exception {
        Host.account(PHONE, 1);
        car(PHONE, 1, 2, 1, "А111АА", 1);
        int second = car(PHONE, 6, 16, 2, "В222ВВ", 0);
        CarsListActivity list = carsList(PHONE);
        action(list, 0, "Удалить", null);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Удалить автомобиль?", shadowOf(confirm).getMessage().toString());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(1, cars(PHONE).length());
        assertEquals(second, cars(PHONE).getJSONObject(0).getInt("car_id"));
        assertEquals(1, cars(PHONE).getJSONObject(0).getInt("active"));
        assertEquals(second, (int) CurrentUser.getCar().getId());
        assertEquals(1, ((ListView) list.findViewById(R.id.cars_list)).getCount());
        assertEquals("Toyota Camry", text(action(list, 0, "Изменить", CarActivity.class), R.id.carModel));
    }

    @Test
    public void carWithoutModelColourOrNumberIsRefusedWithAShakeAndNoRequest() throws Exception {
        Host.account(PHONE, 1);
        CarsListActivity list = carsList(PHONE);
        list.findViewById(R.id.save_btn).performClick();
        CarActivity car = next(list, CarActivity.class);
        assertEquals("Выберите марку и модель", text(car, R.id.carModel));
        car.findViewById(R.id.save_btn).performClick();
        for (int id : new int[]{R.id.carModel, R.id.carColor, R.id.car_number}) {
            assertNotNull(car.findViewById(id).getAnimation());
            car.findViewById(id).clearAnimation();
        }
        choose(car, "Skoda", "Octavia", "Серый");
        car.findViewById(R.id.save_btn).performClick();
        assertNull(car.findViewById(R.id.carModel).getAnimation());
        assertNull(car.findViewById(R.id.carColor).getAnimation());
        assertNotNull(car.findViewById(R.id.car_number).getAnimation());
        assertFalse(car.isFinishing());
        assertEquals(0, cars(PHONE).length());
    }

    @Test
    public void carListRulesDeclinedDeleteKeepsTheCarAndALaterCarIsNotActive() throws Exception {
        Host.account(PHONE, 1);
        int first = car(PHONE, 1, 2, 1, "А111АА", 1);
        CarsListActivity list = carsList(PHONE);
        action(list, 0, "Удалить", null);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(1, cars(PHONE).length());

        list.findViewById(R.id.save_btn).performClick();
        CarActivity car = next(list, CarActivity.class);
        choose(car, "Renault", "Logan", "Красный");
        ((EditText) car.findViewById(R.id.car_number)).setText("С333СС");
        car.findViewById(R.id.save_btn).performClick();
        Host.idle();
        assertEquals(1, cars(PHONE).getJSONObject(0).getInt("active"));
        assertEquals(0, cars(PHONE).getJSONObject(1).getInt("active"));
        assertFalse(returned(car, list).isActive());
        assertEquals(first, (int) CurrentUser.getCar().getId());
        assertEquals(2, ((ListView) list.findViewById(R.id.cars_list)).getCount());
    }

    @Test
    public void driversListedForAnOrderCarryReferenceNames() throws Exception {
        String driver = "79990000002";
        Host.account(driver, 1);
        car(driver, 4, 12, 8, "К444КК", 1);
        Host.backend.call(driver, "set_position", "lat", 55.75, "lng", 37.61);
        Host.account(PHONE, 0);
        int order = Host.backend.call(PHONE, "set_order", "from_city", "Москва", "from_street", "Тверская", "from_house", "1",
                "from_lat", 55.75, "from_lng", 37.61, "to_city", "Москва", "to_street", "Арбат", "to_house", "2", "to_lat", 55.74,
                "to_lng", 37.59, "price", 300, "time_offset", 0, "comment", "").getJSONObject("data").getJSONObject("order").getInt("order_id");
        var login = Host.login();
        Host.signIn(login, PHONE, Host.backend.code(PHONE));
        Order o = new Order();
        o.setId(order);
        List<Car> found = new ArrayList<>();
        new ListOrderDriversRequest(o, new ResponseHandler<ListOrderDriversResponse>() {
            @Override
            public void handleResponse(ListOrderDriversResponse response) {
                found.addAll(response.getCars());
            }
        }).execute(login);
        Host.idle();
        assertEquals(1, found.size());
        assertEquals("Renault Duster", found.get(0).getName());
        assertEquals("Зелёный", found.get(0).getColor().getName());
        assertEquals("Петров Иван", found.get(0).getUser().getFullName());
    }

    // ---- helpers

    private ProfileActivity profile(String phone) throws Exception {
        var login = Host.login();
        Host.signIn(login, phone, Host.backend.code(phone));
        MainActivity main = next(login, MainActivity.class);
        return menu(main, 1, ProfileActivity.class);
    }

    /** As Host.next, keeping the screen to destroy it at the end. */
    private <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started, not " + type.getSimpleName(), intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, parcel(intent)).setup();
        opened.add(controller);
        Host.idle();
        return controller.get();
    }

    /** An intent as it comes through the system to another screen: its extras are copies. */
    private static Intent parcel(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** Clicks an item of the activity's sliding menu and builds the screen it starts. */
    private <T extends Activity> T menu(Activity from, int item, Class<T> type) throws Exception {
        ListView list = from.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return next(from, type);
    }

    /** Picks brand and model in ModelActivity, colour in ColorActivity, handing each result back to the car screen. */
    private void choose(CarActivity car, String brand, String model, String color) throws Exception {
        car.findViewById(R.id.change_model).performClick();
        ModelActivity models = next(car, ModelActivity.class);
        click(models.findViewById(R.id.list), brand);
        click(models.findViewById(R.id.list), model);
        returned(models, car);
        car.findViewById(R.id.change_color).performClick();
        ColorActivity colors = next(car, ColorActivity.class);
        click(colors.findViewById(R.id.list), color);
        returned(colors, car);
    }

    private void click(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (list.getItemAtPosition(i).toString().equals(name) || name(list.getItemAtPosition(i)).equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError(name + " not listed");
    }

    private String name(Object item) {
        try {
            return (String) item.getClass().getMethod("getName").invoke(item);
        } catch (Exception e) {
            return "";
        }
    }

    /** The finished child's result delivered to the parent, as the system does; returns the "car" it carries, if any. */
    private Car returned(Activity child, Activity parent) throws Exception {
        assertTrue(child.isFinishing());
        Intent data = parcel(shadowOf(child).getResultIntent());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), data);
        Host.idle();
        return data == null || data.getExtras() == null ? null : (Car) data.getExtras().getSerializable("car");
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private CarsListActivity carsList(String phone) throws Exception {
        profile = profile(phone);
        profile.findViewById(R.id.car_set_active).performClick();
        return next(profile, CarsListActivity.class);
    }

    /** Taps the list's row, then the button of its action menu; builds the screen it starts, if a type is given. */
    private <T extends Activity> T action(CarsListActivity list, int position, String button, Class<T> type) throws Exception {
        ListView view = list.findViewById(R.id.cars_list);
        View row = row(list, position);
        view.performItemClick(row, position, position);
        ViewGroup menu = row.findViewById(R.id.action_menu);
        assertEquals(View.VISIBLE, menu.getVisibility());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(button)) menu.getChildAt(i).performClick();
        }
        Host.idle();
        return type == null ? null : next(list, type);
    }

    private View row(Activity list, int position) {
        View row = ((ListView) list.findViewById(R.id.cars_list)).getChildAt(position);
        assertNotNull("row " + position, row);
        return row;
    }

    private String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private Object placeholder(MainActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    /** A car the account added earlier, with a photo; returns its id. */
    private int car(String phone, int brand, int model, int color, String number, int active) throws Exception {
        return Host.backend.call(phone, "set_car", "brand_id", brand, "model_id", model, "color_id", color, "number", number,
                "active", active, "photo", jpeg(0x00ff00)).getJSONObject("data").getInt("car_id");
    }

    /** What the server gives the account at login. */
    private JSONObject login(String phone) throws Exception {
        return Host.backend.call(phone, "auth", "phone", phone, "password", Host.backend.code(phone)).getJSONObject("data");
    }

    private JSONObject user(String phone) throws Exception {
        return login(phone).getJSONObject("user");
    }

    /** The account's cars as the server keeps them. */
    private JSONArray cars(String phone) throws Exception {
        return login(phone).getJSONArray("cars");
    }
}
