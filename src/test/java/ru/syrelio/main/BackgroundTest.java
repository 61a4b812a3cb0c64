package ru.syrelio.main;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.media.*;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.IntentServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Method;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import backend.Backend;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.services.*;
import ru.syrelio.main.ui.SplashActivity;
import ru.syrelio.main.ui.UserHint;
import ru.syrelio.main.ui.fragments.*;
import ru.syrelio.main.ui.login.LoginActivity;
import ru.syrelio.main.ui.sliding.MainActivity;
import ru.syrelio.main.ui.user.order.ChooseAddressActivity;

@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {
    private static final String P = "79992220001", P2 = "79992220003", D = "79992220002";
    private final List<ActivityController<?>> screens = new ArrayList<>();
    private final List<IntentServiceController<?>> services = new ArrayList<>();
    private final List<Thread> workers = new ArrayList<>();
    private Backend b;
    private int order;

    @Before
    public void setUp() throws Exception {
        b = Host.start();
    }

    @After
    public void tearDown() throws Exception {
        for (IntentServiceController<?> s : services) s.destroy();
        for (Thread t : workers) t.interrupt();
        for (ActivityController<?> c : screens) c.pause().stop().destroy();
        Host.stop();
    }

    // --- the host's part ---

    private static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Builds the screen the activity started, pausing the one it covers, as the system does. */
    private <T extends Activity> ActivityController<T> open(ActivityController<?> from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from.get()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        from.pause();
        ActivityController<T> c = Robolectric.buildActivity(type, Host.parcel(intent)).setup();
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

    /** The intent with which the app started the service. */
    private static Intent started(Class<?> type) {
        for (Intent i; (i = shadowOf(app()).getNextStartedService()) != null; ) {
            if (i.getComponent().getClassName().equals(type.getName())) return i;
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    private static String stopped() {
        return shadowOf(app()).getNextStoppedService().getComponent().getClassName();
    }

    /** The system's part for an IntentService: creates it and runs its work on a worker thread. */
    private <T extends IntentService> IntentServiceController<T> run(Class<T> type, Intent intent) throws Exception {
        IntentServiceController<T> service = Robolectric.buildIntentService(type, intent).create();
        services.add(service);
        Method work = type.getDeclaredMethod("onHandleIntent", Intent.class);
        work.setAccessible(true);
        Thread worker = new Thread(() -> {
            try { work.invoke(service.get(), intent); } catch (ReflectiveOperationException e) { throw new RuntimeException(e); }
        });
        workers.add(worker);
        worker.start();
        return service;
    }

    private static Intent push(int order, int state) {
        return new Intent().putExtra("order_id", String.valueOf(order)).putExtra("state", String.valueOf(state));
    }

    private static void locate(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        location.setAccuracy(10);
        location.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
    }

    /** The phone's notification sound, volume up; returns the players the app creates for it. */
    private static List<MediaPlayer> speaker() {
        AudioManager audio = (AudioManager) app().getSystemService(Context.AUDIO_SERVICE);
        audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app(), RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        List<MediaPlayer> players = new CopyOnWriteArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        return players;
    }

    private static long played(List<MediaPlayer> players) {
        return players.stream().filter(MediaPlayer::isPlaying).count();
    }

    private static NotificationManager notifications() {
        return (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private static String notified() {
        return shadowOf(shadowOf(notifications()).getAllNotifications().get(0)).getContentTitle().toString();
    }

    private static void touch(Activity activity) throws Exception {
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Host.idle();
    }

    /** Host.until for the app's longer waits (the 10 s of idleness), with or without the system's downloads. */
    private static void until(BooleanSupplier condition, long millis, boolean downloads) throws Exception {
        for (long end = System.currentTimeMillis() + millis; !condition.getAsBoolean(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            if (downloads) Host.idle();
            else shadowOf(Looper.getMainLooper()).idle();
        }
    }

    // --- the other side, through the backend ---

    private int order(String passenger) {
        return b.call(passenger, "set_order", "from_city", "Москва", "from_street", "Тверская улица", "from_house", "1",
                "from_lat", 55.7572, "from_lng", 37.6138, "to_city", "Москва", "to_street", "Тверская улица", "to_house", "13",
                "to_lat", 55.7615, "to_lng", 37.6094, "price", 500, "time_offset", 15)
                .optJSONObject("data").optJSONObject("order").optInt("order_id");
    }

    /** The passenger, with an order a driver could take, on the screen that waits for a driver. */
    private ActivityController<MainActivity> waiting() throws Exception {
        Host.account(P, 0);
        order = order(P);
        driver();
        ActivityController<MainActivity> main = enter(login(), P);
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);
        return main;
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

    // --- the jobs ---

    @Test
    public void driverPositionReachesTheServerUntilLogout() throws Exception {
        driver();
        Host.account(P, 0);
        order = order(P);
        ActivityController<LoginActivity> login = login();
        ActivityController<MainActivity> main = enter(login, D);
        IntentServiceController<?> service = run(UpdateLocationIntentService.class, started(UpdateLocationIntentService.class));
        assertNull(nearby(order));

        locate(55.7599, 37.6109);
        Host.until(() -> nearby(order) != null);
        assertEquals(55.7599, nearby(order).optDouble("lat"), 1e-6);
        assertEquals(37.6109, nearby(order).optDouble("lng"), 1e-6);
        assertEquals(55.7599, CurrentUser.getUser().getCoordinate().getLat(), 1e-6);

        ListView menu = (ListView) main.get().findViewById(android.R.id.list);
        shadowOf(menu).populateItems();
        shadowOf(menu).performItemClick(5); // exit
        shadowOf(login.get()).receiveResult(main.get().getIntent(), shadowOf(main.get()).getResultCode(), null);
        Host.idle();
        assertEquals(UpdateLocationIntentService.class.getName(), stopped());
        service.destroy();
        workers.get(0).join(7000);
        assertFalse(workers.get(0).isAlive());
        locate(55.7615, 37.6094);
        Host.idle();
        assertEquals(55.7599, nearby(order).optDouble("lat"), 1e-6);
    }

    @Test
    public void passengerAwayIsNotifiedOfTheTakenOrderAndSeesItOnReturn() throws Exception {
        ActivityController<MainActivity> main = waiting();
        Intent intent = started(UpdateInfoService.class);
        main.pause();
        run(UpdateInfoService.class, intent);

        b.call(D, "take_order", "order_id", order);
        Host.until(() -> shadowOf(notifications()).size() == 1);
        assertEquals("Водитель принял заказ", notified());
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);

        main.resume();
        Host.idle();
        assertTrue(screen(main) instanceof ClientAcceptOrderFragment);
        assertEquals(20, CurrentUser.getOrder().getState());
        assertEquals(UpdateInfoService.class.getName(), stopped()); // with the waiting screen
        services.get(0).destroy();
        workers.get(0).join(6000);
        assertFalse(workers.get(0).isAlive());
    }

    @Test
    public void acceptedPassengerAwayHearsTheArrivalOnceOnReturnAndOneRefreshGoesOn() throws Exception {
        List<MediaPlayer> sounds = speaker();
        Host.account(P, 0);
        b.call(P, "set_settings", "name", "sounds", "value", 1);
        order = order(P);
        driver();
        b.call(D, "take_order", "order_id", order);
        ActivityController<MainActivity> main = enter(login(), P);
        assertTrue(screen(main) instanceof ClientAcceptOrderFragment);
        Intent intent = started(UpdateInfoService.class);
        main.pause();
        Host.until(() -> refreshers() == 0); // the paused screen's refresh ends, its last answer dropped
        run(UpdateInfoService.class, intent);

        b.call(D, "wait_order", "order_id", order);
        Host.until(() -> shadowOf(notifications()).size() == 1);
        long before = played(sounds);
        main.resume();
        Host.until(() -> refreshers() == 1 && played(sounds) == before + 1);
        for (long end = System.currentTimeMillis() + 4000; System.currentTimeMillis() < end; Thread.sleep(50)) Host.idle();
        assertEquals(before + 1, played(sounds)); // the refresh after it sounds no more
        assertEquals(1, refreshers());
    }

    private static long refreshers() {
        return Thread.getAllStackTraces().values().stream().filter(t -> Arrays.toString(t).contains("RefreshThread.run")).count();
    }

    @Test
    public void waitingDriverAwayHearsEachNewOrderOnce() throws Exception {
        List<MediaPlayer> sounds = speaker();
        driver();
        b.call(D, "set_settings", "name", "sounds", "value", 1);
        Host.account(P, 0);
        Host.account(P2, 0);
        ActivityController<MainActivity> main = enter(login(), D);
        Intent intent = started(UpdateInfoService.class);
        main.pause();
        run(UpdateInfoService.class, intent);

        order(P);
        Host.until(() -> played(sounds) == 1);
        order(P2);
        Host.until(() -> played(sounds) == 2); // a sound for the new order, none again for the one heard before
    }

    @Test
    public void pushOfTheTakenOrderNotifiesAndTheShownScreenRedispatches() throws Exception {
        ActivityController<MainActivity> main = waiting();

        b.call(D, "take_order", "order_id", order);
        run(GcmIntentService.class, push(order, 20));
        workers.get(0).join(2000);
        Host.idle();
        assertTrue(screen(main) instanceof ClientAcceptOrderFragment);
        assertEquals(20, CurrentUser.getOrder().getState());
        assertEquals("Водитель принял заказ", notified());
    }

    @Test
    public void pushWhileAwayOnlyNotifiesAndTheScreenMovesOnOnReturn() throws Exception {
        ActivityController<MainActivity> main = waiting();
        main.pause();

        b.call(D, "take_order", "order_id", order);
        run(GcmIntentService.class, push(order, 20));
        workers.get(0).join(2000);
        Host.idle();
        assertEquals("Водитель принял заказ", notified());
        assertTrue(screen(main) instanceof ClientWaitOrderFragment);

        main.resume();
        Host.until(() -> screen(main) instanceof ClientAcceptOrderFragment);
    }

    @Test
    public void idleScreenShowsItsTipOnceAndTheNextTouchTakesItAway() throws Exception {
        Host.account(P, 0);
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        screens.add(splash);
        splash.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        long touched = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - touched > 12000, 15000, false); // before the download
        assertFalse(UserHint.isShowDialog()); // the splash's tip is in the reference DB, not there yet

        Host.idle();
        ActivityController<LoginActivity> login = open(splash, LoginActivity.class);
        until(UserHint::isShowDialog, 3000, true);
        assertSame(login.get(), UserHint.getLastHint().getActivity());
        assertEquals("Введите номер телефона и код из SMS", tip(UserHint.getLastHint()));
        touch(login.get());

        // a menu screen's tip comes from the app's own tips table, filled from the downloaded reference DB
        MainActivity main = enter(login, P).get();
        until(UserHint::isShowDialog, 13000, true);
        UserHint hint = UserHint.getLastHint();
        assertSame(main, hint.getActivity());
        assertEquals("Укажите откуда и куда ехать и предложите цену", tip(hint));
        for (int i = 0; i < 20; i++) assertEquals(tip(hint), main.getMessage()); // the screen's one tip, each try
        long shown = System.currentTimeMillis();
        until(() -> System.currentTimeMillis() - shown > 2500, 5000, true); // the idle timer goes on
        assertSame(hint, UserHint.getLastHint());
        assertTrue(hint.getDialog().isShowing());

        touch(main);
        assertFalse(UserHint.isShowDialog());
        assertNull(hint.getDialog());
        touch(main);
        assertFalse(CabbeeApplication.isIdle());
    }

    @Test
    public void tipQueuedBeforeTheScreenStopsIsNotShownOnIt() throws Exception {
        ActivityController<LoginActivity> login = login();
        // the looper is not run, so the idle timer's tick waits in it
        for (long end = System.currentTimeMillis() + 15000; !CabbeeApplication.isIdle() || shadowOf(Looper.getMainLooper()).isIdle(); Thread.sleep(50)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
        }
        login.pause().stop();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(UserHint.isShowDialog());
    }

    private static String tip(UserHint hint) {
        return ((TextView) hint.getView().findViewById(R.id.message_text)).getText().toString();
    }

    @Test
    public void noTipWhileTheUserHasTipsOff() throws Exception {
        Host.account(P, 0);
        b.call(P, "set_settings", "name", "tips", "value", 0);
        ActivityController<MainActivity> main = enter(login(), P);
        main.get().findViewById(R.id.to_block).performClick();
        ChooseAddressActivity choose = open(main, ChooseAddressActivity.class).get();
        touch(choose);
        long touched = System.currentTimeMillis();

        until(() -> System.currentTimeMillis() - touched > 12000, 15000, true);
        assertFalse(UserHint.isShowDialog());
        CurrentUser.getSettings().setTips(true); // as the profile's tips switch does
        until(UserHint::isShowDialog, 3000, true);
        assertSame(choose, UserHint.getLastHint().getActivity());
    }
}
