package ru.syrelio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.HashSet;
import java.util.Set;

import backend.Backend;
import ru.syrelio.main.api.HttpHelper;

/** The host's part under Robolectric: the backend stand-in, the system's downloads, the main looper. */
public final class Host {
    public static Backend backend;
    private static final Set<Long> downloaded = new HashSet<>();

    public static Backend start() throws Exception {
        backend = Backend.start();
        HttpHelper.HOST = backend.host();
        HttpHelper.url = HttpHelper.HOST + "api.php";
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));
        HttpHelper.msCookieManager.getCookieStore().removeAll();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        downloaded.clear();
        return backend;
    }

    public static void stop() {
        if (backend != null) backend.stop();
    }

    /** Runs what the main looper holds, completing the downloads the app asked for on the way. */
    public static void idle() throws Exception {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (!download()) break;
        }
        shadowOf(Looper.getMainLooper()).idle();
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
