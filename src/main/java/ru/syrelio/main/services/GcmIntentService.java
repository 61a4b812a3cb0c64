package ru.syrelio.main.services;

import android.app.IntentService;
import android.content.Intent;

import ru.syrelio.main.helpers.Messages;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.ui.sliding.BaseActivity;

/**
 * Handles a pushed order state: extras "order_id" and "state" (strings, as the push carries them).
 */
public class GcmIntentService extends IntentService {

    public static BaseActivity currentActivity;

    public GcmIntentService() {
        super("GcmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String state = intent.getStringExtra("state");
        if (state == null) {
            return;
        }
        int orderState = Integer.parseInt(state);
        Messages.notificationOrder(this, orderState);
        final BaseActivity activity = currentActivity;
        if (activity != null && !activity.isPaused) {
            Order order = CurrentUser.getOrder();
            if (order != null && String.valueOf(order.getId()).equals(intent.getStringExtra("order_id"))) {
                order.setState(orderState);
            }
            activity.runOnUiThread(activity::handleFromFragment);
        }
    }
}
