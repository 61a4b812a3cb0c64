/*
 * Main screen that picks its content fragment from the user's role and the state of the current
 * order. dispatchOrder clears fragment, then hands off to the driver or the customer branch. Each
 * branch sets the fragment, the header, whether the menu button shows, the menu swipe mode and the
 * map/list toggle. Fragments return here through handleFromFragment: it restores the menu,
 * refreshes the order history when no order is active, and dispatches again. isShowMap is shared
 * by the toggle button, its icon and the fragments that read it.
 */
package ru.syrelio.main.ui.sliding;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import ru.syrelio.main.R;
import ru.syrelio.main.api.ResponseHandler;
import ru.syrelio.main.api.requests.GetOrdersHistoryRequest;
import ru.syrelio.main.api.responses.GetOrdersHistoryResponse;
import ru.syrelio.main.helpers.models.Closure;
import ru.syrelio.main.model.CurrentUser;
import ru.syrelio.main.model.Order;
import ru.syrelio.main.model.OrderState;
import ru.syrelio.main.ui.extend.PlaceholderFragment;
import ru.syrelio.main.ui.fragments.BaseMapFragment;
import ru.syrelio.main.ui.fragments.ClientAcceptOrderFragment;
import ru.syrelio.main.ui.fragments.ClientStartOrderFragment;
import ru.syrelio.main.ui.fragments.ClientWaitOrderFragment;
import ru.syrelio.main.ui.fragments.DriverAcceptOrderFragment;
import ru.syrelio.main.ui.fragments.DriverSearchOrderFragment;

public class MainActivity extends BaseActivity {

    public static final int CHOOSE_TIME_OFFSET = 20;


    private ImageButton toggle_button;
    /**
     * True while the order-timeout dialog is showing, so a repeated timeout dispatch does not
     * stack a second dialog. Pressing OK resets it.
     */
    private boolean stopped = false;

    @Override
    public int getScreenId() {
        // Delegates to the displayed fragment so tips follow the current order state. The value is
        // 0 while no fragment is set.
        return fragment != null ? fragment.getScreenId() : 0;
    }

    public MainActivity() {
        super(R.string.cb_section_main_header, PlaceholderFragment.SECTION_MAIN);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Order o = CurrentUser.getOrder();
        // A null order is handled by the dispatch methods as state NONE.
        dispatchOrder(o);
    }

    private boolean isShowMap = true;

    public boolean isShowMap() {
        return isShowMap;
    }

    public void setShowMap(boolean showMap) {
        isShowMap = showMap;
    }

    public void refreshToggle() {
        // true selects cb_mode_table and false selects cb_map_mapmode. The click listener uses the
        // same pairing after it flips the flag.
        if (isShowMap) {
            toggle_button.setBackgroundResource(R.drawable.cb_mode_table);
        } else {
            toggle_button.setBackgroundResource(R.drawable.cb_map_mapmode);
        }
    }

    private void initToggleButton() {
        toggle_button = ((ImageButton) findViewById(R.id.toggle_button));
        // Layouts without a toggle button skip all of this.
        if (toggle_button != null) {
            toggle_button.setVisibility(View.VISIBLE);
            refreshToggle();
            toggle_button.setOnClickListener(v -> {
                // The casts require the current fragment to be a BaseMapFragment. Only the wait,
                // accept and driver-search screens call initToggleButton.
                if (isShowMap) {
                    toggle_button.setBackgroundResource(R.drawable.cb_map_mapmode);
                    ((BaseMapFragment) fragment).showListContainer();
                    ((BaseMapFragment) fragment).hideMapContainer();
                } else {
                    toggle_button.setBackgroundResource(R.drawable.cb_mode_table);
                    ((BaseMapFragment) fragment).showMapContainer();
                    ((BaseMapFragment) fragment).hideListContainer();
                }
                // Flipped after the views change. Starting from true, the list is shown, the icon
                // becomes cb_map_mapmode and the flag becomes false, which matches what
                // refreshToggle draws for false.
                isShowMap = !isShowMap;
            });
        }
    }

    @Override
    public boolean handleFromFragment() {
        // Turns swiping and the menu button back on. The dispatch below may switch them off again
        // for an active order.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        showMenuButton();
        Order o = CurrentUser.getOrder();
        if (o == null || o.getState() == OrderState.FINISHED) {
            // The history reload is asynchronous, and dispatchOrder runs at once without waiting.
            // The new fragment may therefore first see the previous history.
            GetOrdersHistoryRequest getOrdersHistoryRequest = new GetOrdersHistoryRequest(new ResponseHandler<GetOrdersHistoryResponse>() {
                @Override
                public void handleResponse(GetOrdersHistoryResponse response) {
                    if (response != null) {
                        if (response.isOk()) {
                            CurrentUser.setHistory(response.getHistory());
                        }
                    }

                }
            });
            getOrdersHistoryRequest.execute();

        }
        dispatchOrder(o);
        return true;
    }

    void dispatchOrder(Order o) {
        if (fragment != null) {
            // Drops the reference only. The old fragment leaves the screen when the next replace
            // transaction commits, and System.gc is only a hint.
            fragment = null;
            System.gc();
        }
        if (CurrentUser.getUser().isDriver()) {
            dispatchDriverOrder(o);
        } else {
            dispatchCustomerOrder(o);
        }
    }

    private void showTimeoutMessage(Closure closure) {
        if (!stopped) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            // Not cancelable, so only OK continues. OK runs the closure and then clears stopped.
            builder.setMessage(getResources().getString(R.string.cb_order_timeout_message)).setCancelable(false).setPositiveButton(getResources().getString(R.string.ok), (di, i) -> {
                closure.exec();
                stopped = false;
            });
            AlertDialog alert = builder.create();
            alert.show();
            stopped = true;
        }
    }

    void dispatchCustomerOrder(Order o) {
        // A state matching no case leaves fragment null, so clicks, results and preventBack are
        // not forwarded until the next dispatch.
        int state = o != null ? o.getState() : OrderState.NONE;
        switch (state) {
            case OrderState.NONE:
                simpleStartCustomerOrder();
                break;
            case OrderState.DRIVER_SOURCE:
                hideMenuButton();
                WaitCustomerOrder();
                break;
            case OrderState.TIMEOUT:
                // No fragment is shown while the dialog is up. OK opens a fresh start screen in
                // map mode.
                showTimeoutMessage(this::simpleStartCustomerOrder);
                break;
            case OrderState.ACCEPTED:
            case OrderState.ARRIVED:
            case OrderState.STARTED:
                hideMenuButton();
                ArrivedCustomerOrder();
                break;
            case OrderState.FINISHED:
            case OrderState.CLIENT_CANCEL:
            case OrderState.DRIVER_CANCEL:
            case OrderState.CLIENT_CANCEL_AFTER_ARRIVED:
            case OrderState.DRIVER_CANCEL_AFTER_ARRIVED:
            case OrderState.CLIENT_CANCEL_AFTER_STARTED:
            case OrderState.DRIVER_CANCEL_AFTER_STARTED:
                showMenuButton();
                // Finished and cancelled orders reopen the start screen. Unlike
                // simpleStartCustomerOrder, this keeps the current isShowMap value.
                StartCustomerOrder();
                break;
        }
    }

    private void simpleStartCustomerOrder() {
        showMenuButton();
        setShowMap(true);
        StartCustomerOrder();
    }

    private void StartCustomerOrder() {
        fragment = new ClientStartOrderFragment();
        setHeader(R.string.cb_section_main_header);
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        // The start screen never shows the map/list toggle, even if an earlier screen made it
        // visible.
        findViewById(R.id.toggle_button).setVisibility(View.INVISIBLE);
    }

    private void WaitCustomerOrder() {
        fragment = new ClientWaitOrderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        setHeader(R.string.cb_order_wait);
        hideMenuButton();
        initToggleButton();
        // With swiping off and the menu button hidden, the menu cannot be opened until
        // handleFromFragment turns both back on.
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    private void ArrivedCustomerOrder() {
        fragment = new ClientAcceptOrderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        setHeader(R.string.cb_order_accept);
        hideMenuButton();
        initToggleButton();
        getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
    }

    void dispatchDriverOrder(Order o) {
        int state = o != null ? o.getState() : OrderState.NONE;
        switch (state) {
            case OrderState.NONE:
                // The driver search screen blocks swiping, but the visible menu button still opens
                // the menu.
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                showMenuButton();
                DriverSearchOrder();
                break;
            case OrderState.ACCEPTED:
            case OrderState.ARRIVED:
            case OrderState.STARTED:
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                hideMenuButton();
                DriverAcceptOrder();
                break;
            case OrderState.CLIENT_CANCEL:
            case OrderState.DRIVER_CANCEL:
            case OrderState.CLIENT_CANCEL_AFTER_ARRIVED:
            case OrderState.DRIVER_CANCEL_AFTER_ARRIVED:
            case OrderState.CLIENT_CANCEL_AFTER_STARTED:
            case OrderState.DRIVER_CANCEL_AFTER_STARTED:
                // Cancellations keep the current swipe mode and reset to map mode before searching
                // again.
                showMenuButton();
                setShowMap(true);
                DriverSearchOrder();
                break;
            case OrderState.FINISHED:
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                showMenuButton();
                DriverSearchOrder();
                break;
            // Any other state is treated like NONE and FINISHED.
            default:
                getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
                showMenuButton();
                DriverSearchOrder();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The fragment can veto back navigation. When back is allowed, BaseActivity sets result
        // 201 so parent screens close as well.
        if (fragment == null || !fragment.preventBack()) {
            super.onBackPressed();
        }
    }

    private void DriverSearchOrder() {
        fragment = new DriverSearchOrderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        setHeader(R.string.cb_order_search);
        initToggleButton();
    }

    private void DriverAcceptOrder() {
        fragment = new DriverAcceptOrderFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.placeholder, fragment).commit();
        setHeader(R.string.cb_order_accept);
        initToggleButton();
    }

}
