package ru.syrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.mapbox.mapboxsdk.overlay.Marker;
import com.mapbox.mapboxsdk.views.MapView;

import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.ui.fragments.DriverAcceptOrderFragment;
import ru.syrelio.main.ui.fragments.DriverSearchOrderFragment;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.sliding.MainActivity;

/** Driver jobs: search and take orders, carry one out. */
@RunWith(RobolectricTestRunner.class)
public class DriverTest {
    private static final String DRIVER = "79990000001", PASSENGER = "79990000002";
    private Backend backend;
    private int id;

    @Before
    public void setUp() throws Exception {
        backend = Host.start();
        Host.account(PASSENGER, 0);
        backend.call(PASSENGER, "set_personal", "first_name", "анна", "last_name", "смирнова");
        id = place(PASSENGER, 300);
    }

    /** The passenger's order from Тверская улица, 1 to Арбат, 10 at the price; returns its id. */
    private int place(String passenger, int price) {
        return backend.call(passenger, "set_order", "from_city", "Москва", "from_street", "Тверская улица", "from_house", "1",
                "from_porch", "", "from_lat", 55.7572, "from_lng", 37.6138, "to_city", "Москва", "to_street", "Арбат",
                "to_house", "10", "to_porch", "", "to_lat", 55.751, "to_lng", 37.5958, "price", price, "time_offset", 0,
                "comment", "").optJSONObject("data").optJSONObject("order").optInt("order_id");
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    /** A driver with a car near the order, money, and the order advanced by these methods, signed in. */
    private MainActivity driver(int money, String... advance) throws Exception {
        String code = Host.account(DRIVER, 1);
        backend.call(DRIVER, "set_car", "number", "А123ВС77", "brand_id", 2, "model_id", 4, "color_id", 1, "active", 1);
        backend.call(DRIVER, "set_position", "lat", 55.7599, "lng", 37.6109);
        backend.credit(DRIVER, money);
        for (String method : advance) assertEquals(0, backend.call(DRIVER, method, "order_id", id).optInt("error"));
        LoginActivity login = Host.login();
        Host.signIn(login, DRIVER, code);
        Intent main = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        MainActivity activity = Host.build(MainActivity.class, main);
        Host.idle();
        return activity;
    }

    private JSONObject order() {
        return backend.call(PASSENGER, "get_order_passenger", "order_id", id).optJSONObject("data").optJSONObject("order");
    }

    private static Marker marker(MapView map, double lat, double lng) {
        for (Marker m : map.getMarkers()) {
            if (Math.abs(m.getPoint().getLatitude() - lat) < 1e-6 && Math.abs(m.getPoint().getLongitude() - lng) < 1e-6) return m;
        }
        return null;
    }

    private static boolean route(MapView map) {
        return !map.getOverlays().isEmpty() && map.getOverlays().get(0).getPoints().size() == 2
                && Math.abs(map.getOverlays().get(0).getPoints().get(1).getLongitude() - 37.5958) < 1e-6;
    }

    private static View take(View row) {
        ArrayList<View> found = new ArrayList<>();
        row.findViewsWithText(found, "Взять заказ", View.FIND_VIEWS_WITH_TEXT);
        return found.get(0);
    }

    @Test
    public void searchListsOrdersAndTakingOneWithMoneyOpensTheAcceptedScreen() throws Exception {
        MainActivity main = driver(100);
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);
        assertEquals(main.getString(R.string.cb_order_search), Host.text(main.getWindow().getDecorView(), R.id.top_header));
        MapView map = main.findViewById(R.id.mapview);
        Host.until(() -> marker(map, 55.7572, 37.6138) != null);
        assertEquals(2, map.getMarkers().size()); // the driver and the order's start
        main.findViewById(R.id.toggle_button).performClick();
        assertEquals(View.INVISIBLE, main.findViewById(R.id.map_container).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_container).getVisibility());
        Host.idle();
        View row = ((ListView) main.findViewById(R.id.list)).getChildAt(0);
        assertEquals("Смирнова Анна", Host.text(row, R.id.user_name));
        assertEquals(View.GONE, row.findViewById(R.id.body_row).getVisibility());

        row.performClick();
        row.performClick(); // closed again before its route came
        Host.idle();
        assertTrue(map.getOverlays().isEmpty());
        row.performClick();
        Host.until(() -> route(map));
        assertEquals(View.VISIBLE, row.findViewById(R.id.body_row).getVisibility());
        assertEquals("Тверская улица, 1", Host.text(row, R.id.body_from_street));
        assertTrue(marker(map, 55.751, 37.5958) != null); // the destination
        assertEquals(55.7572, map.getOverlays().get(0).getPoints().get(0).getLatitude(), 1e-6);

        take(row).performClick();
        Host.idle();
        assertEquals(20, order().optInt("state"));
        assertEquals(20, CurrentUser.getOrder().getState());
        assertTrue(Host.screen(main) instanceof DriverAcceptOrderFragment);
        Host.until(() -> CurrentUser.getUser().getMoney() == 70);
    }

    @Test
    public void aReusedRowShowsTheOrderOfItsNewPosition() throws Exception {
        String other = "79990000003";
        Host.account(other, 0);
        place(other, 400);
        MainActivity main = driver(100);
        main.findViewById(R.id.toggle_button).performClick();
        ListView list = main.findViewById(R.id.list);
        Host.until(() -> list.getCount() == 2);
        View row = list.getAdapter().getView(0, null, list);
        String first = Host.text(row, R.id.price_text);
        assertNotEquals(first, Host.text(list.getAdapter().getView(1, row, list), R.id.price_text));
    }

    @Test
    public void takingWithoutMoneyShowsTheMessageAndChangesNothing() throws Exception {
        MainActivity main = driver(20);
        MapView map = main.findViewById(R.id.mapview);
        Host.until(() -> marker(map, 55.7572, 37.6138) != null);
        Rect at = marker(map, 55.7572, 37.6138).getRect();
        long t = SystemClock.uptimeMillis();
        map.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at.centerX(), at.centerY(), 0));
        map.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, at.centerX(), at.centerY(), 0));
        Host.until(() -> route(map));
        assertTrue(marker(map, 55.751, 37.5958) != null);
        View bubble = null; // the chosen order's bubble (the other is the destination's) leads to its row in the list
        for (int i = 0; i < map.getChildCount(); i++) {
            if (Host.text(map.getChildAt(i), R.id.tooltip_description).equals("Тверская улица, 1")) bubble = map.getChildAt(i);
        }
        bubble.performClick();
        Host.idle();
        assertEquals(View.VISIBLE, main.findViewById(R.id.list_container).getVisibility());
        View row = ((ListView) main.findViewById(R.id.list)).getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.body_row).getVisibility());

        take(row).performClick();
        Host.idle();
        assertEquals("На счету недостаточно денег", ShadowToast.getTextOfLatestToast());
        assertEquals(10, order().optInt("state"));
        assertEquals(20, backend.call(DRIVER, "get_money").optJSONObject("data").optDouble("money"), 0);
        assertNull(CurrentUser.getOrder());
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);
    }

    @Test
    public void carryingOutSendsArrivedStartFinishByTheButtonAndEndsInSearch() throws Exception {
        MainActivity main = driver(100, "take_order");
        assertTrue(Host.screen(main) instanceof DriverAcceptOrderFragment);
        View root = main.getWindow().getDecorView();
        TextView button = main.findViewById(R.id.arrive_btn);
        Host.until(() -> button.getText().length() > 0);
        assertEquals("Смирнова Анна", Host.text(root, R.id.user_name));
        assertEquals("Арбат, 10", Host.text(root, R.id.body_to_street));
        main.findViewById(R.id.btn_call).performClick();
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:" + PASSENGER, call.getDataString());
        main.findViewById(R.id.btn_sms).performClick();
        Intent sms = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:" + PASSENGER, sms.getDataString());

        int[] texts = {R.string.cb_order_arrive, R.string.cb_order_start_by_driver, R.string.cb_order_finish};
        int[] headers = {R.string.cb_order_arrived, R.string.cb_order_waited, R.string.cb_order_started};
        for (int i = 0; i < 3; i++) {
            assertEquals(20 + 10 * i, order().optInt("state"));
            String text = main.getString(texts[i]), header = main.getString(headers[i]);
            Host.until(() -> text.equals(button.getText().toString()) && header.equals(Host.text(root, R.id.top_header)));
            button.performClick();
            Host.idle();
        }
        assertEquals(50, order().optInt("state"));
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);
    }

    @Test
    public void driverCancelsOnlyAfterConfirming() throws Exception {
        MainActivity main = driver(100, "take_order", "wait_order");
        TextView button = main.findViewById(R.id.arrive_btn);
        Host.until(() -> button.getText().length() > 0);
        main.findViewById(R.id.cancel_btn).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.cb_order_cancel_confirm), shadowOf(confirm).getMessage().toString());
        confirm.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        Host.idle();
        assertEquals(30, order().optInt("state"));
        assertTrue(Host.screen(main) instanceof DriverAcceptOrderFragment);

        main.findViewById(R.id.cancel_btn).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertEquals(32, order().optInt("state"));
        assertEquals(main.getString(R.string.cb_order_canceled), ShadowToast.getTextOfLatestToast());
        assertNull(CurrentUser.getOrder());
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);
    }

    @Test
    public void passengerCancelShowsItsMessageAndReturnsToSearch() throws Exception {
        MainActivity main = driver(100, "take_order");
        TextView button = main.findViewById(R.id.arrive_btn);
        Host.until(() -> button.getText().length() > 0);
        backend.call(PASSENGER, "cancel_order");
        String message = main.getString(R.string.cb_order_client_cancel_msg);
        Host.until(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && message.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        assertTrue(Host.screen(main) instanceof DriverAcceptOrderFragment);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Host.idle();
        assertNull(CurrentUser.getOrder());
        assertTrue(Host.screen(main) instanceof DriverSearchOrderFragment);
    }

    @Test
    public void dispatchOpensAcceptedScreenFor20To40AndSearchOtherwiseWithTheMapBackAfterCancels() throws Exception {
        MainActivity main = driver(100, "take_order");
        for (int state : new int[]{0, 10, 15, 20, 21, 22, 30, 31, 32, 40, 41, 42, 50}) {
            Order o = null;
            if (state > 0) {
                o = new Order();
                o.setId(id);
                o.setState(state);
            }
            CurrentUser.setOrder(o);
            main.setShowMap(false);
            main.handleFromFragment();
            Host.idle();
            boolean accepted = state == 20 || state == 30 || state == 40, cancelled = state % 10 == 1 || state % 10 == 2;
            assertEquals("state " + state, accepted ? DriverAcceptOrderFragment.class : DriverSearchOrderFragment.class,
                    Host.screen(main).getClass());
            assertEquals("state " + state, accepted ? View.INVISIBLE : View.VISIBLE, main.findViewById(R.id.menu_button).getVisibility());
            assertEquals("state " + state, cancelled, main.isShowMap());
        }
    }
}
