// Stand-in for SlidingMenu's SlidingFragmentActivity: a support FragmentActivity with its menu view beside the content.
package com.jeremyfeinstein.slidingmenu.lib.app;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.FrameLayout;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

public class SlidingFragmentActivity extends FragmentActivity {

    private SlidingMenu slidingMenu;

    public void setBehindContentView(int layoutResID) {
        View menu = getLayoutInflater().inflate(layoutResID, null);
        menu.setLayoutParams(new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        slidingMenu = new SlidingMenu(menu);
        addContentView(menu, menu.getLayoutParams());
    }

    // setContentView empties the window's content: put the menu back beside the new content
    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        if (slidingMenu != null && slidingMenu.getMenu().getParent() == null) {
            addContentView(slidingMenu.getMenu(), slidingMenu.getMenu().getLayoutParams());
        }
    }

    public SlidingMenu getSlidingMenu() {
        return slidingMenu;
    }
}
