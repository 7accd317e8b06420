/*
 * List view that adds a pull-down header and a pull-up footer to RefreshableListView, driving
 * their text and frame animations from the base class's height and update callbacks. Refresh work
 * is forwarded to OnTopRefreshListener and OnBottomRefreshListener in three steps, each skipped
 * when the network check at the start of that refresh fails. That check is also stored in
 * internetEnabled, which switches the header and footer to a no-network message. bottomHasMore
 * gates the pull-up listener calls and makes the footer show a no-more message. An optional
 * intercept mode leaves horizontal drags to child views.
 */
package com.pelvitec.i.widget.mxxrefreshablelistview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mixiaoxiao.android.view.pulltorefresh.ListBottomView;
import com.mixiaoxiao.android.view.pulltorefresh.ListHeaderView;
import com.mixiaoxiao.android.view.pulltorefresh.RefreshableListView;
import com.pelvitec.app.R;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.NetworkUtils;

public class MxxRefreshableListView extends RefreshableListView {
	/**
	 * Set while a refresh is loading so height callbacks do not overwrite the loading animation
	 * and text.
	 */
	private boolean headerUpdating;
	private boolean footerUpdating;

	/**
	 * Off by default; while off, onInterceptTouchEvent just defers to the base class.
	 */
	private boolean interceptTouchEnabled;
	private float touchDownX;
	private float touchDownY;

	private AnimationDrawable headerPullStartAnim;
	private AnimationDrawable headerPullEndAnim;
	private AnimationDrawable headerLoadingAnim;

	private AnimationDrawable footerPullStartAnim;
	private AnimationDrawable footerPullEndAnim;
	private AnimationDrawable footerLoadingAnim;

	/**
	 * Starts true; each refresh start overwrites it with a fresh network check, and onViewUpdating
	 * reads it to choose between the refreshing and no-network displays.
	 */
	private boolean internetEnabled = true;
	/**
	 * When false, pull-up steps skip the network check and listener calls, and the footer shows
	 * the no-more message.
	 */
	private boolean bottomHasMore = true;

	private OnTopRefreshListener topRefreshListener;
	private OnBottomRefreshListener bottomRefreshListener;

	@SuppressLint("NewApi")
	public MxxRefreshableListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		headerUpdating = false;
		footerUpdating = false;
		interceptTouchEnabled = false;

		// setOverScrollMode exists from API 9, hence the guard and the NewApi suppression.
		if (Build.VERSION.SDK_INT >= 9) {
			setOverScrollMode(View.OVER_SCROLL_NEVER);
		}

		setFadingEdgeLength(0);

		// Each init looks up its views inside the base class's header or footer view right after
		// setting that view's layout.
		initHeader(context);
		initFooter(context);
		initRefreshTasks();
	}

	public void setOnTopRefreshListener(OnTopRefreshListener ontopRefreshListener){
		this.topRefreshListener = ontopRefreshListener;
	}
	
	public void setOnBottomRefreshListener(OnBottomRefreshListener onbottomRefreshListener){
		this.bottomRefreshListener = onbottomRefreshListener;
	}
	
	private void initRefreshTasks(){
		this.setOnUpdateTask(new RefreshableListView.OnUpdateTask() {
			// Holds the result of the check in onUpdateStart; updateBackground and updateUI reuse
			// it, so all three steps agree for one refresh.
			boolean hasNetwork = false;
			@Override
			public void onUpdateStart() {
				hasNetwork = NetworkUtils.isNetworkAvailable(getContext());
				setInternetEnabled(hasNetwork);
				
				if(hasNetwork){
					// A missing listener makes each step a no-op; the network state is still
					// recorded.
					if(topRefreshListener!=null){
						topRefreshListener.onRefreshStart();
					}
				}
			}
			
			@Override
			public void updateBackground() {
				if(hasNetwork){
					if(topRefreshListener!=null){
						topRefreshListener.onRefreshBackground();
					}
				}
			}
			
			@Override
			public void updateUI() {
				if(hasNetwork){
					if(topRefreshListener!=null){
						topRefreshListener.onRefreshUi();
					}
				}
			}
		});
		
		this.setOnPullUpUpdateTask(new RefreshableListView.OnPullUpUpdateTask() {
			// Refreshed only when bottomHasMore is true in onUpdateStart; otherwise it keeps the
			// value from the previous pull-up.
			boolean hasNetwork = false;
			@Override
			public void onUpdateStart() {
				if(bottomHasMore){
					hasNetwork = NetworkUtils.isNetworkAvailable(getContext());
					setInternetEnabled(hasNetwork);
					if(hasNetwork){
						if(bottomRefreshListener!=null){
							bottomRefreshListener.onRefreshStart();
						}
					}
				}
			}
			
			@Override
			public void updateBackground() {
				// bottomHasMore is re-read in each step, so clearing it mid-refresh stops the
				// remaining listener calls.
				if(bottomHasMore){
					if(hasNetwork){
						if(bottomRefreshListener!=null){
							bottomRefreshListener.onRefreshBackground();
						}
					}
				}
			}

			@Override
			public void updateUI() {
				if(bottomHasMore){
					if(hasNetwork){
						if(bottomRefreshListener!=null){
							bottomRefreshListener.onRefreshUi();
						}
					}
				}
			}
		});
	}
	
	/**
	 * 设置拦截开关
	 */
	public void setEnableInterceptTouchEvent(boolean enaled) {
		interceptTouchEnabled = enaled;
	}

	public void setBottomHasMore(boolean hasMore) {
		this.bottomHasMore = hasMore;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	private boolean interceptingHorizontal = false;

	/**
	 * With interception enabled: down at (100,100) then a move to (130,110) gives xDiff 30 > yDiff
	 * 10, so the gesture is marked horizontal and false is returned; a move to (105,140) gives 5 <
	 * 40 and the base class decides. Equal distances count as vertical.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent e) {
		boolean result = false;
		if (!interceptTouchEnabled) {
			return super.onInterceptTouchEvent(e);
		}

		final int action = e.getAction() & MotionEvent.ACTION_MASK;
		switch (action) {
		case MotionEvent.ACTION_DOWN:
			touchDownX = e.getX();
			touchDownY = e.getY();
			interceptingHorizontal = false;
			break;
		case MotionEvent.ACTION_MOVE:
			// Calculate the distance moved
			if (!interceptingHorizontal) {

				final float x = e.getX();
				final float xDiff = Math.abs(x - touchDownX);
				final float y = e.getY();
				final float yDiff = Math.abs(y - touchDownY);

				// Horizontal moves are left to the children
				if (xDiff > yDiff) {
					interceptingHorizontal = true;
					return result;
				}
			} else {
				// Once marked horizontal, every later move returns false without reaching the base
				// class, until down, up, cancel or pointer-up clears the flag.
				return result;
			}
			break;
		case MotionEvent.ACTION_UP:
			interceptingHorizontal = false;
			break;
		// Cancel also re-records the position, so distances for any following moves are measured
		// from here.
		case MotionEvent.ACTION_CANCEL:
			touchDownX = e.getX();
			touchDownY = e.getY();
			interceptingHorizontal = false;
			break;
		case MotionEvent.ACTION_POINTER_UP:
			interceptingHorizontal = false;
			break;
		}
		
		return super.onInterceptTouchEvent(e);
	}

	public interface OnBottomRefreshListener {
		void onRefreshStart();

		void onRefreshBackground();

		void onRefreshUi();
	}

	public interface OnTopRefreshListener {
		void onRefreshStart();

		void onRefreshBackground();

		void onRefreshUi();
	}

	public void setInternetEnabled(boolean enabled) {
		this.internetEnabled = enabled;
	}

	/**
	 * Exposes the base class's header view field; getListBottomView does the same for the footer.
	 */
	@Override
	public ListHeaderView getListHeaderView() {
		return mListHeaderView;
	}

	public ListBottomView getListBottomView() {
		return mListBottomView;
	}

	private void initHeader(Context context) {
		// Must precede the lookups below, which search the inflated header for its text and image
		// views.
		this.setTopContentView(R.layout.mxx_refresh_listview_header);

		final TextView infoTextView = ((TextView) mListHeaderView
				.findViewById(R.id.mxx_refresh_listview_header_textview));
		final ImageView animation = (ImageView) mListHeaderView
				.findViewById(R.id.mxx_refresh_listview_image);

		// These casts require the drawables to be animation lists; any other drawable type throws
		// ClassCastException.
		headerPullStartAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_start);
		headerPullEndAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_end);
		headerLoadingAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_loading);

		animation.setImageDrawable(headerPullStartAnim);
		infoTextView.setText(R.string.pull_to_refresh);

		this.setOnHeaderViewChangedListener(new OnHeaderViewChangedListener() {
			@Override
			public void onViewUpdating(View view) {
				LogUtils.logDebug("MxxRefreshableListView", "onViewUpdating");
				// Blocks onViewHeightChanged until onViewUpdateFinish clears it.
				headerUpdating = true;
				animation.setImageDrawable(headerLoadingAnim);
				if (internetEnabled) {
					headerPullStartAnim.stop();
					headerPullEndAnim.stop();
					infoTextView.setText(R.string.refreshing);
					headerLoadingAnim.start();
				} else {
					infoTextView.setText(getResources().getString(
							R.string.no_network));
					// The hidden image becomes visible again on the next height change below 1.0.
					animation.setVisibility(View.GONE);
				}
			}

			@Override
			public void onViewUpdateFinish(View view) {
				LogUtils.logDebug("MxxRefreshableListView",
						"onViewUpdateFinish");
				headerUpdating = false;
			}

			@Override
			public void onViewHeightChanged(float percent) {
				LogUtils.logDebug("MxxRefreshableListView",
						"onViewHeightChanged");
				if (headerUpdating) {
					return;
				}
				// Below 1.0, e.g. 0.6, shows pull-to-refresh with the start animation; 1.0 or more
				// shows release-to-refresh. The drawable identity check makes each switch happen
				// once rather than on every height change.
				if (percent < 1.0) {
					if (animation.getDrawable() != headerPullStartAnim) {
						headerLoadingAnim.stop();
						headerPullEndAnim.stop();
						infoTextView.setText(R.string.pull_to_refresh);
						animation.setVisibility(View.VISIBLE);
						animation.setImageDrawable(headerPullStartAnim);
						headerPullStartAnim.start();
					}
				} else {
					if (animation.getDrawable() != headerPullEndAnim) {
						headerPullStartAnim.stop();
						headerLoadingAnim.stop();
						infoTextView.setText(R.string.release_to_refresh);
						animation.setImageDrawable(headerPullEndAnim);
						headerPullEndAnim.start();
					}
				}
			}

			@Override
			public void onViewChanged(View view, boolean isViewDisplaying) {
				LogUtils.logDebug("MxxRefreshableListView", "onViewChanged");
			}
		});
	}

	private void initFooter(Context context) {
		this.setBottomContentView(R.layout.mxx_refresh_listview_footer);

		// The footer layout must carry the same view ids as the header, since both lookups use
		// them.
		final TextView infoTextView = ((TextView) mListBottomView
				.findViewById(R.id.mxx_refresh_listview_header_textview));
		final ImageView animation = (ImageView) mListBottomView
				.findViewById(R.id.mxx_refresh_listview_image);

		footerPullStartAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_start);
		footerPullEndAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_end);
		footerLoadingAnim = (AnimationDrawable) getResources().getDrawable(
				R.drawable.pull_loading);

		animation.setImageDrawable(footerPullStartAnim);
		infoTextView.setText(R.string.pull_to_refresh);

		this.setOnBottomViewChangedListener(new OnBottomViewChangedListener() {
			@Override
			public void onViewUpdating(View view) {
				// With no more data the footer shows no-more and hides the image but leaves
				// footerUpdating false, so later height changes can restore the pull display.
				if (!bottomHasMore) {
					infoTextView.setText(getResources().getString(R.string.no_more));
					animation.setVisibility(View.GONE);
				} else {
					footerUpdating = true;
					animation.setImageDrawable(footerLoadingAnim);
					if (internetEnabled) {
						infoTextView.setText(R.string.refreshing);
						footerLoadingAnim.start();
					} else {
						infoTextView.setText(getResources().getString(
								R.string.no_network));
						animation.setVisibility(View.GONE);
					}
				}
			}

			@Override
			public void onViewUpdateFinish(View view) {
				footerUpdating = false;
			}

			@Override
			public void onViewHeightChanged(float percent) {
				if (footerUpdating) {
					return;
				}
				// Same 1.0 threshold and identity check as the header.
				if (percent < 1.0) {
					if (animation.getDrawable() != footerPullStartAnim) {
						infoTextView.setText(R.string.pull_to_refresh);
						animation.setVisibility(View.VISIBLE);
						animation.setImageDrawable(footerPullStartAnim);
						footerPullStartAnim.start();
					}
				} else {
					if (animation.getDrawable() != footerPullEndAnim) {
						infoTextView.setText(R.string.release_to_refresh);
						animation.setImageDrawable(footerPullEndAnim);
						footerPullEndAnim.start();
					}
				}
			}

			@Override
			public void onViewChanged(View view, boolean isViewDisplaying) {

			}
		});
	}
}
