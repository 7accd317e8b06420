package com.pelvitec.i.widget.pulltorefreshlistview.extend;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.pelvitec.i.widget.SITextView;
import com.pelvitec.i.widget.pulltorefreshlistview.RefreshableListView;

/**
 * RefreshableListView that also runs an OnPullUpUpdateTask when its end is pulled up.
 */
public class PullToRefreshListView extends RefreshableListView {

	private SITextView footerView;
	private OnPullUpUpdateTask pullUpUpdateTask;

	public PullToRefreshListView(Context context) {
		super(context);
		initFooter();
	}

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initFooter();
	}

	private void initFooter() {
		// Shown until the footer is pulled past the refresh distance.
		footerView = newIndicator("上拉加载更多");
		addFooterView(footerView, null, false);
	}

	public void setOnPullUpUpdateTask(OnPullUpUpdateTask task) {
		this.pullUpUpdateTask = task;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		if (action == MotionEvent.ACTION_MOVE) {
			// The last position is the footer, since the count includes the header and the footer.
			// The upward drag is halved as for the header.
			if (!updating && getLastVisiblePosition() == getCount() - 1 && ev.getY() < downY) {
				pull(footerView, (int) (downY - ev.getY()) / 2);
			}
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			// The footer is released before super releases the header. If the footer task starts,
			// updating makes the header release return.
			release(footerView, pullUpUpdateTask);
		}
		return super.dispatchTouchEvent(ev);
	}
}
