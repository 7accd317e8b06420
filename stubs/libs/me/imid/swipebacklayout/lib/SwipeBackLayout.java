// Stand-in for the SwipeBackLayout library, which no registry serves: holds the gesture switch only.
package me.imid.swipebacklayout.lib;

import android.content.Context;
import android.widget.FrameLayout;

public class SwipeBackLayout extends FrameLayout {
	private boolean mEnableGesture = true;

	public SwipeBackLayout(Context context) {
		super(context);
	}

	public void setEnableGesture(boolean enable) {
		// Stored only; no swipe is handled.
		mEnableGesture = enable;
	}
}
