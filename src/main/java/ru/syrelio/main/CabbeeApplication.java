package ru.syrelio.main;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

public class CabbeeApplication extends Application {
    private static final long IDLE_TIME = 10000;

    private static Context context;
    private static Activity lastActivity;
    private static long lastInteraction = System.currentTimeMillis();

    @Override
    public void onCreate() {
        super.onCreate();
        context = getApplicationContext();
    }

    public static Context getContext() {
        return context;
    }

    public static void saveTimeStamp() {
        lastInteraction = System.currentTimeMillis();
    }

    public static boolean isIdle() {
        return System.currentTimeMillis() - lastInteraction > IDLE_TIME;
    }

    public static void setLastActivity(Activity activity) {
        lastActivity = activity;
    }
}
