/*
 * Expands or collapses a view with a height animation whose length scales with the view's height
 * in density-independent pixels. expand measures the natural height first and starts from zero.
 * collapse starts from the current measured height.
 */
package ru.syrelio.main.helpers;

import android.view.View;
import android.view.animation.Animation;

import ru.syrelio.main.helpers.animation.Collapse;
import ru.syrelio.main.helpers.animation.Expand;

public class Animations {
    @SuppressWarnings("SameParameterValue")
    public static void expand(View v, int base_dur) {
        // Measures at the parent's exact width with unbounded height to learn the full content
        // height. The parent must already be laid out for its width to be non-zero.
        v.measure(View.MeasureSpec.makeMeasureSpec(((View) v.getParent()).getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        int targetHeight = v.getMeasuredHeight();

        // Height is set to 0 before the view is made visible, so it does not flash at full size
        // before the animation starts.
        v.getLayoutParams().height = 0;
        v.setVisibility(View.VISIBLE);
        Animation a = new Expand(v, targetHeight);
        // Duration is height in dp times base_dur, truncated to an int. For example, 300 px at
        // density 2.0 gives 150 dp, and with base_dur 2 that is 300 ms.
        a.setDuration((int) (targetHeight / v.getContext().getResources().getDisplayMetrics().density) * base_dur);
        v.startAnimation(a);
    }

    @SuppressWarnings("SameParameterValue")
    public static void collapse(final View v, int base_dur) {
        // Uses the last measured height, so the view should have been laid out before collapsing.
        int initialHeight = v.getMeasuredHeight();
        Animation a = new Collapse(v, initialHeight);
        a.setDuration((int)(initialHeight / v.getContext().getResources().getDisplayMetrics().density) * base_dur);
        v.startAnimation(a);
    }
}
