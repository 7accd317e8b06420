// Stand-in for the android-wheel library, which no registry serves: listener told when a drag starts and ends.
package kankan.wheel.widget;

public interface OnWheelScrollListener {
    void onScrollingStarted(WheelView wheel);

    void onScrollingFinished(WheelView wheel);
}
