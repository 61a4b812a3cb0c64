// Stand-in for SlidingMenu's SlidingMenu: shows or hides the activity's menu view over its content.
package com.jeremyfeinstein.slidingmenu.lib;

import android.view.View;
import android.view.ViewGroup;

public class SlidingMenu {

    public static final int LEFT = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1, TOUCHMODE_NONE = 2;
    private final View menu;

    public SlidingMenu(View menu) {
        this.menu = menu;
        menu.setVisibility(View.GONE);
    }

    public View getMenu() {
        return menu;
    }

    // the menu opens only through showMenu (no swiping here), always on the left: modes change nothing
    public void setMode(int mode) {
    }

    public void setTouchModeAbove(int touchModeAbove) {
    }

    public void setBehindOffsetRes(int resId) {
        setBehindOffset(menu.getResources().getDimensionPixelSize(resId));
    }

    // the width of content left visible beside the open menu
    public void setBehindOffset(int offset) {
        ((ViewGroup.MarginLayoutParams) menu.getLayoutParams()).rightMargin = offset;
        menu.requestLayout();
    }

    public boolean isMenuShowing() {
        return menu.getVisibility() == View.VISIBLE;
    }

    public void showMenu(boolean animate) {
        menu.setVisibility(View.VISIBLE);
        menu.bringToFront();
    }

    public void showFullMenu(boolean animate) {
        showMenu(animate);
    }

    public void showContent(boolean animate) {
        menu.setVisibility(View.GONE);
    }
}
