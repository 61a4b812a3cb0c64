/*
 * Polls the best known location every five seconds on the worker thread until onDestroy sets the
 * stopped flag. Each location is copied into the logged-in user's coordinate and sent to the
 * server with a SetPositionRequest.
 */
package ru.syrelio.main.services;

import android.app.IntentService;
import android.content.Intent;
import android.location.Location;

import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.SetPositionRequest;
import ru.syrelio.main.api.responses.SimpleResponse;
import ru.syrelio.main.helpers.location.AdvancedLocationManager;
import ru.syrelio.main.model.CurrentUser;

public class UpdateLocationIntentService extends IntentService {
	static final String TAG = "GCMDemo";

	private static final int TIMEOUT = 5000;
	private volatile boolean stopped;

	public UpdateLocationIntentService() {
		super("UpdateLocationIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		AdvancedLocationManager locationManager = AdvancedLocationManager.getInstance();
		while (!stopped) {
			synchronized (this) {
				try {
					// When no manager existed at start, getInstance is retried on each pass, and
					// only an instance obtained here is started by this loop.
					if (locationManager == null) {
						locationManager = AdvancedLocationManager.getInstance();
						if (locationManager != null)
							locationManager.start();
					}
					if (locationManager != null) {
						Location location = locationManager.getCurrentBestLocation();
						if (location != null) {
							if (CurrentUser.getUser() != null)
								CurrentUser.getUser().getCoordinate().migrate(location);
							// The handler is empty, so the server's answer is ignored.
							SetPositionRequest request = new SetPositionRequest(location, new ResponseHandler<SimpleResponse>() {							
								@Override
								public void handleResponse(SimpleResponse response) {
								}
							});
							request.execute(this);
						}
					}
					// Waits up to 5000 ms while holding the monitor that wait requires; any
					// exception in the pass is printed and the loop continues.
					wait(TIMEOUT);

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopped = true;
	}
}
