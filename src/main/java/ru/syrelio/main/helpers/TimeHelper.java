package ru.syrelio.main.helpers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TimeHelper {
    public static String format(int seconds) {
        return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
    }

    public static String formatDate(Date date) {
        return new SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.US).format(date);
    }

    public static String getTime(Date date, double offset) {
        Date time = new Date(date.getTime() + (long) (offset * 60000));
        return new SimpleDateFormat("HH:mm", Locale.US).format(time);
    }
}
