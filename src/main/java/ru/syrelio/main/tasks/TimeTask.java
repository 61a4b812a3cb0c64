/*
 * Background thread that, about once a second while unpaused, posts tick to its activity's UI
 * thread when no hint is showing, the application is idle and tips are enabled. tick then rechecks
 * those conditions and shows the activity's message as a UserHint. While paused it sleeps in 500
 * ms steps, and setStop ends it.
 */
package ru.syrelio.main.tasks;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.ui.ITimeActivity;
import ru.syrelio.main.ui.UserHint;

public class TimeTask extends Thread {
	private ITimeActivity activity;
	private volatile boolean paused = false;
	private volatile boolean stop = false;

	public TimeTask() {
	}

	public void setActivity(ITimeActivity activity) {
		this.activity = activity;
	}

	public void setPaused(boolean paused) {
		this.paused = paused;
	}

	public void setStop(boolean stop) {
		this.stop = stop;
	}

	void tick() {
		// The conditions are checked again here because they can change between posting and
		// running; an empty result means nothing is shown.
		String message = paused || UserHint.isShowDialog() || !CabbeeApplication.isIdle() ? "" : activity.getMessage();
		if (message.isEmpty())
			return;
		UserHint.showMessage(message, (FragmentActivity) activity);
		((FragmentActivity) activity).getSupportFragmentManager().executePendingTransactions();
	}

	@Override
	public void run() {
		while (!stop) {
			while (!paused) {
				if (!UserHint.isShowDialog() &&CabbeeApplication.isIdle() &&
					activity != null) {
					if (CurrentUser.getSettings().isTips())
						((Activity) activity).runOnUiThread(TimeTaskRunnable.create(this));
				}

				try {
					if (!stop)
						sleep(1000);
					else
						return;
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			try {
				sleep(500);
			} catch (Exception e) {
				Log.e("TimeTask", e.getMessage());
			}

			if (stop)
				break;
		}

	}
}
