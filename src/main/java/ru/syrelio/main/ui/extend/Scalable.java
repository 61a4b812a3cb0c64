/*
 * Lets a view receive a pinch-zoom scale factor and its pivot point.
 */
package ru.syrelio.main.ui.extend;

import android.graphics.PointF;

public interface Scalable {
    void setmMultiTouchScale(float mMultiTouchScale);

    void setmMultiTouchPoint(PointF mMultiTouchPoint);
}
