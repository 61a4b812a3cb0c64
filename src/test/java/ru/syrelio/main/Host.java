package ru.syrelio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import backend.Backend;
import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.ui.SplashActivity;
import ru.syrelio.main.ui.login.LoginActivity;

/** The host's part under Robolectric: the backend stand-in, the system's downloads, the main looper. */
public final class Host {
    public static Backend backend;
    private static final Set<Long> downloaded = new HashSet<>();
    private static final List<ActivityController<?>> screens = new ArrayList<>();

    public static Backend start() throws Exception {
        backend = Backend.start();
        HttpHelper.HOST = backend.host();
        HttpHelper.url = HttpHelper.HOST + "api.php";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        HttpHelper.msCookieManager.getCookieStore().removeAll();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        CabbeeApplication.saveTimeStamp(); // the app's process starts now, as on a phone
        downloaded.clear();
        return backend;
    }

    /** Destroys the test's screens, as the system would, so that their threads stop; then the backend. */
    public static void stop() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            if (!screens.get(i).get().isDestroyed()) screens.get(i).pause().stop().destroy();
        }
        screens.clear();
        shadowOf(Looper.getMainLooper()).idle(); // what the closed screens left, such as a hint's dismissal
        if (backend != null) backend.stop();
    }

    /** Creates and resumes a screen as the system would start it. */
    public static <T extends Activity> T build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        screens.add(controller);
        return controller.get();
    }

    /** Runs what the main looper holds, completing the downloads the app asked for on the way. */
    public static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!download()) break;
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the looper until the condition holds; the app's background threads and the server go on meanwhile. */
    public static void until(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(50);
        }
        if (!condition.getAsBoolean()) throw new AssertionError("timed out");
    }

    /** The screen that the activity started last, created and resumed as the system would, its intent copied. */
    public static <T extends Activity> T next(Activity from, Class<T> type) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        if (intent == null || !intent.getComponent().getClassName().equals(type.getName())) {
            throw new AssertionError("started " + intent + ", not " + type.getSimpleName());
        }
        T activity = build(type, parcel(intent));
        idle();
        return activity;
    }

    /** Hands the finished screen's result back to the one that started it, as the system does; returns its data. */
    public static Intent back(Activity to, Activity finished) throws Exception {
        if (!finished.isFinishing()) throw new AssertionError(finished.getClass().getSimpleName() + " has not finished");
        Intent data = parcel(shadowOf(finished).getResultIntent());
        shadowOf(to).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), data);
        idle();
        return data;
    }

    /** The fragment the main screen shows. */
    public static Fragment screen(FragmentActivity main) {
        return main.getSupportFragmentManager().findFragmentById(R.id.placeholder);
    }

    public static void click(Activity activity, int id) throws Exception {
        activity.findViewById(id).performClick();
        idle();
    }

    public static void type(Activity activity, int id, String text) throws Exception {
        ((EditText) activity.findViewById(id)).setText(text);
        idle();
    }

    public static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The chosen item's row is highlighted; a row reused for another item is not. */
    public static void chosenOnlyOnItsRow(ListView list, int chosen, int other) {
        View row = list.getAdapter().getView(chosen, null, list);
        if (row.getBackground() == null) throw new AssertionError("chosen row not highlighted");
        if (list.getAdapter().getView(other, row, list).getBackground() != null) throw new AssertionError("reused row still highlighted");
    }

    /** The intent as another process receives it: its extras copied through a Parcel. */
    public static Intent parcel(Intent intent) {
        if (intent == null) return null;
        Parcel parcel = Parcel.obtain();
        intent.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Intent copy = Intent.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return copy;
    }

    /** The launcher screen, after the reference database has come, hands on to the login screen. */
    public static LoginActivity login() throws Exception {
        SplashActivity splash = build(SplashActivity.class, null);
        idle();
        return next(splash, LoginActivity.class);
    }

    /** A new account with names set and the given role (0 passenger, 1 driver); returns its code. */
    public static String account(String phone, int role) {
        backend.call(null, "registration", "phone", phone);
        backend.call(phone, "set_personal", "first_name", "Иван", "last_name", "Петров");
        backend.call(phone, "set_role", "role", role);
        return backend.code(phone);
    }

    /** Types the phone and code into the login screen and presses the login button. */
    public static void signIn(LoginActivity login, String phone, String code) throws Exception {
        ((EditText) login.findViewById(R.id.username)).setText(phone);
        ((EditText) login.findViewById(R.id.password)).setText(code);
        login.findViewById(R.id.login_btn).performClick();
        idle();
    }

    private static boolean download() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        DownloadManager dm = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        boolean any = false;
        for (long id = 0; id <= shadowOf(dm).getRequestCount() + downloaded.size() + 1; id++) {
            DownloadManager.Request request = shadowOf(dm).getRequest(id);
            if (request == null || !downloaded.add(id)) continue;
            Uri destination = shadowOf(request).getDestination();
            File file = new File(destination.getPath());
            file.getParentFile().mkdirs();
            try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
            any = true;
        }
        return any;
    }
}
