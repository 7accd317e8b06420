/*
 * Draws an image and then paints a filled shape over it in one colour: a triangle from the
 * top-left corner down to the right edge, plus a rectangle as tall as the attached bottom frame.
 * No shape is painted until setBottomFrameLayout supplies that frame. The colour comes from
 * setNormalColor.
 */
package com.pelvitec.taoai.widget.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;

public class BevellImageView extends ImageView
{
	private Path path;
	private Paint paint = new Paint();

	private PointF[] pathPoints;
	private int color;
	private int normalColorRes;

	private FrameLayout bottomFrameLayout;

	@Override
	public void draw(Canvas canvas)
	{
		// The shape is painted after the image, so it covers the image's lower part.
		super.draw(canvas);

		// The same Path is reused on every draw and cleared first, so shapes from earlier frames
		// never pile up.
		if (path == null)
		{
			path = new Path();
		}
		else
		{
			path.reset();
		}
		// Nothing is drawn until setBottomFrameLayout has been called.
		if (path != null && bottomFrameLayout != null)
		{
			drawBevel(canvas);
		}
	}

	private void drawBevel(Canvas canvas)
	{
		// 绘制矩形斜边
		path.moveTo(0, 0);
		// Example: view 400x300 and bottom frame 100 tall gives the triangle (0,0), (400,200),
		// (0,200). The rectangle then fills y 200 to 300.
		path.lineTo(getWidth(), getHeight() - bottomFrameLayout.getHeight());
		path.lineTo(0, getHeight() - bottomFrameLayout.getHeight());
		path.close();
		paint.setColor(this.color);
		canvas.drawPath(path, paint);
		// 矩形填充
		canvas.drawRect(0, getHeight() - bottomFrameLayout.getHeight(), getWidth(), getHeight(), paint);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		return super.dispatchTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}

	public void setNormalColor(int normalColorRes)
	{
		this.normalColorRes = normalColorRes;
		// The resource id is turned into a colour value once, here, and draw reads only that
		// stored value.
		this.color = getResources().getColor(this.normalColorRes);
	}

	public void setPressColor(int pressColor)
	{
	}

	public BevellImageView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public Path getPath() {
		return path;
	}

	public void setPath(Path path) {
		this.path = path;
	}

	public PointF[] getPathPoint() {
		return pathPoints;
	}

	public void setBottomFrameLayout(FrameLayout fl)
	{
		this.bottomFrameLayout = fl;
	}
}
