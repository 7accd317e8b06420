/*
 * Base activity for the app's screens. It puts every screen into one shared frame: a header with
 * left, center and right slots, a content area, and a loading overlay. onCreate runs a fixed chain
 * of hooks for subclasses: initArguments, initLayoutParams, handleIntent, initView, initListener,
 * initData. A subclass must have called setContentView before initView runs, because initView and
 * initListener use the container fields that setContentView binds. Header, content and loading
 * views live in fields that the header helpers share, and those helpers pick a slot by id 10000,
 * 10001 or 10002. All header and content clicks go through onClick, which ignores further clicks
 * for a short time after each one.
 */
package com.pelvitec.i.activity;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelvitec.app.ActionManager;
import com.pelvitec.app.AppConfig;
import com.pelvitec.app.R;
import com.pelvitec.app.presenter.ResponseHandler;
import com.pelvitec.app.util.LogUtils;
import com.pelvitec.app.util.NetworkUtils;
import com.pelvitec.i.receiver.ForceRefreshReceiver;
import com.pelvitec.i.widget.BlurView;
import com.pelvitec.i.widget.SITextView;
import com.umeng.analytics.MobclickAgent;

import me.imid.swipebacklayout.lib.SwipeBackLayout;
import me.imid.swipebacklayout.lib.app.SwipeBackActivity;

public class SIActivity extends SwipeBackActivity implements View.OnClickListener {

	/**
	 * getHandler returns whatever a subclass stores here; this class itself leaves it null.
	 */
	protected Handler handler;
	protected ResponseHandler<?> presenter;
	protected OnHeaderClickListener headerClickListener;
	protected FrameLayout rootLayout, contentLayout, loadingLayout;
	protected RelativeLayout headerLayout;
	protected LinearLayout headerLeft, headerCenter, headerRight;
	protected SITextView headerLeftText, headerCenterText, headerRightText;
	protected ImageView headerLeftImage, headerCenterImage, headerRightImage;
	protected BlurView blurView;
	/**
	 * initView reads this flag, so a subclass must set it to false before initView runs (for
	 * example in initArguments) to hide the header.
	 */
	protected boolean showHeader = true;
	private LinearLayout.LayoutParams headerParams;
	protected View headerLine = null;
	/**
	 * Set by startClickCooldown and cleared by its background thread once clickLockMillis (1000
	 * ms) has passed; while it is true, onClick drops every click.
	 */
	private boolean clickLocked = false;
	private long clickLockMillis = 1000l;

	public interface OnHeaderClickListener {
		void onRightClick();

		void onLeftClick();

		void onCenterClick();
	}
	
	public void setOnHeaderClickListener(OnHeaderClickListener headerClickListener) {
		this.headerClickListener = headerClickListener;
	}
	
	private View.OnClickListener contentClickListener;
	private SwipeBackLayout swipeBackLayout;
	/**
	 * Takes the swipe-back layout from SwipeBackActivity and turns its edge-swipe-to-finish
	 * gesture on or off.
	 */
	public void setSwipeGestureEnabled(boolean enable){
		swipeBackLayout = this.getSwipeBackLayout();
		swipeBackLayout.setEnableGesture(enable);
	}

	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		LogUtils.logDebug(getClass().getSimpleName(), "onCreate　and id:" + this.toString());
		AppConfig.getInstance().initScreenParams(this);
		initTypeface();
		initArguments(arg0);
		initHttpConfig();
		long time = SystemClock.elapsedRealtime();
		initLayoutParams();
		LogUtils.logDebug(getClass().getSimpleName(), "preInit use:" + (SystemClock.elapsedRealtime() - time) + "\n");
		handleIntent(this.getIntent());
		initView();
		LogUtils.logDebug(getClass().getSimpleName(), "initView use:" + (SystemClock.elapsedRealtime() - time) + "\n");
		initListener();
		LogUtils.logDebug(getClass().getSimpleName(), "initListener use:" + (SystemClock.elapsedRealtime() - time)
				+ "\n");
		initData();
		LogUtils.logDebug(getClass().getSimpleName(), "initData use:" + (SystemClock.elapsedRealtime() - time) + "\n");
	}

	/**
	 * Loads the font at most once while AppConfig holds it, and every activity reuses it. A null
	 * or empty font name skips loading. If loading fails, null is stored, so the next onCreate
	 * tries again.
	 */
	private void initTypeface() {
		if (AppConfig.getInstance().getTypeface() == null) {
			if(AppConfig.getInstance().getFontName() != null && !"".equals(AppConfig.getInstance().getFontName())){
				try {
					AppConfig.getInstance().setTypeface(Typeface.createFromAsset(getAssets(), AppConfig.getInstance().getFontName()));
				} catch (Exception e) {
					e.printStackTrace();
					AppConfig.getInstance().setTypeface((Typeface) null);
				}
			}
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		AppConfig.getInstance().initScreenParams(this);
	}

	/**
	 * Hook that receives the saved-state bundle before any view exists; it does nothing here.
	 */
	protected void initArguments(Bundle bundle) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		LogUtils.logDebug(getClass().getSimpleName(), "onResume　and id:" + this.toString());
		// The analytics session opens here and closes in onPause, so the two calls always come in
		// pairs.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		LogUtils.logDebug(this.getClass().getSimpleName(), "onPause　and id:" + this.toString());
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		LogUtils.logDebug(this.getClass().getSimpleName(), "onStart　and id:" + this.toString());
	}

	@Override
	protected void onStop() {
		super.onStop();
		LogUtils.logDebug(this.getClass().getSimpleName(), "onStop　and id:" + this.toString());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtils.logDebug(this.getClass().getSimpleName(), "onDestroy　and id:" + this.toString());
		// Unregisters only when registerRefreshReceiver was called earlier; otherwise the field is
		// null and nothing happens.
		unregisterRefreshReceiver();
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		this.overridePendingTransition(R.anim.anim_translate_right_in,
				R.anim.anim_translate_inactivity);
	}

	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.anim_translate_right_in,
				R.anim.anim_translate_inactivity);
	}

	@Override
	public void finish() {
		super.finish();
		this.overridePendingTransition(R.anim.anim_translate_inactivity,
				R.anim.anim_translate_right_out);
	}

	/**
	 * Sets the HTTP config. A stored 0 (HD pictures always, the settings switch) is kept. Any other
	 * value is re-chosen from the network: 1 on Wi-Fi, 2 on other connections, and unchanged when
	 * offline.
	 */
	private void initHttpConfig() {
		// Runs on every onCreate, so the value follows the network state each time a new screen
		// opens.
		if (AppConfig.getInstance().getHttpConfig() != 0) {
			if (NetworkUtils.isNetworkAvailable(this)) {
				if (NetworkUtils.isWifiConnected(this)) {
					AppConfig.getInstance().setHttpConfig(1);
				} else {
					AppConfig.getInstance().setHttpConfig(2);
				}
			}
		}

	}

	@Override
	public void setContentView(int layoutResID) {
		/**
		 * base activity 使用三段式布局。
		 */
		super.setContentView(R.layout.activity_base);
		rootLayout = (FrameLayout) findViewById(R.id.ab_root);
		headerLayout = (RelativeLayout) findViewById(R.id.ab_header_layout);
		contentLayout = (FrameLayout) findViewById(R.id.ab_content_layout);
		loadingLayout = (FrameLayout) findViewById(R.id.ab_loading_layout);
		headerLine = findViewById(R.id.ab_line);
		blurView = (BlurView) findViewById(R.id.ab_blurview);
		headerLeft = (LinearLayout) findViewById(R.id.ab_header_left);
		headerCenter = (LinearLayout) findViewById(R.id.ab_header_center);
		headerRight = (LinearLayout) findViewById(R.id.ab_header_right);
		if (layoutResID != 0) {
			// Inflating with no parent drops the root's own layout attributes, which is why
			// fill-parent params are given explicitly.
			View content = LayoutInflater.from(this).inflate(layoutResID, null);
			contentLayout.addView(content, new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
		}
	}

	/**
	 * With the header shown, the content gets top padding and the loading overlay gets a top
	 * margin equal to the header height, so neither sits under the header. With it hidden, both
	 * start at the top. The slot text and image views are looked up only here, so the setHeader
	 * methods work only after this call.
	 */
	public void initView() {
		if (showHeader) {// 显示 尺寸边界 header
			contentLayout.setPadding(0, (int) getResources().getDimension(R.dimen.main_header_height), 0, 0);
			((FrameLayout.LayoutParams)loadingLayout.getLayoutParams()).topMargin = (int) getResources().getDimension(R.dimen.main_header_height);
		} else {
			headerLayout.setVisibility(View.GONE);
		}
		initHeaderTexts();
		initHeaderImages();
	}

	/**
	 * The content layout is registered too, so a listener set through setContentClickListener also
	 * gets taps on the content area.
	 */
	public void initListener() {
		headerLeft.setOnClickListener(this);
		headerCenter.setOnClickListener(this);
		headerRight.setOnClickListener(this);
		contentLayout.setOnClickListener(this);
	}

	public void initData() {
	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * The fragment's simple class name serves as both its tag and its back-stack name. A null
	 * fragment is ignored. commitAllowingStateLoss does not throw after state has been saved, but
	 * such a commit may be lost when the activity is restored.
	 */
	private void addFragment(Fragment fragment, int containerId, boolean addToBack) {
		if (fragment != null) {
			FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
			ft.add(containerId, fragment, fragment.getClass().getSimpleName());
			if (addToBack) {
				ft.addToBackStack(fragment.getClass().getSimpleName());
			}
			ft.commitAllowingStateLoss();
		}
	}

	/**
	 * Removes every child of the header, the three slots included. After this, the setHeader
	 * methods still change the slot views, but those views are no longer shown.
	 */
	public void setHeader(View view) {
		if (headerLayout != null) {
			headerLayout.removeAllViews();
			headerLayout.addView(view);
		}
	}

	public void addContentFragment(Fragment fragment, boolean addToBack) {
		addFragment(fragment, R.id.ab_content_layout, addToBack);
	}

	public void setLineVisibility(int visibility) {
		if (headerLine != null) {
			headerLine.setVisibility(visibility);
		}
	}

	public View getRootLayout() {
		return rootLayout;
	}

	public View getHeaderLayout() {
		return headerLayout;
	}

	public View getContentLayout() {
		return contentLayout;
	}

	/**
	 * Builds centered wrap-content params with large side margins. Subclasses override this method
	 * to call setContentView before initView.
	 */
	public void initLayoutParams() {
		this.headerParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		headerParams.gravity = Gravity.CENTER;
		headerParams.rightMargin = headerParams.leftMargin = getResources().getDimensionPixelSize(R.dimen.frame_margin_large_x);
	}

	private void initHeaderTexts() {
		headerLeftText = (SITextView) findViewById(R.id.ab_header_left_text);
		headerCenterText = (SITextView) findViewById(R.id.ab_header_center_text);
		headerRightText = (SITextView) findViewById(R.id.ab_header_right_text);
	}
	
	private void initHeaderImages(){
		headerLeftImage = (ImageView) findViewById(R.id.ab_header_left_image);
		headerCenterImage = (ImageView) findViewById(R.id.ab_header_center_image);
		headerRightImage = (ImageView) findViewById(R.id.ab_header_right_image);
	}

	public void handleIntent(Intent intent) {
	}

	/**
	 * id 10000 selects the left slot, 10001 the center and 10002 the right; any other id does
	 * nothing. Text and image share a slot, so showing the text hides the image. Null text leaves
	 * the slot unchanged.
	 */
	protected void setHeaderText(int id, String text) {
		if (text != null) {
			switch (id) {
			case 10000:
				headerLeftImage.setVisibility(View.GONE);
				headerLeftText.setVisibility(View.VISIBLE);
				headerLeftText.setText(text);
				break;
			case 10001:
				headerCenterImage.setVisibility(View.GONE);
				headerCenterText.setVisibility(View.VISIBLE);
				headerCenterText.setText(text);
				break;
			case 10002:
				headerRightImage.setVisibility(View.GONE);
				headerRightText.setVisibility(View.VISIBLE);
				headerRightText.setText(text);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Same slot selection as setHeaderText, but takes a string resource and has no null check.
	 */
	protected void setHeaderTextRes(int id, int res) {
		switch (id) {
		case 10000:
			headerLeftImage.setVisibility(View.GONE);
			headerLeftText.setVisibility(View.VISIBLE);
			headerLeftText.setText(res);
			break;
		case 10001:
			headerCenterImage.setVisibility(View.GONE);
			headerCenterText.setVisibility(View.VISIBLE);
			headerCenterText.setText(res);
			break;
		case 10002:
			headerRightImage.setVisibility(View.GONE);
			headerRightText.setVisibility(View.VISIBLE);
			headerRightText.setText(res);
			break;
		default:
			break;
		}
	}
	
	/**
	 * res goes straight to TextView.setTextColor, which takes a color value, not a color resource
	 * id.
	 */
	protected void setHeaderTextColor(int id, int res) {
		switch (id) {
		case 10000:
			headerLeftText.setTextColor(res);
			break;
		case 10001:
			headerCenterText.setTextColor(res);
			break;
		case 10002:
			headerRightText.setTextColor(res);
			break;
		default:
			break;
		}
	}

	/**
	 * The four values are drawable resource ids drawn around the text; 0 means no drawable on that
	 * side. For example, (10002, 0, 0, arrow, 0) puts an arrow to the right of the right slot's
	 * text.
	 */
	protected void setHeaderTextDrawables(int id, int left, int top, int right, int bottom) {
		switch (id) {
		case 10000:
			headerLeftImage.setVisibility(View.GONE);
			headerLeftText.setVisibility(View.VISIBLE);
			headerLeftText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
			break;
		case 10001:
			headerCenterImage.setVisibility(View.GONE);
			headerCenterText.setVisibility(View.VISIBLE);
			headerCenterText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
			break;
		case 10002:
			headerRightImage.setVisibility(View.GONE);
			headerRightText.setVisibility(View.VISIBLE);
			headerRightText.setCompoundDrawablesWithIntrinsicBounds(left, top, right, bottom);
			break;
		default:
			break;
		}
	}
	
	/**
	 * The gap is in pixels between the slot's text and its compound drawables.
	 */
	protected void setHeaderTextPadding(int id, int padding) {
		switch (id) {
		case 10000:
			headerLeftText.setCompoundDrawablePadding(padding);
			break;
		case 10001:
			headerCenterText.setCompoundDrawablePadding(padding);
			break;
		case 10002:
			headerRightText.setCompoundDrawablePadding(padding);
			break;
		default:
			break;
		}
	}

	/**
	 * The mirror of setHeaderTextRes: it shows the image and hides the text in the chosen slot.
	 */
	protected void setHeaderImageRes(int id, int res) {
		switch (id) {
		case 10000:
			headerLeftText.setVisibility(View.GONE);
			headerLeftImage.setVisibility(View.VISIBLE);
			headerLeftImage.setImageResource(res);
			break;
		case 10001:
			headerCenterText.setVisibility(View.GONE);
			headerCenterImage.setVisibility(View.VISIBLE);
			headerCenterImage.setImageResource(res);
			break;
		case 10002:
			headerRightText.setVisibility(View.GONE);
			headerRightImage.setVisibility(View.VISIBLE);
			headerRightImage.setImageResource(res);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Returns null for any id other than 10000, 10001 or 10002, and also before initView has run.
	 */
	public TextView getHeaderText(int id){
		TextView headerText = null;
		switch (id) {
		case 10000:
			headerText = headerLeftText;
			break;
		case 10001:
			headerText = headerCenterText;
			break;
		case 10002:
			headerText = headerRightText;
			break;
		default:
			break;
		}
		return headerText;
	}
	
	public ImageView getHeaderImage(int id){
		ImageView headerImage = null;
		switch (id) {
		case 10000:
			headerImage = headerLeftImage;
			break;
		case 10001:
			headerImage = headerCenterImage;
			break;
		case 10002:
			headerImage = headerRightImage;
			break;
		default:
			break;
		}
		return headerImage;
	}

    /**
     * Acts only from GONE, so an overlay set to INVISIBLE stays invisible. hideLoading likewise
     * acts only from VISIBLE.
     */
    public void showLoading(){
    	if(loadingLayout != null && loadingLayout.getVisibility() == View.GONE){
    		loadingLayout.setVisibility(View.VISIBLE);
    	}
    }
    
    public void hideLoading(){
    	if(loadingLayout != null && loadingLayout.getVisibility() == View.VISIBLE){
    		loadingLayout.setVisibility(View.GONE);
    	}
    }
    
    /**
     * Each call adds another child on top, so calling it twice stacks two progress views.
     */
    public void addLoadingView(View progress){
    	if(loadingLayout != null){
    		loadingLayout.addView(progress);
    	}
    }
    
    public void addLoadingViewRes(int res){
    	if(loadingLayout != null){
    		View view = LayoutInflater.from(this).inflate(res, null);
        	loadingLayout.addView(view);
    	}
    }
    
    public FrameLayout getLoadingLayout(){
    	return loadingLayout;
    }
    
    /**
     * Starts a new thread on each accepted click. The thread sleeps and then clears the lock from
     * off the UI thread. If the thread is interrupted, the lock is released early.
     */
    private void startClickCooldown(){
    	clickLocked = true;
    	new Thread(){
			@Override
			public void run() {
				try {
					sleep(clickLockMillis);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				clickLocked = false;
			};
    	}.start();
    }
	
	public void setContentClickListener(View.OnClickListener l){
		contentClickListener = l;
	}

	@Override
	public void onClick(View v) {
		if(!clickLocked){
			//防两次点击
			startClickCooldown();
			
			if (headerClickListener != null){
				if (v.getId() == R.id.ab_header_left) {
					headerClickListener.onLeftClick();
				} else if (v.getId() == R.id.ab_header_center) {
					headerClickListener.onCenterClick();
				} else if (v.getId() == R.id.ab_header_right) {
					headerClickListener.onRightClick();
				}
			}
			
			if (contentClickListener != null){
				if(v.getId() == R.id.ab_content_layout){
					contentClickListener.onClick(v);
				}
			}
		}
	}
	
	/**
	 * Hook for subclasses, reached only when handleForceRefresh receives true; it does nothing
	 * here.
	 */
	public void onRefresh(){
		
	}
	
	public void onPostCreateHook(){
	}
	
	private ForceRefreshReceiver refreshReceiver = null;
	
	/**
	 * Listens for the app's force-refresh broadcast action and passes the receiver's flag to
	 * handleForceRefresh. onDestroy unregisters the receiver.
	 */
	public void registerRefreshReceiver(){
		IntentFilter filter = new IntentFilter();
		filter.addAction(ActionManager.getInstance().getForceRefreshAction());
		refreshReceiver = new ForceRefreshReceiver(new ForceRefreshReceiver.RefreshListener() {
			
			@Override
			public void onRefresh(boolean isForce) {
				handleForceRefresh(isForce);
			}
		});
		registerReceiver(refreshReceiver, filter);
	}
	
	public void unregisterRefreshReceiver(){
		if(refreshReceiver != null){
			unregisterReceiver(refreshReceiver);
		}
	}
	
	/**
	 * Only a forced refresh calls onRefresh; false is ignored.
	 */
	public void handleForceRefresh(boolean isForce){
		if(isForce){
			onRefresh();
		}
	}
}
