package ru.syrelio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.Backend;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.services.GcmIntentService;
import ru.syrelio.main.services.UpdateInfoService;
import ru.syrelio.main.services.UpdateLocationIntentService;
import ru.syrelio.main.ui.SplashActivity;
import ru.syrelio.main.ui.UserHint;
import ru.syrelio.main.ui.fragments.ClientAcceptOrderFragment;
import ru.syrelio.main.ui.fragments.ClientWaitOrderFragment;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.sliding.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String P = "79992220001", D = "79992220002";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<IntentServiceController<?>> services = new ArrayList<>();
    private final List<Thread> workers = new ArrayList<>();
    private Backend b;

    @Before
    public void setUp() throws Exception {
        b = Host.start();
        CabbeeApplication.saveTimeStamp(); // the app's process starts now, as on a phone
    }

    @After
    public void tearDown() throws Exception {
        for (IntentServiceController<?> s : services) s.destroy();
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        for (Thread t : workers) t.interrupt();
        Host.stop();
    }

    // --- the host's part ---

    private static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the screen the activity started, pausing the one it covers, as the system does. */
    private <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        screens.add(c);
        Host.idle();
        return c;
    }

    private ActivityController<LoginActivity> login() throws Exception {
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        screens.add(splash);
        Host.idle();
        return open(splash, LoginActivity.class);
    }

    private ActivityController<MainActivity> enter(ActivityController<LoginActivity> login, String phone) throws Exception {
        Host.signIn(login.get(), phone, b.code(phone));
        return open(login, MainActivity.class);
    }

    /** The intent with which the app last started the service. */
    private static Intent started(Class<?> type) {
        Intent intent;
        while ((intent = shadowOf((android.app.Application) app()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) return intent;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** The system's part for an IntentService: creates it and runs its work on a worker thread. */
    private <T extends IntentService> IntentServiceController<T> run(Class<T> type, Intent intent) throws Exception {
        IntentServiceController<T> service = Robolectric.buildIntentService(type, intent).create();
        services.add(service);
        Method work = type.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try {
                work.invoke(service.get(), intent);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        worker.setDaemon(true);
        workers.add(worker);
        worker.start();
        return service;
    }

    private static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    // --- the other side, through the backend ---

    private int order() {
        return b.call(P, "set_order", "from_city", "Москва", "from_street", "Тверская улица", "from_house", "1",
                "from_lat", 55.7572, "from_lng", 37.6138, "to_city", "Москва", "to_street", "Тверская улица", "to_house", "13",
                "to_lat", 55.7615, "to_lng", 37.6094, "price", 500, "time_offset", 15)
                .optJSONObject("data").optJSONObject("order").optInt("order_id");
    }

    private void driver() {
        Host.account(D, 1);
        b.call(D, "set_car", "number", "А123ВС", "brand_id", 2, "model_id", 4, "color_id", 1, "active", 1);
        b.credit(D, 1000);
    }

    /** The driver as the passenger's order sees him among the drivers nearby, or null. */
    private JSONObject nearby(int order) {
        JSONArray drivers = b.call(P, "list_order_drivers", "order_id", order).optJSONObject("data").optJSONArray("drivers");
        for (int i = 0; i < drivers.length(); i++) {
            JSONObject user = drivers.optJSONObject(i).optJSONObject("user");
            if (D.equals(user.optString("phone"))) return user;
        }
        return null;
    }

    private static Fragment screen(ActivityController<MainActivity> main) {
        return main.get().getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    // --- the jobs ---

    @Test
    public void driverPositionReachesTheServerUntilLogout() throws Exception {
        driver();
        Host.account(P, 0);
        int order = order();
        ActivityController<LoginActivity> login = login();
        ActivityController<MainActivity> main = enter(login, D);
        IntentServiceController<UpdateLocationIntentService> service = run(UpdateLocationIntentService.class, started(UpdateLocationIntentService.class));
        assertNull(nearby(order));

        locate(55.7599, 37.6109);
        Host.until(() -> nearby(order) != null);
        assertEquals(55.7599, nearby(order).optDouble("lat"), 1e-6);
        assertEquals(37.6109, nearby(order).optDouble("lng"), 1e-6);
        assertEquals(55.7599, CurrentUser.getUser().getCoordinate().getLat(), 1e-6);

        ListView menu = (ListView) main.get().findViewById(android.R.id.list);
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(5);
        assertEquals(200, shadowOf(main.get()).getResultCode());
        shadowOf(login.get()).receiveResult(main.get().getIntent(), 200, null);
        Host.idle();
        assertEquals(UpdateLocationIntentService.class.getName(),
                shadowOf((android.app.Application) app()).getNextStoppedService().getComponent().getClassName());
        service.destroy();
        Thread worker = workers.get(0);
        worker.join(7000);
        assertFalse(worker.isAlive());
        locate(55.7615, 37.6094);
        Host.idle();
        assertEquals(55.7599, nearby(order).optDouble("lat"), 1e-6);
    }

    @Test
    public void passengerAwayIsNotifiedOfTheTakenOrderAndSeesItOnReturn() throws Exception {
        Host.account(P, 0);
        int order = order();
        driver();
        ActivityController<MainActivity> main = enter(login(), P);
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);
        Intent intent = started(UpdateInfoService.class);
        main.pause();
        run(UpdateInfoService.class, intent);

        b.call(D, "take_order", "order_id", order);
        Host.until(() -> shadowOf(notifications()).size() == 1);
        Notification n = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("Водитель принял заказ", shadowOf(n).getContentTitle());
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);

        main.resume();
        Host.idle();
        assertTrue(screen(main) instanceof ClientAcceptOrderFragment);
        assertEquals(20, CurrentUser.getOrder().getState());
        assertEquals(UpdateInfoService.class.getName(),
                shadowOf((android.app.Application) app()).getNextStoppedService().getComponent().getClassName());
        services.get(0).destroy();
        workers.get(0).join(4000);
        assertFalse(workers.get(0).isAlive());
    }

    @Test
    public void pushOfTheTakenOrderNotifiesAndTheShownScreenRedispatches() throws Exception {
        Host.account(P, 0);
        int order = order();
        driver();
        ActivityController<MainActivity> main = enter(login(), P);
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);

        b.call(D, "take_order", "order_id", order);
        run(GcmIntentService.class, new Intent().putExtra("order_id", String.valueOf(order)).putExtra("state", "20"));
        workers.get(0).join(2000);
        Host.idle();
        assertTrue(screen(main) instanceof ClientAcceptOrderFragment);
        assertEquals(20, CurrentUser.getOrder().getState());
        assertEquals("Водитель принял заказ",
                shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle());
    }

    @Test
    public void idleScreenShowsItsTipOnceAndTheNextTouchTakesItAway() throws Exception {
        LoginActivity login = login().get();
        touch(login);
        assertFalse(UserHint.isShowDialog());
        long touched = System.currentTimeMillis();

        until(UserHint::isShowDialog, 15000);
        assertTrue(System.currentTimeMillis() - touched >= 10000);
        UserHint hint = UserHint.getLastHint();
        assertSame(login, hint.getActivity());
        assertEquals("Введите номер телефона и код из SMS",
                ((TextView) hint.getView().findViewById(R.id.message_text)).getText().toString());
        until(() -> System.currentTimeMillis() - touched > 12500, 5000);
        assertSame(hint, UserHint.getLastHint());
        assertTrue(hint.getDialog().isShowing());

        touch(login);
        assertFalse(UserHint.isShowDialog());
        assertNull(hint.getDialog());
        touch(login);
        assertFalse(CabbeeApplication.isIdle());
    }

    private static void touch(Activity activity) throws Exception {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idle();
    }

    /** Like Host.until, for the app's waits longer than Host.until's. */
    private static void until(BooleanSupplier condition, long millis) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Host.idle();
        }
    }
}
