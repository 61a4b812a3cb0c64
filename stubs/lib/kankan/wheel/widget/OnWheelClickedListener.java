// Stand-in for android-wheel's OnWheelClickedListener: told when an item of the wheel is clicked.
package kankan.wheel.widget;

public interface OnWheelClickedListener {
    void onItemClicked(WheelView wheel, int itemIndex);
}
