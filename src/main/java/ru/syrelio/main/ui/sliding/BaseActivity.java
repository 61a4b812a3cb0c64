/*
 * Base for screens with a left sliding menu and a content fragment. onCreate installs the menu
 * list with the subclass's highlighted position and inflates the shared layout with its header and
 * menu button. It also registers this activity with the application and the push service and
 * starts a TimeTask. Subclasses pass a title and a menu position to the constructor, assign
 * fragment, and get button clicks and activity results forwarded to it. Activity results 200 and
 * 201 are passed upward, so a stack of these screens closes together.
 */
package ru.syrelio.main.ui.sliding;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;
import com.jeremyfeinstein.slidingmenu.lib.app.SlidingFragmentActivity;

import ru.syrelio.main.CabbeeApplication;
import ru.syrelio.main.R;
import ru.syrelio.main.model.Tips;
import ru.syrelio.main.orm.repository.TipsRepository;
import ru.syrelio.main.services.GcmIntentService;
import ru.syrelio.main.tasks.TimeTask;
import ru.syrelio.main.ui.IBaseActivity;
import ru.syrelio.main.ui.ITimeActivity;
import ru.syrelio.main.ui.UserHint;
import ru.syrelio.main.ui.extend.PlaceholderFragment;

public class BaseActivity extends SlidingFragmentActivity implements IBaseActivity, ITimeActivity {

    /**
     * The content fragment of the concrete screen. It is set by subclasses after super.onCreate;
     * while it is null, clicks and results are dropped.
     */
    PlaceholderFragment fragment;
    public boolean isPaused = false;

    final private int mTitleRes;
    private final int selected_pos;
    /**
     * Created in onCreate and used by onPause, onResume and onDestroy, which rely on it being
     * non-null.
     */
    private TimeTask timeTask;

    @Override
    public void onUserInteraction(){
        super.onUserInteraction();
        // Each touch records a timestamp in the application and closes any hint still on screen.
        CabbeeApplication.saveTimeStamp();
        if (UserHint.getLastHint()!=null) {
            UserHint.getLastHint().dismiss();
        }
    }

    @Override
    public String getMessage() {
        // Returns the Russian tip for getScreenId from the tips repository. It falls back to an
        // empty string when there is no tip, the text is empty, or any exception occurs.
        String s = "";
        try {
            TipsRepository tr = new TipsRepository(this);
            Tips t = tr.getByScreenId(getScreenId());
            if (t != null) {
                if (t.getMessageRu() != null && !t.getMessageRu().isEmpty()) {
                    s = t.getMessageRu();
                }
            }
        } catch (Exception ignored) {

        }
        return s;
    }

    public BaseActivity(int titleRes, int selected_pos) {
        mTitleRes = titleRes;
        this.selected_pos = selected_pos;
    }

    @Override
    public int getScreenId(){
        // 0 unless a subclass overrides it. The value is used as the key when looking up a tip.
        return 0;
    }

    private void initTimeTask(){
        timeTask = new TimeTask();
        timeTask.setActivity(this);
        timeTask.start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        CabbeeApplication.setLastActivity(this);
        try {
            super.onCreate(savedInstanceState);
        } catch (Exception e) {
            // finish only schedules closing, so the rest of onCreate still runs after a failed
            // super call.
            finish();
        }
        try {
            getActionBar().hide();
        } catch (Exception ignored) {

        }
        setBehindContentView(R.layout.menu_frame);

        // Only on first creation. After recreation the fragment manager restores the menu fragment
        // itself, and adding it again would duplicate it.
        if (savedInstanceState == null) {
            FragmentTransaction t = this.getSupportFragmentManager().beginTransaction();
            SampleListFragment mFrag = new SampleListFragment();
            mFrag.setSelected_pos(selected_pos);
            mFrag.setActivity(this);

            t.replace(R.id.container, mFrag);
            t.commit();
        }

        setContentView(R.layout.activity_main_alt);
        TextView header = ((TextView) findViewById(R.id.top_header));
        header.setText(getString(mTitleRes));
        final SlidingMenu sm = getSlidingMenu();
        sm.setBehindOffsetRes(R.dimen.slidingmenu_offset);
        sm.setTouchModeAbove(SlidingMenu.TOUCHMODE_FULLSCREEN);
        sm.setMode(SlidingMenu.LEFT);

        View btn = findViewById(R.id.menu_button);
        btn.setOnClickListener(v -> {
            if (sm.isMenuShowing()) {
                sm.showContent(true);
            } else {
                sm.showMenu(true);
            }

        });

        if (savedInstanceState == null) {
            overridePendingTransition(R.anim.anim_slide_in_left, R.anim.anim_stay);
        }
        // Makes this activity the target the push service talks to. onResume repeats this so the
        // most recently resumed screen is the target.
        GcmIntentService.currentActivity = this;
        isPaused = false;
        initTimeTask();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isPaused = true;
        timeTask.setPaused(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isPaused = false;
        GcmIntentService.currentActivity = this;
        timeTask.setPaused(false);
        CabbeeApplication.setLastActivity(this);
    }

    public void showFullMenu() {
        getSlidingMenu().setBehindOffset(0);
        getSlidingMenu().showFullMenu(true);
    }

    void hideMenuButton() {
        findViewById(R.id.menu_button).setVisibility(View.INVISIBLE);
    }

    void showMenuButton(){
        findViewById(R.id.menu_button).setVisibility(View.VISIBLE);
    }

    public void handleSomeClick(View v) {
        if (fragment != null) {
            fragment.handleSomeClick(v);
        }
    }

    public void handleAnotherClick(View v) {
        if (fragment != null) {
            fragment.handleAnotherClick(v);
        }
    }

    public void handleThirdClick(View v) {
        if (fragment != null) {
            fragment.handleThirdClick(v);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Codes 200 and 201 mean "close the chain". This screen takes the same code and finishes,
        // so its parent does the same. Because onBackPressed sets 201, pressing back in a child
        // started for a result also closes its parent.
        if (resultCode == 200 || resultCode == 201) {
            setResult(resultCode);
            finish();
        } else {
            reActivityResult(requestCode, resultCode, data);
        }
    }

    void reActivityResult(int requestCode, int resultCode, Intent data) {
        if (fragment != null) {
            // The support library packs the fragment index into the upper 16 bits of a request
            // code, so the mask recovers the fragment's own code. For example, 0x10005 becomes 5.
            fragment.handleActivityResponse(requestCode & 0xffff, resultCode, data);
        }
    }

    public void onBackPressed() {
        setResult(201);
        super.onBackPressed();
    }

    void setHeader(int resId) {
        TextView header = ((TextView) findViewById(R.id.top_header));
        header.setText(getString(resId));
    }

    public void setHeader(String header) {
        TextView h = ((TextView) findViewById(R.id.top_header));
        h.setText(header);
    }

    public void makePhone(String phone) {
        String uri = "tel:" + phone.trim();
        // ACTION_CALL dials at once rather than opening the dialer, and needs the CALL_PHONE
        // permission.
        Intent intent = new Intent(Intent.ACTION_CALL);
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    public void makeSms(String phone) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.fromParts("sms", phone.trim(), null)));
    }

    public boolean handleFromFragment(){
        // The default is false, meaning nothing was handled. MainActivity overrides this to
        // rebuild its content.
        return false;
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Pausing first, then stopping, leaves the task's thread with both flags set so it does no
        // more work for this activity.
        timeTask.setPaused(true);
        timeTask.setStop(true);
    }
}
