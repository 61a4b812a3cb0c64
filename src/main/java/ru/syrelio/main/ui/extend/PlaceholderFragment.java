/*
 * Base fragment that other screens extend: it inflates a plain layout showing the section number
 * from its arguments, and gives empty hooks for activity results, three click handlers, back
 * handling and the screen id, which subclasses override. The host activity, cast to BaseActivity,
 * and the shake animation are both fetched lazily on first use and cached in fields. dismiss hands
 * control back to the host activity.
 */
package ru.syrelio.main.ui.extend;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import ru.syrelio.main.R;
import ru.syrelio.main.ui.IBaseActivity;
import ru.syrelio.main.ui.sliding.BaseActivity;

/**
 * A placeholder fragment containing a simple view.
 */
public class PlaceholderFragment extends Fragment implements IBaseActivity {
    /**
     * The fragment argument representing the section number for a
     * fragment.
     */
    private static final String ARG_SECTION_NUMBER = "section_number";

    /**
     * Section indices 0 to 5, one per screen of the app.
     */
    public static final int SECTION_MAIN = 0,
            SECTION_PROFILE = 1,
            SECTION_HISTORY = 2,
            SECTION_BALANCE = 3,
            SECTION_FAQ = 4,
            SECTION_EXIT = 5;

    private BaseActivity activity;
    private Animation shakeAnimation;

    protected PlaceholderFragment() {
    }

    public void handleActivityResponse(int requestCode, int resultCode, Intent data) {

    }

    public void handleSomeClick(View v) {

    }

    public void handleAnotherClick(View v) {

    }

    public void handleThirdClick(View v) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_nullable, container, false);
        TextView textView = (TextView) rootView.findViewById(R.id.section_label);
        // getArguments() must be non-null or this throws NullPointerException; if the key is
        // absent, Bundle.getInt yields 0 and "0" is shown.
        textView.setText(Integer.toString(getArguments().getInt(ARG_SECTION_NUMBER)));

        return rootView;
    }

    @Override
    public int getScreenId() {
        // Default screen id is 0; subclasses return their own.
        return 0;
    }

    public boolean preventBack() {
        return false;
    }

    protected void shakeAnimate(View v) {
        // Loaded from resources on the first call only, then the same Animation object is reused
        // for every view passed in.
        if (shakeAnimation == null) {
            shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
        }
        v.startAnimation(shakeAnimation);
    }

    protected BaseActivity getBaseActivity() {
        // Cast once on first call; a host that is not a BaseActivity throws ClassCastException
        // here.
        if (activity == null) {
            activity = (BaseActivity) getActivity();
        }
        return activity;
    }

    protected void dismiss() {
        // Closing is delegated to the host activity, so the fragment itself does not remove
        // anything.
        getBaseActivity().handleFromFragment();
    }
}
