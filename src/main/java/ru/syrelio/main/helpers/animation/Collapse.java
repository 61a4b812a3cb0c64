package ru.syrelio.main.helpers.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class Collapse extends Animation {
    private final View view;
    private final int initialHeight;

    public Collapse(View view, int initialHeight) {
        this.view = view;
        this.initialHeight = initialHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (interpolatedTime == 1) {
            view.setVisibility(View.GONE);
        } else {
            view.getLayoutParams().height = initialHeight - (int) (initialHeight * interpolatedTime);
            view.requestLayout();
        }
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
