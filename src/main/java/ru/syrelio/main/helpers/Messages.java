package ru.syrelio.main.helpers;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Build;
import android.widget.Toast;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.OrderState;

public class Messages {
    private static final String CHANNEL_ID = "orders";
    private static final int NOTIFICATION_ORDER = 1;

    public static void showMessage(String message, Context context) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    public static void showMessage(String message) {
        showMessage(message, CabbeeApplication.getContext());
    }

    public static void showAlert(String message, Context context) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setCancelable(false)
                .setPositiveButton("ОК", (dialog, id) -> dialog.cancel())
                .show();
    }

    public static void sound(Context context) {
        if (CurrentUser.getSettings().isSounds()) {
            Ringtone ringtone = RingtoneManager.getRingtone(context,
                    RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
            if (ringtone != null) ringtone.play();
        }
    }

    public static void notificationOrder(Context context, int state) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "Заказы",
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(OrderState.getNotificationTitle(state))
                .setContentText(OrderState.getNotificationText(state))
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ORDER, builder.build());
    }
}
