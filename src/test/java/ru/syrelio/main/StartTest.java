package ru.syrelio.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import ru.syrelio.main.api.HttpHelper;
import ru.syrelio.main.helpers.BaseSQLite;
import ru.syrelio.main.ui.SplashActivity;
import ru.syrelio.main.ui.login.LoginActivity;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Before
    public void setUp() throws Exception {
        Host.start();
    }

    @After
    public void tearDown() {
        Host.stop();
    }

    @Test
    public void splashDownloadsTheReferenceDatabaseAndOpensLogin() throws Exception {
        LoginActivity login = Host.login();
        assertFalse(BaseSQLite.getInstance(login).getBrands().isEmpty());
        assertNotNull(BaseSQLite.getInstance(login).getTip(login.getScreenId()));
    }

    @Test
    public void outdatedVersionShowsTheAlertAndStops() throws Exception {
        Host.backend.androidVersion = 2.0;
        SplashActivity splash = Host.build(SplashActivity.class, null);
        Host.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(alert).getMessage().toString().startsWith("Ваша версия приложения устарела"));
        assertNull(shadowOf(splash).getNextStartedActivity());
    }

    @Test
    public void unreachableServerShowsTheNoConnectionAlert() throws Exception {
        HttpHelper.url = "http://127.0.0.1:1/api.php";
        SplashActivity splash = Host.build(SplashActivity.class, null);
        Host.idle();
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertNotNull(alert);
        assertEquals(splash.getString(R.string.cb_error_noconnect), shadowOf(alert).getMessage().toString());
    }
}
