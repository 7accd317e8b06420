package com.pelvitec.i.widget.pulltorefreshlistview;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

import com.pelvitec.app.R;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.i.widget.SITextView;

/**
 * ListView with pull-down refresh. Pulling the top of the list down shows a hint row; released
 * past the refresh distance it runs the OnUpdateTask, released short of it the task's
 * updateCancel.
 */
public class RefreshableListView extends ListView {

	protected SITextView headerView;
	protected int refreshDistance;
	protected float downY;
	/**
	 * True from runTask until onPostExecute. While it is true, pulls are ignored and release does
	 * nothing.
	 */
	protected boolean updating = false;
	private OnUpdateTask updateTask;

	public interface OnUpdateTask {
		// UI 线程，onUpdate 之前
		void updateBefore();

		// 后台线程
		void onUpdate();

		// 松手时没拉够距离
		void updateCancel();
	}

	/**
	 * Marks the task that runs when the footer is pulled.
	 */
	public interface OnPullUpUpdateTask extends OnUpdateTask {
	}

	public RefreshableListView(Context context) {
		super(context);
		initViews();
	}

	public RefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		refreshDistance = DensityUtil.dip2px(getContext(), 60);
		headerView = newIndicator(getResources().getText(R.string.pull_to_refresh));
		// A header that cannot be selected; it takes list position 0.
		addHeaderView(headerView, null, false);
	}

	/**
	 * A hint row of height 0; pullText is its text until it is pulled past the refresh distance.
	 */
	protected SITextView newIndicator(CharSequence pullText) {
		SITextView view = new SITextView(getContext());
		view.setGravity(Gravity.CENTER);
		// The tag keeps the pull text so pull can restore it once the row drops back under the
		// refresh distance.
		view.setTag(pullText);
		// Height 0 hides the row until it is pulled.
		view.setLayoutParams(new AbsListView.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		return view;
	}

	public void setOnUpdateTask(OnUpdateTask task) {
		this.updateTask = task;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// downY is shared with subclasses, which read it for their own pulls.
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (!updating && getFirstVisiblePosition() == 0 && ev.getY() > downY) {
				// The row grows at half the drag. At density 2 the distance is 120 px, so a 200 px
				// drag gives 100 px and still shows the pull text.
				pull(headerView, (int) (ev.getY() - downY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Runs on every release; release returns at once if the row was never pulled.
			release(headerView, updateTask);
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	protected void pull(SITextView indicator, int height) {
		indicator.getLayoutParams().height = height;
		indicator.setText(height > refreshDistance ? getResources().getText(R.string.release_to_refresh)
				: (CharSequence) indicator.getTag());
		indicator.requestLayout();
	}

	protected void release(SITextView indicator, OnUpdateTask task) {
		if (updating || indicator.getLayoutParams().height == 0) {
			return;
		}
		// With no task, a long pull acts like a short one: the row hides and no cancel is called.
		if (task != null && indicator.getLayoutParams().height > refreshDistance) {
			runTask(indicator, task);
		} else {
			pull(indicator, 0);
			if (task != null) {
				task.updateCancel();
			}
		}
	}

	/**
	 * updateBefore on the UI thread, then onUpdate on a background thread; the hint row hides when
	 * onUpdate returns.
	 */
	private void runTask(final SITextView indicator, final OnUpdateTask task) {
		updating = true;
		// The row is held at the refresh distance while the task runs.
		indicator.getLayoutParams().height = refreshDistance;
		indicator.setText(R.string.refreshing);
		indicator.requestLayout();
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				// onPreExecute runs on the UI thread before doInBackground starts.
				task.updateBefore();
			}

			@Override
			protected Void doInBackground(Void... params) {
				task.onUpdate();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				// Pulls are accepted again only after onUpdate has returned.
				updating = false;
				pull(indicator, 0);
			}
		}.execute();
	}
}
