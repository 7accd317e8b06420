/*
 * Auto-scrolling carousel: a RelativeLayout that stacks a full-size HackyViewPager under a
 * bottom-centered row of dot ImageViews. setAdapter installs the adapter and records its page
 * count. It then schedules two tasks on a shared Handler: a dot rebuild 50 ms later and, on the
 * first call only, a self-repeating advance every interval ms. Page selections pass through
 * PageChangeForwarder, which marks the matching dot before forwarding to an optional outside
 * listener, and tapping a dot jumps to its page. release cancels both tasks and drops the views,
 * handler and listener, after which setAdapter returns without effect.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelvitec.app.R;

public class BannerNaviPager extends RelativeLayout{
	
	/** 自动滚动的间隔 */
	private long interval = 3000;
	
	private HackyViewPager viewPager = null;
	
	private LinearLayout dotsLayout = null;
	private ViewPager.OnPageChangeListener pageChangeListener = null;
	
	/**
	 * Captured from the adapter only in setAdapter, so later data changes in the adapter are not
	 * seen here. Zero stops both the dot rebuild and the auto-advance.
	 */
	private int pageCount = 0;
	
	private boolean showDot = true;
	/** 底部点的资源id */
	private int dotResId = -1;
	private float dotSpacing = 10;
	/**
	 * Pixel margin on all four sides of each dot, read from styled attribute index 1 and truncated
	 * to int.
	 */
	private int dotMargin = 5;
	
	/**
	 * Created without a Looper argument, so both tasks run on the thread that constructed the
	 * view.
	 */
	private Handler handler = new Handler();
	/**
	 * Rebuilds the dot row from scratch: one ImageView per page sharing one LayoutParams, each
	 * with a click listener for its own index. It then selects the current page's dot, fades the
	 * row in over 500 ms and applies showDot.
	 */
	private Runnable dotsUpdater = new Runnable(){
		@Override
		public void run() {
			if(dotsLayout != null){
				// Returning before removeAllViews keeps the previous dots when the new adapter is
				// empty.
				if(pageCount <= 0){
					return;
				}
				dotsLayout.removeAllViews();
				
				LinearLayout.LayoutParams selectedLp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				selectedLp.setMargins(dotMargin, dotMargin, dotMargin, dotMargin);
				for(int i = 0; i< pageCount; i++){
					View cV = new ImageView(getContext());
					// Without a dot drawable the dots are empty ImageViews that still accept
					// clicks.
					if(dotResId != -1){
						((ImageView) cV).setImageResource(dotResId);
					}
					cV.setLayoutParams(selectedLp);
					cV.setOnClickListener(new DotClickListener(i));
					dotsLayout.addView(cV);
				}
				// Must follow the loop, because updateDots only selects children that already
				// exist.
				updateDots(viewPager.getCurrentItem());
				
				AlphaAnimation animation = new AlphaAnimation(0.0f,1.0f);
				animation.setDuration(500);
				animation.setFillAfter(true);
				dotsLayout.startAnimation(animation);
				
				if(showDot){
					dotsLayout.setVisibility(VISIBLE);
				}else{
					dotsLayout.setVisibility(GONE);
				}
			}
		}
	};
	
	/**
	 * Takes effect at once and is also reapplied on every later dot rebuild.
	 */
	public void setIsShowDot(boolean show){
		showDot = show;
		if(showDot){
			dotsLayout.setVisibility(VISIBLE);
		}else{
			dotsLayout.setVisibility(GONE);
		}
	}
	
	/**
	 * Re-posts itself before advancing, so the cycle keeps running every interval ms until it is
	 * removed. The index wraps with modulo: with 4 pages, item 3 goes to (3+1)%4 = 0.
	 */
	private Runnable autoScroller = new Runnable(){
		@Override
		public void run() {
			handler.postDelayed(this, interval);
			if(pageCount > 0){
				viewPager.setCurrentItem((viewPager.getCurrentItem() + 1) % pageCount);
			}
		}
	};

	/**
	 * Read at each re-post, so a tick that is already queued keeps its old delay.
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}
	
	/**
	 * Passes the inverse to HackyViewPager.setLocked, so false requests a locked pager.
	 */
	public void setCanSlide(boolean slide){
		viewPager.setLocked(!slide);
	}

	/**
	 * Set by the first setAdapter call, so auto-scroll is scheduled at most once and later
	 * adapters reuse the running cycle. If the first adapter had no pages, auto-scroll never
	 * starts.
	 */
	private boolean started = false;
	
	public BannerNaviPager(Context context) {
		super(context);
		initViews();
	}
	
	public BannerNaviPager(Context context, AttributeSet attrs){
		super(context, attrs);
		initViews();
		// The XML constructors read the dot attributes after initViews; the one-argument
		// constructor keeps the field defaults.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerNaviPager);
		applyAttributes(a);
	}
	
	public BannerNaviPager(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		initViews();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.BannerNaviPager);
		applyAttributes(a);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return super.onInterceptTouchEvent(ev);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}
	
	/**
	 * The pager is added before the dot row, so the dots draw on top of it at the bottom center.
	 * The forwarder is installed here so the dots follow page changes from any source.
	 */
	private void initViews(){
		viewPager = new HackyViewPager(getContext());
		dotsLayout = new LinearLayout(getContext());
		
		LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		viewPager.setLayoutParams(layoutParams);
		viewPager.setOnPageChangeListener(new PageChangeForwarder());
		
		LayoutParams layoutLP = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutLP.addRule(CENTER_HORIZONTAL);
		layoutLP.addRule(ALIGN_PARENT_BOTTOM);
		dotsLayout.setLayoutParams(layoutLP);
		
		this.addView(viewPager);
		this.addView(dotsLayout);
	}
	
	/**
	 * Only styled index 2 sets dotResId, falling back to icon_dot_white_seletor when the attribute
	 * gives no resource. Indexes 0 and 1 feed dotSpacing and dotMargin, which keep their defaults
	 * when absent. The array is recycled here, so callers must not use it afterwards.
	 */
	private void applyAttributes(TypedArray typedArray){
		for(int i = 0; i < typedArray.getIndexCount(); i++){
			if(typedArray.getIndex(i) == 2){
				dotResId = typedArray.getResourceId(typedArray.getIndex(i), R.drawable.icon_dot_white_seletor);
			}
		}
		dotSpacing = typedArray.getDimension(0, dotSpacing);
		dotMargin = (int) typedArray.getDimension(1, dotMargin);
		
		typedArray.recycle();
	}
	
	/**
	 * Selects exactly the child at pos and clears the rest; a pos outside the child range leaves
	 * every dot unselected.
	 */
	private void updateDots(int pos){
		if(dotsLayout != null){
			int ctn = dotsLayout.getChildCount();
			for(int i = 0; i < ctn; i++){
				if(i == pos){
					dotsLayout.getChildAt(i).setSelected(true);
				}else{
					dotsLayout.getChildAt(i).setSelected(false);
				}
			}
		}
	}
	
	public void setAdapter(PagerAdapter pagerAdapter){
		if(viewPager == null || pagerAdapter == null){
			return;
		}
		// Detaching first releases the previous adapter's pages before the new one is attached.
		viewPager.setAdapter(null);  
		viewPager.setAdapter(pagerAdapter);  
		
		pageCount = pagerAdapter.getCount();
		
		// Any pending rebuild is replaced, so quick repeated setAdapter calls produce one rebuild
		// 50 ms after the last call.
		handler.removeCallbacks(dotsUpdater);
		handler.postDelayed(dotsUpdater, 50);
		
		if(!started){
			started = true;
			if(pageCount > 0){
				handler.removeCallbacks(autoScroller);
				handler.postDelayed(autoScroller, interval);
			}
		}
	}
	
	/**
	 * Call when the view is discarded; afterwards setAdapter returns early because viewPager is
	 * null.
	 */
	public void release(){
		viewPager.setAdapter(null);
		handler.removeCallbacks(dotsUpdater);
		handler.removeCallbacks(autoScroller);
		
		viewPager = null;
		dotsLayout = null;
		pageChangeListener = null;
		
		autoScroller = null;
		dotsUpdater = null;
		handler = null;
	}
	
	/**
	 * Only one outside listener is kept: a new call replaces it and null removes it.
	 */
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		pageChangeListener = listener;
	}
	
	private class PageChangeForwarder implements ViewPager.OnPageChangeListener{
		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			if(pageChangeListener != null){
				pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
			}
		}

		@Override
		public void onPageSelected(int position) {
			// Dots are updated before the outside listener runs, so that listener already sees the
			// new selection.
			updateDots(position);
			if(pageChangeListener != null){
				pageChangeListener.onPageSelected(position);
			}
		}

		@Override
		public void onPageScrollStateChanged(int state) {
			if(pageChangeListener != null){
				pageChangeListener.onPageScrollStateChanged(state);
			}
		}
		
	}
	
	/**
	 * Each dot keeps the page index it was given at build time; every rebuild replaces these
	 * listeners.
	 */
	private class DotClickListener implements View.OnClickListener {
		
		private int position = -1;
		
		public DotClickListener(int pos){
			position = pos;
		}

		@Override
		public void onClick(View v) {
			viewPager.setCurrentItem(position);
		}
		
	}
}
