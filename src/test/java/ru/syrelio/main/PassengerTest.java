package ru.syrelio.main;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static ru.syrelio.main.R.id.*;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PointF;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.*;
import android.widget.*;

import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.views.MapView;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.text.SimpleDateFormat;
import java.util.*;

import org.json.*;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

import backend.Backend;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.ui.fragments.*;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.user.order.*;

@RunWith(RobolectricTestRunner.class)
public class PassengerTest {
    private static final String P = "79991110001", D = "79991110002";
    private Backend b;

    @Before
    public void setUp() throws Exception {
        b = Host.start();
        Host.account(P, 0);
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    private MainActivity enter() throws Exception {
        LoginActivity login = Host.login();
        Host.signIn(login, P, b.code(P));
        return Host.next(login, MainActivity.class);
    }

    private static String str(int id) { return CabbeeApplication.getContext().getString(id); }

    private static <T extends Activity> T open(Activity from, int button, Class<T> type) throws Exception {
        Host.click(from, button);
        return Host.next(from, type);
    }

    private static void pick(Activity a, int list, int position) throws Exception {
        shadowOf((ListView) a.findViewById(list)).performItemClick(position);
        Host.idle();
    }

    private static void answer(int message, int button) throws Exception {
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && str(message).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        Host.idle();
    }

    private int order() {
        return b.call(P, "set_order", "from_city", "Москва", "from_street", "Тверская улица", "from_house", "1",
                "from_lat", 55.7572, "from_lng", 37.6138, "to_city", "Москва", "to_street", "Арбат", "to_house", "10",
                "to_lat", 55.751, "to_lng", 37.5958, "price", 500, "time_offset", 15, "fid[2]", 1)
                .optJSONObject("data").optJSONObject("order").optInt("order_id");
    }

    private JSONObject data(String phone, String method, Object... params) { return b.call(phone, method, params).optJSONObject("data"); }

    private JSONObject order(int id) { return data(P, "get_order_passenger", "order_id", id).optJSONObject("order"); }

    private static String fields(JSONObject o, String... keys) {
        StringBuilder sb = new StringBuilder();
        for (String k : keys) sb.append(sb.length() > 0 ? " " : "").append(o.opt(k));
        return sb.toString();
    }

    private JSONObject account() { return data(P, "auth", "phone", P, "password", b.code(P)); }

    private void driver() {
        Host.account(D, 1);
        b.call(D, "set_car", "number", "А123ВС", "brand_id", 2, "model_id", 4, "color_id", 1, "active", 1);
        b.call(D, "set_position", "lat", 55.758, "lng", 37.612);
        b.credit(D, 1000);
    }

    @Test
    public void addressTypedByHandIsFoundSavedAsAPlaceAndFillsTheBlock() throws Exception {
        MainActivity main = enter();
        ChooseAddressActivity choose = open(main, to_block, ChooseAddressActivity.class);
        AddressManualActivity manual = open(choose, choose_manual, AddressManualActivity.class);
        Host.type(manual, manual_city, "Москва");
        StreetActivity street = open(manual, manual_street, StreetActivity.class);
        Host.type(street, address_street, "Арб");
        assertNull(((ListView) street.findViewById(list)).getAdapter());
        Host.type(street, address_street, "Арба");
        assertEquals(2, ((ListView) street.findViewById(list)).getCount());
        pick(street, list, 1);
        Host.back(manual, street);
        assertEquals("Новый Арбат", Host.text(manual, manual_street));
        HouseActivity house = open(manual, manual_house, HouseActivity.class);
        pick(house, list, 1);
        Host.back(manual, house);
        Host.chosenOnlyOnItsRow(open(manual, manual_house, HouseActivity.class).findViewById(list), 1, 0); // "15"
        Host.type(manual, manual_porch, "3");
        Host.type(manual, manual_name, "Работа");
        Host.click(manual, done);
        Host.back(choose, manual);
        Host.back(main, choose);
        assertEquals("Работа", Host.text(main, choose_order_to_street));
        JSONObject saved = account().optJSONArray("places").optJSONObject(0);
        assertEquals("Работа Новый Арбат 15 3 55.753", fields(saved, "name", "street", "house", "porch", "lat"));
        assertNotNull(CurrentUser.getPlaces().get(saved.optInt("id")));
    }

    @Test
    public void savedLastPublicAndMapAddressesComeBackAndDeletingAPlaceRemovesIt() throws Exception {
        for (String name : new String[]{"Дом", "Дача"}) {
            b.call(P, "save_place", "name", name, "city", "Москва", "street", "Арбат", "house", "25", "porch", "", "lat", 55.749, "lng", 37.5905);
        }
        order();
        b.call(P, "cancel_order");
        b.call(P, "set_position", "lat", 55.7599, "lng", 37.6109);
        MainActivity main = enter();
        ChooseAddressActivity choose = open(main, to_block, ChooseAddressActivity.class);
        ListView places = choose.findViewById(places_list);
        shadowOf(places).populateItems();
        places.getChildAt(1).findViewById(del_btn).performClick();
        Host.idle();
        assertEquals(1, places.getAdapter().getCount());
        assertEquals(1, CurrentUser.getPlaces().size());
        assertEquals(1, account().optJSONArray("places").length());
        pick(choose, places_list, 0);
        Host.back(main, choose);
        assertEquals("Дом", Host.text(main, choose_order_to_street));

        choose = open(main, to_block, ChooseAddressActivity.class);
        pick(choose, last_places_list, 0);
        Host.back(main, choose);
        assertEquals("Арбат, 10", Host.text(main, choose_order_to_street));

        choose = open(main, to_block, ChooseAddressActivity.class);
        PlacesActivity airports = open(choose, choose_airports, PlacesActivity.class);
        pick(airports, list, 0);
        Host.back(choose, airports);
        Host.back(main, choose);
        assertEquals("Внуково", Host.text(main, choose_order_to_street));
        Host.chosenOnlyOnItsRow(open(open(main, to_block, ChooseAddressActivity.class), choose_airports, PlacesActivity.class)
                .findViewById(list), 0, 1);

        // the marker dragged to another house shows its address; "done" confirms it by hand
        choose = open(main, to_block, ChooseAddressActivity.class);
        AddressMapActivity onMap = open(choose, choose_map, AddressMapActivity.class);
        MapView map = onMap.findViewById(mapview);
        PointF from = map.getProjection().toPixels(map.getMarkers().get(0).getPoint());
        PointF to = map.getProjection().toPixels(new LatLng(55.7615, 37.6094));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, from.x, from.y - 5, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, to.x, to.y, 0));
        map.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, to.x, to.y, 0));
        Host.idle();
        assertEquals("Тверская улица, 13", ((TextView) map.findViewById(tooltip_description)).getText().toString());
        AddressManualActivity manual = open(onMap, done, AddressManualActivity.class);
        Host.click(manual, done);
        Host.back(onMap, manual);
        Host.back(choose, onMap);
        Host.back(main, choose);
        assertEquals("Тверская улица, 13", Host.text(main, choose_order_to_street));
        // the drop point moves only the destination: the pickup and the user's own position stay
        Host.click(main, start_btn);
        assertEquals("55.7599 37.6109", fields(order(CurrentUser.getOrder().getId()), "from_lat", "from_lng"));
        assertEquals(55.7599, CurrentUser.getUser().getCoordinate().getLat(), 0);
    }

    @Test
    public void orderWithPriceTimeAndFiltersIsSentAndTheWaitingScreenFollows() throws Exception {
        b.call(P, "set_position", "lat", 55.7599, "lng", 37.6109);
        MainActivity main = enter();
        assertEquals("Тверская улица, 7", Host.text(main, choose_order_from_street));
        Host.click(main, to_block);
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("place", CurrentUser.getRailways().get(0)));
        ((SeekBar) main.findViewById(priceBar)).setProgress(777);
        assertEquals("750 р", Host.text(main, price_text));
        choose(times(main), 2);
        assertEquals("Через 30 минут", Host.text(main, order_time_text));
        FiltersActivity filters = open(main, order_filters_btn, FiltersActivity.class);
        Host.click(filters, filter_driver_middle);
        Host.click(filters, filter_pet);
        Host.click(main, start_btn);
        assertTrue(Host.screen(main) instanceof ClientWaitOrderFragment);
        JSONObject o = order(CurrentUser.getOrder().getId());
        assertEquals("Тверская улица 7 улица Земляной Вал 29 750 30",
                fields(o, "from_street", "from_house", "to_street", "to_house", "price", "time_offset"));
        TreeMap<Integer, Integer> sent = new TreeMap<>();
        JSONArray fs = o.optJSONArray("filters");
        for (int i = 0; i < fs.length(); i++) sent.put(fs.optJSONObject(i).optInt("fid"), fs.optJSONObject(i).optInt("value"));
        assertEquals("{1=1, 2=1, 4=0, 5=0}", sent.toString());
    }

    private static ViewGroup times(MainActivity main) throws Exception {
        Host.click(main, order_time_btn);
        return ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("time_offset")).getDialog().findViewById(time_offsets);
    }

    private static void choose(ViewGroup wheel, int position) throws Exception {
        wheel.getChildAt(position).performClick();
        Host.idle();
    }

    @Test
    public void startRoundsThePriceDownTo50From100KeepsTheTimeOffsetAndRefusesAMissingAddress() throws Exception {
        MainActivity main = enter();
        SeekBar price = main.findViewById(priceBar);
        for (int[] c : new int[][]{{30, 100}, {149, 100}, {150, 150}, {5000, 5000}}) {
            price.setProgress(c[0]);
            assertEquals(c[1] + " р", Host.text(main, price_text));
        }
        choose(times(main), 4);
        assertEquals("Через час", Host.text(main, order_time_text));
        ViewGroup wheel = times(main); // opens on the time chosen before
        assertEquals(main.getResources().getColor(R.color.cb_light_blue_t2), ((ColorDrawable) wheel.getChildAt(4).getBackground()).getColor());
        choose(wheel, 0);
        assertEquals("Сейчас", Host.text(main, order_time_text));
        main.findViewById(start_btn).performClick();
        assertNull(main.findViewById(from_block).getAnimation());
        assertNotNull(main.findViewById(to_block).getAnimation());
        Host.idle();
        assertTrue(Host.screen(main) instanceof ClientStartOrderFragment);
        assertFalse(account().has("order"));
    }

    @Test
    public void waitingShowsTheOrderDriversAroundTimerAndRouteAndMovesOnWhenADriverTakesIt() throws Exception {
        int id = order();
        driver();
        MainActivity main = enter();
        assertTrue(Host.screen(main) instanceof ClientWaitOrderFragment);
        assertEquals("Тверская улица, 1 → Арбат, 10, 500 р", Host.text(main, body_from_street) + " → "
                + Host.text(main, body_to_street) + ", " + Host.text(main, body_price));
        long time = order(id).optLong("time");
        assertEquals(new SimpleDateFormat("HH:mm").format(new Date((time + 15 * 60) * 1000)), Host.text(main, body_time));
        assertEquals(View.VISIBLE, main.findViewById(filter_pet).getVisibility());
        assertTrue(Host.text(main, timer_text).matches("[23]:\\d\\d"));
        MapView map = main.findViewById(mapview);
        Host.until(() -> map.getMarkers().size() == 3 && !map.getOverlays().isEmpty());
        assertEquals(2, map.getOverlays().get(0).getPoints().size());
        b.call(D, "take_order", "order_id", id);
        Host.until(() -> Host.screen(main) instanceof ClientAcceptOrderFragment);
        assertEquals(str(R.string.cb_order_arrived), Host.text(main, top_header));
        assertEquals("Петров Иван", Host.text(main, user_name));
    }

    @Test
    public void waitingCountsDownTheServersIntervalAndEndsOnCancelOnCancelElsewhereAndOnTimeout() throws Exception {
        b.intervalSecond = 120;
        int first = order();
        MainActivity main = enter();
        HoloCircularProgressBar ring = main.findViewById(timer);
        Host.until(() -> !Host.text(main, timer_text).equals("2:00"));
        String[] left = Host.text(main, timer_text).split(":");
        assertEquals((Integer.parseInt(left[0]) * 60 + Integer.parseInt(left[1])) / 120f, ring.getProgress(), 0.001);
        Host.click(main, cancel_btn);
        answer(R.string.cb_order_cancel_confirm, BUTTON_POSITIVE);
        assertEquals(str(R.string.cb_order_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.screen(main) instanceof ClientStartOrderFragment);
        assertEquals(21, order(first).optInt("state"));

        order();
        MainActivity again = enter();
        b.call(P, "cancel_order");
        Host.until(() -> Host.screen(again) instanceof ClientStartOrderFragment);

        int third = order();
        MainActivity last = enter();
        b.intervalSecond = 0;
        answer(R.string.cb_order_timeout_message, BUTTON_POSITIVE);
        assertTrue(Host.screen(last) instanceof ClientStartOrderFragment);
        assertEquals(15, order(third).optInt("state"));
    }

    @Test
    public void takenOrderFollowsTheDriverThroughItsStatesToTheRating() throws Exception {
        int id = order();
        driver();
        b.call(D, "take_order", "order_id", id);
        MainActivity main = enter();
        assertTrue(Host.screen(main) instanceof ClientAcceptOrderFragment);
        Order known = new Order(); // known by id and state only, shown as a list
        known.setId(id);
        known.setState(20);
        CurrentUser.setOrder(known);
        main.setShowMap(false);
        main.handleFromFragment();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(list_container).getVisibility());
        assertEquals(str(R.string.cb_order_arrived), Host.text(main, top_header));
        Host.until(() -> Host.text(main, user_name).equals("Петров Иван"));
        assertEquals("Kia Rio А123ВС", Host.text(main, car_name).trim() + " " + Host.text(main, car_number));
        Host.click(main, btn_call);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:" + D, call.getAction() + " " + call.getData());
        Host.click(main, btn_sms);
        assertEquals("sms:" + D, shadowOf(main).getNextStartedActivity().getData().toString());
        b.call(D, "wait_order", "order_id", id);
        Host.until(() -> Host.text(main, top_header).equals(str(R.string.cb_order_waited)));
        b.call(D, "start_order", "order_id", id);
        Host.until(() -> Host.text(main, top_header).equals(str(R.string.cb_order_started)));
        b.call(D, "finish_order", "order_id", id);
        answer(R.string.cb_order_driver_rating, BUTTON_POSITIVE);
        assertTrue(Host.screen(main) instanceof ClientStartOrderFragment);
        assertEquals(1, data(D, "get_rating").optInt("rating"));
        Host.until(() -> CurrentUser.getHistory().get(id) != null);
    }

    @Test
    public void takenOrderEndsOnThePassengersCancelOnTheDriversCancelAndRatesDown() throws Exception {
        driver();
        int first = order();
        b.call(D, "take_order", "order_id", first);
        MainActivity main = enter();
        Host.click(main, cancel_btn);
        answer(R.string.cb_order_cancel_confirm, BUTTON_POSITIVE);
        assertEquals(str(R.string.cb_order_canceled), ShadowToast.getTextOfLatestToast());
        assertTrue(Host.screen(main) instanceof ClientStartOrderFragment);
        assertEquals(21, order(first).optInt("state"));

        b.call(D, "take_order", "order_id", order());
        MainActivity again = enter();
        b.call(D, "cancel_order");
        answer(R.string.cb_order_driver_cancel, BUTTON_POSITIVE);
        assertTrue(Host.screen(again) instanceof ClientStartOrderFragment);

        int third = order();
        for (String step : new String[]{"take_order", "wait_order", "start_order"}) b.call(D, step, "order_id", third);
        MainActivity last = enter();
        b.call(D, "finish_order", "order_id", third);
        answer(R.string.cb_order_driver_rating, BUTTON_NEGATIVE);
        assertTrue(Host.screen(last) instanceof ClientStartOrderFragment);
        assertEquals(-1, data(D, "get_rating").optInt("rating"));
    }
}
