/*
 * Works as a scratch-off surface. setCoverBitmap copies a cover image into its own mask bitmap,
 * and finger strokes are then drawn onto that mask with a paint that erases what lies under them.
 * Touch handling builds a smoothed path from down, move and up events. The finished path is drawn
 * into the mask on release, and the path still in progress is drawn into it on each frame. Until
 * setCoverBitmap has run, maskBitmap is null, and drawing and touches fall through to View.
 */
package com.pelvitec.i.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.view.MotionEvent;
import android.view.View;

public class SICircleProgressBar extends View {

    private Bitmap maskBitmap;
    private Canvas maskCanvas;
    private Path touchPath;
    private Paint maskPaint;
    private float lastX;
    private float lastY;

    private int bitmapHeight;
    private int bitmapWidth;

    public SICircleProgressBar(Context context) {
        super(context);
    }
    
    private void setCoverBitmap(Bitmap bm) {
        maskPaint = new Paint();
        maskPaint.setAlpha(0);
        // DST_IN keeps destination pixels scaled by the source alpha. With the alpha set to 0,
        // every pixel under the stroke becomes transparent.
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN)); //Destination in Source
        maskPaint.setAntiAlias(true);
        maskPaint.setDither(true);
        maskPaint.setStyle(Paint.Style.STROKE); 
        maskPaint.setStrokeJoin(Paint.Join.ROUND); 
        maskPaint.setStrokeCap(Paint.Cap.ROUND); 
        // Stroke width is in pixels.
        maskPaint.setStrokeWidth(20); //笔宽像素
        touchPath = new Path();
        // The mask takes the size of the cover bitmap.
        bitmapWidth = bm.getWidth();
        bitmapHeight = bm.getHeight();
        maskBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        maskCanvas = new Canvas();
        maskCanvas.setBitmap(maskBitmap);
        maskCanvas.drawBitmap(bm, 0, 0,null );
    }
    
    @Override 
    protected void onDraw(Canvas canvas) { 
        if (maskBitmap == null) {
            super.onDraw(canvas);
            return;
        }
        canvas.drawBitmap(maskBitmap, 0, 0, null);
        // The mask is shown before the current path is erased into it, so each erase becomes
        // visible on the following draw.
        maskCanvas.drawPath(touchPath, maskPaint);
        super.onDraw(canvas); 
    } 
    
    private void touchDown(float x, float y) { 
        touchPath.reset(); 
        touchPath.moveTo(x, y); 
        
        lastX = x; 
        lastY = y; 
    } 
    
    private void touchMove(float x, float y) { 
        float dx = Math.abs(x - lastX); 
        float dy = Math.abs(y - lastY); 
        
        // Movements under 4 px in both axes are ignored. Each accepted point adds a curve ending
        // at the midpoint, with the previous point as the control, which smooths the stroke.
        if (dx >= 4 || dy >= 4) { 
            touchPath.quadTo(lastX, lastY, (x + lastX) / 2, (y + lastY) / 2); 
            lastX = x; 
            lastY = y; 
        } 
    } 
    
    private void touchUp() { 
        // Finishes the path at the last point, commits it to the mask, then clears it so onDraw
        // does not erase the same stroke again.
        touchPath.lineTo(lastX, lastY); 
        maskCanvas.drawPath(touchPath, maskPaint); 
        touchPath.reset(); 
    }
    
    @Override 
    public boolean onTouchEvent(MotionEvent e) { 
        if (maskBitmap == null) {
            return super.onTouchEvent(e);
        }
        float x = e.getX(); 
        float y = e.getY(); 
        
        switch (e.getAction()) { 
        case MotionEvent.ACTION_DOWN: 
            touchDown(x,y); 
            invalidate(); 
            break; 
        case MotionEvent.ACTION_MOVE: 
            touchMove(x,y); 
            invalidate(); 
            break; 
        case MotionEvent.ACTION_UP: 
            touchUp(); 
            invalidate(); 
            break; 
        } 
        // Returning true for every action keeps the move and up events of the gesture coming to
        // this view.
        return true; 
    } 

	
}
