/*
 * Loops on the service's worker thread, calling the static map fragment's hiddenRefreshedAction
 * whenever that fragment reports isPaused. It waits three seconds between checks and stops once
 * onDestroy sets the stopped flag.
 */
package ru.syrelio.main.services;

import android.app.IntentService;
import android.content.Intent;

import ru.syrelio.main.ui.fragments.BaseMapFragment;

public class UpdateInfoService extends IntentService {

	final String LOG_TAG = "UpdateInfoService";

	public static BaseMapFragment mapFragment;

	private static final int TIMEOUT = 3000;
	private volatile boolean stopped;

	public UpdateInfoService() {
		super("UpdateInfoService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		while (!stopped) {
			synchronized (this) {
				action();
			}
		}
	}

	protected void action() {
		try {
			if (mapFragment.isPaused)
				mapFragment.hiddenRefreshedAction(this);
			// wait needs this object's monitor, which the synchronized block in onHandleIntent
			// holds.
			wait(TIMEOUT);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
	}
}
