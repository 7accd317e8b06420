package com.pelvitec.i.widget.parallax;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.ListView;

/**
 * ListView whose header image grows while the list is pulled down past its top, and springs back
 * to its height on release.
 */
public class ParallaxScollListView extends ListView {

	private ImageView imageView;
	/**
	 * Both stay -1 until setViewsBounds, and while they do the image never grows or resets.
	 */
	private int imageViewHeight = -1;
	private int maxImageHeight = -1;

	public ParallaxScollListView(Context context) {
		super(context);
	}

	public ParallaxScollListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setParallaxImageView(ImageView imageView) {
		this.imageView = imageView;
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
	}

	/**
	 * Call once the image has its height: the image may grow to that height times zoomRatio.
	 */
	public void setViewsBounds(double zoomRatio) {
		imageViewHeight = imageView.getHeight();
		// Example: height 300 and zoomRatio 1.5 give a limit of 450.
		maxImageHeight = (int) (imageViewHeight * zoomRatio);
	}

	@Override
	protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
			int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
		// 在顶部继续下拉时拉高图片
		if (imageView != null && isTouchEvent && deltaY < 0 && imageView.getHeight() < maxImageHeight) {
			// deltaY is negative while pulling down, and half of it is added. From 300 with deltaY
			// -40 the image becomes 320, never past the limit. Returning true consumes the
			// over-scroll.
			imageView.getLayoutParams().height = Math.min(imageView.getHeight() - deltaY / 2, maxImageHeight);
			imageView.requestLayout();
			return true;
		}
		return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
				maxOverScrollX, maxOverScrollY, isTouchEvent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// On release the image goes back to the height saved by setViewsBounds.
		if (ev.getAction() == MotionEvent.ACTION_UP && imageView != null && imageViewHeight > 0
				&& imageView.getHeight() > imageViewHeight) {
			imageView.getLayoutParams().height = imageViewHeight;
			imageView.requestLayout();
		}
		return super.onTouchEvent(ev);
	}
}
