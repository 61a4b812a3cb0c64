package ru.syrelio.main;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import ru.syrelio.main.ui.SplashActivity;

/** The start: the host's part, then the app from its launcher screen. Run with mvn -B test -Dtest=AppStart. */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        Host.start();
        Activity screen = Host.build(SplashActivity.class, null);
        System.out.println("started " + screen.getClass().getSimpleName());
        Host.idle();
        Intent next;
        while ((next = shadowOf(screen).getNextStartedActivity()) != null) {
            screen = Host.build(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next);
            System.out.println("started " + screen.getClass().getSimpleName());
            Host.idle();
        }
        print(screen.getWindow().getDecorView());
        Host.stop();
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText(), hint = ((TextView) view).getHint();
            if (text.length() > 0 || hint != null) System.out.println("  " + text + (hint != null ? " [" + hint + "]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
