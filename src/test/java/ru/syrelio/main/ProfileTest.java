package ru.syrelio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.*;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;
import android.view.*;
import android.widget.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowAlertDialog;

import java.awt.image.BufferedImage;
import java.io.*;
import java.net.URL;
import java.nio.file.Files;
import java.util.*;

import javax.imageio.ImageIO;

import ru.syrelio.main.api.*;
import ru.syrelio.main.api.requests.ListOrderDriversRequest;
import ru.syrelio.main.api.responses.ListOrderDriversResponse;
import ru.syrelio.main.model.*;
import ru.syrelio.main.ui.fragments.*;
import ru.syrelio.main.ui.sliding.*;
import ru.syrelio.main.ui.user.cars.*;
import ru.syrelio.main.ui.user.user.PersonalDataActivity;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private static final String PHONE = "79991234567", OTHER = "79990000002";
    private ProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void profileShowsNameRatingPhotoAndTheActiveCarWhoseBlockOpensTheCarsList() throws Exception {
        Host.account(PHONE, 1);
        Host.backend.call(PHONE, "set_personal", "first_name", "иван", "last_name", "петров", "photo", jpeg(0xff0000));
        car(PHONE, 3, 7, 5, "В777ОР", 1);
        Host.account(OTHER, 0);
        int order = order(OTHER);
        Host.backend.credit(PHONE, 100);
        for (String step : new String[]{"take_order", "wait_order", "start_order", "finish_order"}) Host.backend.call(PHONE, step, "order_id", order);
        Host.backend.call(OTHER, "set_rating", "order_id", order, "rating", 1);
        profile(PHONE);
        assertEquals("Петров Иван", Host.text(profile, R.id.user_name));
        assertEquals("+1", Host.text(profile, R.id.user_rate_val));
        assertTrue(photo(profile, R.id.user_photo));
        assertFalse(shown(profile, R.id.car_no_active_text));
        assertEquals("Hyundai Solaris", Host.text(profile, R.id.car_name));
        assertEquals("В777ОР", Host.text(profile, R.id.car_number));
        assertTrue(photo(profile, R.id.car_photo));
        assertEquals("Синий", CurrentUser.getCar().getColor().getName());
        Host.click(profile, R.id.car_set_active);
        assertEquals("В777ОР", Host.text(row(Host.next(profile, CarsListActivity.class), 0), R.id.car_number));
    }

    @Test
    public void roleSwitchSendsSetRoleShowsTheDriverPartAndMainDispatchesByTheNewRole() throws Exception {
        Host.account(PHONE, 0);
        profile(PHONE);
        assertFalse(shown(profile, R.id.driver_part));
        Host.click(profile, R.id.user_role);
        assertEquals(1, user(PHONE).getInt("role"));
        assertTrue(shown(profile, R.id.driver_part));
        assertTrue(shown(profile, R.id.car_no_active_text));
        MainActivity main = menu(profile, 0, MainActivity.class);
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);

        profile = menu(main, 1, ProfileActivity.class);
        Host.click(profile, R.id.user_role);
        assertEquals(0, user(PHONE).getInt("role"));
        assertFalse(shown(profile, R.id.driver_part));
        assertTrue(Host.screen(menu(profile, 0, MainActivity.class)) instanceof ClientStartOrderFragment);
    }

    @Test
    public void soundAndTipsSwitchesSendSetSettingsAndChangeTheSettings() throws Exception {
        Host.account(PHONE, 0);
        profile(PHONE);
        ToggleButton sound = profile.findViewById(R.id.user_settings_sound), tips = profile.findViewById(R.id.user_settings_text);
        assertFalse(sound.isChecked());
        assertTrue(tips.isChecked());
        Host.click(profile, R.id.user_settings_sound);
        Host.click(profile, R.id.user_settings_text);
        JSONObject settings = login(PHONE).getJSONObject("settings");
        assertEquals(1, settings.getInt("sounds"));
        assertEquals(0, settings.getInt("tips"));
        assertTrue(CurrentUser.getSettings().isSounds());
        assertFalse(CurrentUser.getSettings().isTips());
    }

    @Test
    public void driverFilterSwitchesSendSetFilterForDrivers() throws Exception {
        Host.account(PHONE, 1);
        profile(PHONE);
        for (int id : new int[]{R.id.driver_filter_pet, R.id.driver_filter_child, R.id.driver_filter_conditioner}) Host.click(profile, id);
        JSONObject data = login(PHONE);
        for (int fid = 1; fid <= 5; fid++) {
            assertEquals(fid == 2 || fid > 3 ? 1 : 0, data.getJSONArray("filters_drivers").getJSONObject(fid - 1).getInt("value"));
            assertEquals(0, data.getJSONArray("filters_defaults").getJSONObject(fid - 1).getInt("value"));
        }
    }

    @Test
    public void changeInfoOpensPersonalDataAndTheProfileShowsTheNewName() throws Exception {
        Host.account(PHONE, 0);
        profile(PHONE);
        Host.click(profile, R.id.user_goto_change_info);
        PersonalDataActivity personal = Host.next(profile, PersonalDataActivity.class);
        assertEquals("Иван", Host.text(personal, R.id.first_name));
        Host.type(personal, R.id.first_name, "Пётр");
        Host.click(personal, R.id.start_btn);
        assertEquals("Пётр", user(PHONE).getString("first_name"));
        returned(personal, profile);
        assertEquals("Петров Пётр", Host.text(profile, R.id.user_name));
    }

    @Test
    public void addingTheFirstCarSendsSetCarWithThePhotoAndMakesItActive() throws Exception {
        Host.account(PHONE, 1);
        CarsListActivity list = carsList(PHONE);
        Host.click(list, R.id.save_btn);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        CarActivity car = Host.next(list, CarActivity.class);
        choose(car, "Kia", "Rio", "Белый");
        assertEquals("Kia Rio", Host.text(car, R.id.carModel));
        Host.type(car, R.id.car_number, "А123ВС");
        Host.click(car, R.id.camera_btn);
        Intent camera = shadowOf(car).getNextStartedActivity();
        shadowOf(car).receiveResult(camera, Activity.RESULT_OK,
                new Intent().putExtra("data", Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888)));
        assertTrue(photo(car, R.id.car_photo));
        Host.click(car, R.id.save_btn);

        JSONObject server = login(PHONE).getJSONArray("cars").getJSONObject(0);
        assertEquals("2 4 1 А123ВС 1 1", server.getInt("brand_id") + " " + server.getInt("model_id") + " " + server.getInt("color_id")
                + " " + server.getString("number") + " " + server.getInt("active") + " " + server.getInt("photo"));
        Car added = returned(car, list);
        assertEquals(server.getInt("car_id"), (int) added.getId());
        assertTrue(added.isPhotoExist());
        Host.click(list, R.id.save_btn);
        CarActivity second = Host.next(list, CarActivity.class);
        choose(second, "Renault", "Logan", "Красный");
        Host.type(second, R.id.car_number, "С333СС");
        Host.click(second, R.id.save_btn);
        assertEquals("[А123ВС]", numbers(PHONE, 1)); // only the first car becomes active
        assertFalse(returned(second, list).isActive());
        Host.click(list, R.id.back);
        returned(list, profile);
        assertEquals("Kia Rio", Host.text(profile, R.id.car_name));
        assertEquals("А123ВС", Host.text(profile, R.id.car_number));
    }

    @Test
    public void editingACarSendsSetCarAndReplacesItsPhotoFromTheGallery() throws Exception {
        Host.account(PHONE, 1);
        int id = car(PHONE, 1, 1, 2, "Е001КХ", 1);
        CarsListActivity list = carsList(PHONE);
        CarActivity car = action(list, 0, "Изменить", CarActivity.class);
        assertEquals("Lada Granta", Host.text(car, R.id.carModel));
        assertEquals("Чёрный", Host.text(car, R.id.carColor));
        Host.click(car, R.id.change_color); // the car's colour is marked, only on its own row
        Host.chosenOnlyOnItsRow(Host.next(car, ColorActivity.class).findViewById(R.id.list), 1, 0);
        Host.click(car, R.id.gallery_btn);
        Intent gallery = shadowOf(car).getNextStartedActivity();
        ContentValues record = new ContentValues(); // a picture in the phone's gallery
        record.put(Media.DISPLAY_NAME, "picture.jpg");
        Uri uri = car.getContentResolver().insert(Media.EXTERNAL_CONTENT_URI, record);
        try (Cursor c = car.getContentResolver().query(uri, new String[]{Media.DATA}, null, null, null)) {
            c.moveToFirst();
            new File(c.getString(0)).getParentFile().mkdirs();
            Files.write(new File(c.getString(0)).toPath(), jpeg(0x0000ff));
        }
        shadowOf(car).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(uri));
        Host.type(car, R.id.car_number, "Е002КХ");
        Host.click(car, R.id.save_btn);

        assertEquals("[Е002КХ]", numbers(PHONE));
        byte[] photo = Files.readAllBytes(new File(returned(car, list).getPhoto()).toPath());
        assertFalse(Arrays.equals(jpeg(0x00ff00), photo)); // the photo the car had
        try (InputStream in = new URL(Host.backend.host() + "files/cars/" + id + ".jpg").openStream()) {
            assertArrayEquals(photo, in.readAllBytes());
        }
        assertEquals("Е002КХ", Host.text(row(list, 0), R.id.car_number));
        Host.click(list, R.id.back);
        returned(list, profile);
        assertEquals("Е002КХ", Host.text(profile, R.id.car_number));
    }

    @Test
    public void anotherCarBecomesActiveThroughSetCarActive() throws Exception {
        Host.account(PHONE, 1);
        car(PHONE, 1, 2, 1, "А111АА", 1);
        car(PHONE, 6, 16, 2, "В222ВВ", 0);
        CarsListActivity list = carsList(PHONE);
        action(list, 1, "Активный", null);
        assertEquals("[В222ВВ]", numbers(PHONE, 1));
        Host.click(list, R.id.back);
        returned(list, profile);
        assertEquals("Toyota Camry", Host.text(profile, R.id.car_name));
        assertEquals("В222ВВ", Host.text(profile, R.id.car_number));
    }

    @Test
    public void deletingTheActiveCarAfterConfirmationSendsDeleteCarAndActivatesTheNext() throws Exception {
        Host.account(PHONE, 1);
        car(PHONE, 1, 2, 1, "А111АА", 1);
        car(PHONE, 6, 16, 2, "В222ВВ", 0);
        CarsListActivity list = carsList(PHONE);
        View row = tap(list, 0);
        press(row, "Удалить");
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("[А111АА, В222ВВ]", numbers(PHONE));
        press(row, "Удалить");
        assertEquals("Удалить автомобиль?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        answer(DialogInterface.BUTTON_POSITIVE);
        assertEquals("[В222ВВ]", numbers(PHONE));
        assertEquals("[В222ВВ]", numbers(PHONE, 1));
        assertEquals("В222ВВ", CurrentUser.getCar().getNumber());
        // the remaining car, in the row the deleted one had, is the one its menu acts on
        assertEquals("Toyota Camry", Host.text(action(list, 0, "Изменить", CarActivity.class), R.id.carModel));
    }

    @Test
    public void carWithoutModelColourOrNumberIsRefusedWithAShakeAndNoRequest() throws Exception {
        Host.account(PHONE, 1);
        CarsListActivity list = carsList(PHONE);
        Host.click(list, R.id.save_btn);
        CarActivity car = Host.next(list, CarActivity.class);
        car.findViewById(R.id.save_btn).performClick(); // shakes end as the looper runs on
        assertEquals("[true, true, true]", shaken(car));
        choose(car, "Skoda", "Octavia", "Серый");
        car.findViewById(R.id.save_btn).performClick();
        assertEquals("[false, false, true]", shaken(car));
        assertFalse(car.isFinishing());
        assertEquals("[]", numbers(PHONE));
    }

    @Test
    public void driversListedForAnOrderCarryBrandModelAndColourNamesFromTheReferenceDatabase() throws Exception {
        Host.account(OTHER, 1);
        car(OTHER, 4, 12, 8, "К444КК", 1);
        Host.backend.call(OTHER, "set_position", "lat", 55.75, "lng", 37.61);
        Host.account(PHONE, 0);
        Order order = new Order();
        order.setId(order(PHONE));
        var login = Host.login();
        Host.signIn(login, PHONE, Host.backend.code(PHONE));
        List<Car> found = new ArrayList<>();
        new ListOrderDriversRequest(order, new ResponseHandler<ListOrderDriversResponse>() {
            @Override
            public void handleResponse(ListOrderDriversResponse response) {
                found.addAll(response.getCars());
            }
        }).execute(login);
        Host.idle();
        assertEquals("Renault Duster", found.get(0).getName());
        assertEquals("Зелёный", found.get(0).getColor().getName());
        assertEquals("Петров Иван", found.get(0).getUser().getFullName());
        // a car whose ids are newer than the downloaded reference database still reads, without names
        Car newer = Car.parse(new JSONObject().put("brand_id", 7).put("model_id", 18).put("color_id", 9).put("number", "А001АА"), login);
        assertEquals("А001АА", newer.getNumber());
        assertNull(newer.getColor().getName());
    }

    // the app as it joins: login -> MainActivity -> the sliding menu's Profile item
    private ProfileActivity profile(String phone) throws Exception {
        var login = Host.login();
        Host.signIn(login, phone, Host.backend.code(phone));
        return profile = menu(Host.next(login, MainActivity.class), 1, ProfileActivity.class);
    }

    private CarsListActivity carsList(String phone) throws Exception {
        profile(phone).findViewById(R.id.car_set_active).performClick();
        return Host.next(profile, CarsListActivity.class);
    }

    private <T extends Activity> T menu(Activity from, int item, Class<T> type) throws Exception {
        ListView list = from.findViewById(android.R.id.list);
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
        Host.until(() -> shadowOf(from).peekNextStartedActivity() != null);
        return Host.next(from, type);
    }

    // the finished child's result handed to the parent; returns the car it carries, if any
    private static Car returned(Activity child, Activity parent) throws Exception {
        Intent data = Host.back(parent, child);
        return data == null || data.getExtras() == null ? null : (Car) data.getExtras().getSerializable("car");
    }

    private void choose(CarActivity car, String brand, String model, String color) throws Exception {
        Host.click(car, R.id.change_model);
        ModelActivity models = Host.next(car, ModelActivity.class);
        pick(models.findViewById(R.id.list), brand);
        pick(models.findViewById(R.id.list), model);
        returned(models, car);
        Host.click(car, R.id.change_color);
        ColorActivity colors = Host.next(car, ColorActivity.class);
        pick(colors.findViewById(R.id.list), color);
        returned(colors, car);
    }

    private static void pick(ListView list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (Host.text(list.getAdapter().getView(i, null, list), R.id.name).equals(name)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        fail(name + " not listed");
    }

    // taps the car's row, then a button of the menu it opens; builds the screen that starts, if a type is given
    private <T extends Activity> T action(CarsListActivity list, int position, String button, Class<T> type) throws Exception {
        press(tap(list, position), button);
        return type == null ? null : Host.next(list, type);
    }

    private static View tap(CarsListActivity list, int position) {
        View row = row(list, position);
        ((ListView) list.findViewById(R.id.cars_list)).performItemClick(row, position, position);
        return row;
    }

    private static void press(View row, String button) throws Exception {
        ViewGroup menu = row.findViewById(R.id.action_menu);
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (((TextView) menu.getChildAt(i)).getText().toString().equals(button)) menu.getChildAt(i).performClick();
        }
        Host.idle();
    }

    private static void answer(int button) throws Exception {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    private static View row(Activity list, int position) {
        return ((ListView) list.findViewById(R.id.cars_list)).getChildAt(position);
    }

    private static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private static boolean photo(Activity a, int id) {
        return ((ImageView) a.findViewById(id)).getDrawable() instanceof BitmapDrawable;
    }

    // whether model, colour and number shook since the last look
    private static String shaken(Activity car) {
        List<Boolean> shaken = new ArrayList<>();
        for (int id : new int[]{R.id.carModel, R.id.carColor, R.id.car_number}) {
            shaken.add(car.findViewById(id).getAnimation() != null);
            car.findViewById(id).clearAnimation();
        }
        return shaken.toString();
    }

    private static byte[] jpeg(int rgb) throws Exception {
        BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", out);
        return out.toByteArray();
    }

    // a car the account added before, with a photo; returns its id
    private static int car(String phone, int brand, int model, int color, String number, int active) throws Exception {
        return Host.backend.call(phone, "set_car", "brand_id", brand, "model_id", model, "color_id", color, "number", number,
                "active", active, "photo", jpeg(0x00ff00)).getJSONObject("data").getInt("car_id");
    }

    private static int order(String passenger) throws Exception {
        return Host.backend.call(passenger, "set_order", "from_city", "Москва", "from_street", "Тверская", "from_house", "1",
                "from_lat", 55.75, "from_lng", 37.61, "to_city", "Москва", "to_street", "Арбат", "to_house", "2", "to_lat", 55.74,
                "to_lng", 37.59, "price", 300, "time_offset", 0, "comment", "").getJSONObject("data").getJSONObject("order").getInt("order_id");
    }

    private static JSONObject user(String phone) throws Exception {
        return login(phone).getJSONObject("user");
    }

    // what the server gives the account at login
    private static JSONObject login(String phone) throws Exception {
        return Host.backend.call(phone, "auth", "phone", phone, "password", Host.backend.code(phone)).getJSONObject("data");
    }

    // the numbers of the account's cars on the server (only the active ones, if asked)
    private static String numbers(String phone, int... active) throws Exception {
        List<String> numbers = new ArrayList<>();
        JSONArray cars = login(phone).getJSONArray("cars");
        for (int i = 0; i < cars.length(); i++) {
            if (active.length == 0 || cars.getJSONObject(i).getInt("active") == 1) numbers.add(cars.getJSONObject(i).getString("number"));
        }
        return numbers.toString();
    }
}
