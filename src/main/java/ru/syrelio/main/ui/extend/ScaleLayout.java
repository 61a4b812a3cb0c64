/*
 * LinearLayout that zooms its own drawing about a stored pivot: callers pass a scale factor and a
 * point through the Scalable setters, and onDraw scales the canvas before the normal drawing. The
 * setters only store values and do not invalidate, so a new scale shows on the next draw pass.
 */
package ru.syrelio.main.ui.extend;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class ScaleLayout extends LinearLayout implements Scalable{
    private float mMultiTouchScale = 1f;
    private PointF mMultiTouchPoint;

    public ScaleLayout(Context context) {
        super(context);
    }

    public ScaleLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScaleLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void setmMultiTouchScale(float mMultiTouchScale) {
        this.mMultiTouchScale = mMultiTouchScale;
    }

    @Override
    public void setmMultiTouchPoint(PointF mMultiTouchPoint) {
        this.mMultiTouchPoint = mMultiTouchPoint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Skipped while no pivot is set or the scale is exactly 1. With scale 2 about (100, 50), a
        // point at (150, 50) is drawn at 100 + 2 × 50 = 200.
        if((mMultiTouchPoint != null) && (mMultiTouchScale != 1f)) {
            canvas.scale(mMultiTouchScale, mMultiTouchScale,
                    mMultiTouchPoint.x, mMultiTouchPoint.y);
        }
        // Called after scaling so the layout's own drawing uses the transformed canvas.
        super.onDraw(canvas);
    }
}
