/*
 * Startup screen that gates login on the server's version check. onCreate registers a
 * download-complete receiver, switches to the test host in debuggable builds and asks for the
 * current app and database versions. An outdated app gets an alert and goes no further. A changed
 * database version deletes the local database file and downloads a new one, after which the
 * receiver migrates it, stores the version and logs in. An unchanged version logs in at once.
 */
package ru.syrelio.main.ui;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.io.File;

import ru.syrelio.main.R;
import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetActualVersionsRequest;
import ru.syrelio.main.api.responses.GetActualVersionsResponse;
import ru.syrelio.main.helpers.FileHelper;
import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.helpers.PreferencesHelper;
import ru.syrelio.main.model.Filter;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.orm.SyncData;
import ru.syrelio.main.ui.login.LoginActivity;

public class SplashActivity extends BaseUIActivity {

    public int getScreenId(){
       return Screen.SPLASH;
    }

    private static final String TAG = "SplashActivity";
    private static final int ACTIVITY_LOGIN = 1;
    private String db_version;
    private String downloadCompleteIntentName = DownloadManager.ACTION_DOWNLOAD_COMPLETE;
    private IntentFilter downloadCompleteIntentFilter = new IntentFilter(downloadCompleteIntentName);
    private static final String LAST_DB_SYNC = "last_db";
    /**
     * Reacts to the first completion broadcast it gets and unregisters itself first, so later
     * broadcasts are not handled.
     */
    private BroadcastReceiver downloadCompleteReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            unregisterReceiver(this);
            new SyncData(context, "cabbee.db").migrate(context);
            // The version is stored only after migrate returns, so a migration that throws leaves
            // the old value and the next launch downloads again.
            PreferencesHelper.setPref(LAST_DB_SYNC, db_version);
            tryLogin();
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        // Registered before the request is sent, so the completion broadcast cannot arrive before
        // a receiver exists.
        registerReceiver(downloadCompleteReceiver, downloadCompleteIntentFilter);

        {
            int flag = getApplicationInfo().flags;         
            // Debuggable builds use the test server; the download URL below is also built from
            // HOST.
            if ((flag & ApplicationInfo.FLAG_DEBUGGABLE) != 0) {
                HttpHelper.HOST = "https://api-test.service.example/";
                HttpHelper.url = HttpHelper.HOST + "api.php";
            }       
        }

        new GetActualVersionsRequest(new ResponseHandler<GetActualVersionsResponse>() {
            @Override
            public void handleResponse(GetActualVersionsResponse response) {

                PackageManager manager = getApplicationContext().getPackageManager();
                String package_name = getApplicationContext().getPackageName();
                PackageInfo info = null;

                try {
                    info = manager.getPackageInfo(package_name, 0);

                    String current_version_name = info.versionName;
                    // versionName must parse as a number: "1.5" gives 1.5 and is compared with the
                    // server's Android version, while a name such as "1.5.2" throws and ends in
                    // the no-connection alert.
                    Double current_version = Double.parseDouble(current_version_name);

                    if (current_version < response.getAndroidVersion()) {
                        Messages.showAlert("Ваша версия приложения устарела. "
                                + "Пожалуйста, загрузите последнюю версию.", SplashActivity.this);

                    } else {

                        final String db_new_version = response.getDatabaseVersion();
                        String last_db_sync_version = PreferencesHelper.getPrefs(SplashActivity.this).getString(
                                LAST_DB_SYNC, "");

                        // Any difference between the stored and reported strings, not only a newer
                        // version, triggers a download.
                        if (!last_db_sync_version.equals(db_new_version)) {

                            String title = "cabbee.db";
                            File localFile = new File(FileHelper.getInstance().DB_FILES + title);
                            // While this file is absent, BaseUIActivity.getMessage returns no tip.
                            if (localFile.exists())
                                localFile.delete();
                            String url = HttpHelper.HOST + "files/db/db.sqlite";
                            String private_folder = FileHelper.getInstance().DB_FILES;
                            FileHelper.getInstance().downloadFile(SplashActivity.this, url, title, private_folder);

                            // Kept for the receiver, which stores it once the download completes.
                            db_version = db_new_version;

                        } else {
                            tryLogin();
                        }
                    }

                } catch (Exception e) {
                    // Any failure lands here, including missing package info or an unparsable
                    // version.
                    Messages.showAlert(getString(R.string.cb_error_noconnect), SplashActivity.this);
                }
            }
        }).execute(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            unregisterReceiver(downloadCompleteReceiver);
        } catch (IllegalArgumentException ignored) {
            // already unregistered when the download completed
        }
    }

    /**
     * Runs Filter.sync, then starts login for a result with ACTIVITY_LOGIN.
     */
    protected void tryLogin() {
        Filter.sync();
        Intent intent = new Intent(SplashActivity.this, LoginActivity.class);
        startActivityForResult(intent, ACTIVITY_LOGIN);
    }
}
