// Stand-in for the SwipeBackLayout library, which no registry serves: a support-v4 FragmentActivity with a swipe-back layout.
package me.imid.swipebacklayout.lib.app;

import android.support.v4.app.FragmentActivity;

import me.imid.swipebacklayout.lib.SwipeBackLayout;

public class SwipeBackActivity extends FragmentActivity {
	private SwipeBackLayout mSwipeBackLayout;

	public SwipeBackLayout getSwipeBackLayout() {
		if (mSwipeBackLayout == null) {
			// Never attached to the window.
			mSwipeBackLayout = new SwipeBackLayout(this);
		}
		return mSwipeBackLayout;
	}
}
