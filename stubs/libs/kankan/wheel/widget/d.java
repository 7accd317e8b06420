// Stand-in for the android-wheel library, which no registry serves: listener told when a drag starts (a) and ends (b).
package kankan.wheel.widget;

public interface d {
    void a(WheelView wheel);

    void b(WheelView wheel);
}
