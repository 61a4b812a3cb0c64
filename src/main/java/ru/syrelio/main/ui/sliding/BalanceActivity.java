/*
 * Shows the account balance and keeps a connection to the Play Store in-app billing service.
 * onCreate puts a BalanceFragment in the placeholder, gives it a reference back to this activity
 * and writes the current money amount into the header. It then binds the billing service
 * asynchronously. getMService returns null until onServiceConnected runs and again after
 * onServiceDisconnected, so any caller must check for null.
 */
package ru.syrelio.main.ui.sliding;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

import ru.syrelio.main.R;
import ru.syrelio.main.helpers.Currency;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Screen;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.fragments.BalanceFragment;

public class BalanceActivity extends BaseActivity {

    /**
     * Written only by the connection callbacks on the main thread. It is null before the bind
     * completes and after the service drops.
     */
    private IInAppBillingService mService;

    public IInAppBillingService getMService() {
        return mService;
    }

    private final ServiceConnection mServiceConn = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    public int getScreenId() {
        return Screen.BALANCE;
    }

    public BalanceActivity() {
        // Passes the balance title and its menu position to BaseActivity, which highlights that
        // entry in the sliding menu.
        super(R.string.cb_section_balance, PlaceholderFragment.SECTION_BALANCE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = new BalanceFragment();
        ((BalanceFragment) fragment).balance = this;
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        // The header is the section title, " : ", then Currency.format of the money as a double.
        // For example, a balance of 150.5 shows the title followed by the formatted 150.5.
        setHeader(getString(R.string.cb_section_balance) + " : " + Currency.format(CurrentUser.getUser().getMoney().doubleValue()));

        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // Restricting the intent to the Play Store package makes it explicit, which bindService
        // requires. BIND_AUTO_CREATE starts the service if it is not running.
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    @Override
    public void onDestroy() {
        super
                .onDestroy();
        // Unbinds only while a service is held. After a disconnect mService is null, and the
        // unbind is skipped.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }
}
