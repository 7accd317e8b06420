package com.pelvitec.i.widget.pullviewscrollview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.pelvitec.app.R;
import com.pelvitec.app.util.DensityUtil;
import com.pelvitec.i.widget.SITextView;

/**
 * ScrollView with pull-down refresh: pulled down at its top past the refresh distance and released,
 * it calls onRefresh and keeps showing "refreshing" until onRefreshComplete.
 */
public class PullRefreshScrollView extends ScrollView {

	/**
	 * The ScrollView's single child: the header first, then the content.
	 */
	private LinearLayout container;
	private SITextView headerView;
	private int refreshDistance;
	private float downY;
	/**
	 * Set when onRefresh is called and cleared only by onRefreshComplete. While set, pulls and
	 * releases leave the header as it is.
	 */
	private boolean refreshing = false;
	private OnRefreshListener refreshListener;
	private OnScrollChangedListener scrollChangedListener;

	public interface OnRefreshListener {
		void onRefresh();
	}

	public interface OnScrollChangedListener {
		void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy);
	}

	public PullRefreshScrollView(Context context) {
		super(context);
		initViews();
	}

	public PullRefreshScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}

	private void initViews() {
		refreshDistance = DensityUtil.dip2px(getContext(), 60);
		container = new LinearLayout(getContext());
		container.setOrientation(LinearLayout.VERTICAL);
		headerView = new SITextView(getContext());
		headerView.setGravity(Gravity.CENTER);
		container.addView(headerView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0));
		// ScrollView takes one child, so the header and the content share this container.
		addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	// 内容放在下拉提示的下面
	public void setContentView(View view) {
		// Each call adds the view below the ones added before.
		container.addView(view, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
	}

	public void setOnRefereshListener(OnRefreshListener listener) {
		this.refreshListener = listener;
	}

	public void setOnScrollChangedListener(OnScrollChangedListener listener) {
		this.scrollChangedListener = listener;
	}

	/**
	 * Must be called once the refresh is done; until then the header stays and pulls are ignored.
	 */
	public void onRefreshComplete() {
		refreshing = false;
		setHeaderHeight(0);
	}

	private void setHeaderHeight(int height) {
		headerView.getLayoutParams().height = height;
		// "Refreshing" wins over the pull state; past the refresh distance it shows the release
		// text.
		headerView.setText(refreshing ? R.string.refreshing
				: height > refreshDistance ? R.string.release_to_refresh : R.string.pull_to_refresh);
		headerView.requestLayout();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Only a downward drag with the view scrolled to its very top opens the header, at
			// half the drag distance.
			if (!refreshing && getScrollY() == 0 && ev.getY() > downY) {
				setHeaderHeight((int) (ev.getY() - downY) / 2);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The header is held at the refresh distance, and onRefresh is called on the UI thread
			// within this touch event.
			if (!refreshing && headerView.getLayoutParams().height > refreshDistance) {
				refreshing = true;
				setHeaderHeight(refreshDistance);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (scrollChangedListener != null) {
			scrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
		}
	}
}
