/*
 * A vertical LinearLayout holding two frames: a top "bevel" frame whose height is set by
 * setHeaderSize, and a content frame under it. Behind the children it paints a white shape. A
 * triangle rises from the top-left corner to the right edge at bevelHeight, and a rectangle fills
 * everything below that. The result is a diagonal edge over the header content. After each layout
 * it redraws, so the shape follows size changes.
 */
package com.pelvitec.taoai.widget.parallax;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.pelvitec.taoai.R;

public class HeaderParallaxListView extends LinearLayout
{
    private Path path;
    private Paint paint;

    /**
     * Pixels. It stays 100 until setHeaderSize changes it.
     */
    private int bevelHeight = 100;
    private int bevelColor = Color.parseColor("#ffffff");

    private FrameLayout contentFrame;
    private FrameLayout bevelFrame;

    public HeaderParallaxListView(Context context)
    {
        super(context);
        initViews();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        path.reset();
        path.moveTo(0, 0);
        // Example: width 400 and bevelHeight 100 give the triangle (0,0), (400,100), (0,100). The
        // area above the diagonal shows the background.
        path.lineTo(getWidth(), bevelHeight);
        path.lineTo(0, bevelHeight);
        path.close();
        paint.setColor(this.bevelColor);
        canvas.drawPath(path, paint);
        // Fills from the diagonal's lower end to the bottom of the layout, behind the content
        // frame.
        canvas.drawRect(0, bevelHeight, getWidth(), getHeight(), paint);
    }

    private void initViews()
    {
        setOrientation(LinearLayout.VERTICAL);

        path = new Path();
        paint = new Paint();

        // Giving the layout a background makes it draw itself, so onDraw runs.
        setBackgroundColor(getResources().getColor(R.color.translate_color));

        bevelFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        bevelFrame.setLayoutParams(lpt);
        addView(bevelFrame);

        contentFrame = new FrameLayout(getContext());
        LinearLayout.LayoutParams lpb = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        contentFrame.setLayoutParams(lpb);
        addView(contentFrame);
    }

    @Override
    protected void onLayout (boolean changed, int l, int t, int r, int b)
    {
        super.onLayout(changed, l, t, r, b);
        // Forces onDraw to repaint with the new width and height after each layout pass.
        postInvalidate();
    }

    public void setInBevellView(View view)
    {
        bevelFrame.addView(view);
    }

    public void setHeaderSize(int width, int height)
    {
        // The width argument is ignored. bevelHeight and the bevel frame's height are kept equal,
        // so the diagonal ends where the content frame begins.
        this.bevelHeight = height;

        LinearLayout.LayoutParams lpt = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, height);
        bevelFrame.setLayoutParams(lpt);
    }

    public void addContentView(View contentView)
    {
        if (contentFrame != null)
        {
            contentFrame.addView(contentView);
        }
    }
}
