package com.pelvitec.i.widget.round;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView whose picture is clipped to rounded corners.
 */
public class RoundedImageView extends ImageView {

	/**
	 * 0 means no clipping; the radius is in pixels.
	 */
	private float cornerRadius = 0;
	private Path clipPath = new Path();
	private RectF bounds = new RectF();

	public RoundedImageView(Context context) {
		super(context);
	}

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCornerRadiusDimen(int resId) {
		cornerRadius = getResources().getDimension(resId);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (cornerRadius > 0) {
			// The path is rebuilt on each draw, so it follows size changes.
			bounds.set(0, 0, getWidth(), getHeight());
			clipPath.reset();
			clipPath.addRoundRect(bounds, cornerRadius, cornerRadius, Path.Direction.CW);
			// The clip is set before super.onDraw, so only the image is rounded; the background is
			// drawn before onDraw and is not clipped.
			canvas.clipPath(clipPath);
		}
		super.onDraw(canvas);
	}
}
