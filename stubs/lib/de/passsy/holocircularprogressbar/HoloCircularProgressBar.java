// Stand-in for HoloCircularProgressBar: a ring whose arc, from the top clockwise, shows the progress (0..1).
package de.passsy.holocircularprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class HoloCircularProgressBar extends View {

    private static final float STROKE = 10;
    private final Paint background = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private float progress;
    private boolean markerEnabled = true, thumbEnabled = true;

    public HoloCircularProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        background.setStyle(Paint.Style.STROKE);
        background.setStrokeWidth(STROKE);
        background.setColor(Color.GRAY);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(STROKE);
        progressPaint.setColor(Color.CYAN);
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }

    public void setProgressBackgroundColor(int color) {
        background.setColor(color);
        invalidate();
    }

    public void setMarkerEnabled(boolean enabled) {
        markerEnabled = enabled;
        invalidate();
    }

    public void setThumbEnabled(boolean enabled) {
        thumbEnabled = enabled;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy) - STROKE;
        RectF ring = new RectF(cx - r, cy - r, cx + r, cy + r);
        canvas.drawCircle(cx, cy, r, background);
        canvas.drawArc(ring, -90, 360 * progress, false, progressPaint);
        if (markerEnabled) {
            canvas.drawLine(cx, cy - r - STROKE, cx, cy - r + STROKE, progressPaint);
        }
        if (thumbEnabled) {
            double angle = 2 * Math.PI * progress - Math.PI / 2;
            canvas.drawCircle(cx + r * (float) Math.cos(angle), cy + r * (float) Math.sin(angle), STROKE, progressPaint);
        }
    }
}
