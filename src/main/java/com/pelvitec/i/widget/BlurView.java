package com.pelvitec.i.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.pelvitec.app.util.BitmapBlur;
import com.pelvitec.app.util.DensityUtil;

/**
 * 绘制一个View的模糊背景
 */
public class BlurView extends View {
	/**
	 * Holds the scaled-down capture of rootView; it is reused while the size stays the same.
	 */
	private Bitmap bitmap;
	private Canvas canvas;
	private Matrix matrix;//缩放矩阵
	private Matrix invertMatrix;
	private Rect clipRect ;
	private View rootView;
	private int blurRadius = 5;
	/**
	 * Capture is made at a quarter of the view's size by default.
	 */
	private  float scale = 0.25f;

	public BlurView(Context context) {
		super(context);
		initBlur();
	}

	public BlurView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initBlur();
	}

	public BlurView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initBlur();
	}
	
	/**
	 * 设置模糊半径
	 */
	public void setRadius(int r){
		this.blurRadius = r;
	}
	/**
	 * 模糊比例
	 */
	public void setScale(float scale){
		this.scale = scale;
	}

	/**
	 * 模糊Rootview背景
	 */
	public void blurRootView(){
		View rootView = getRootView();
		blurView(rootView);
	}
	
	/**
	 * 以指定View为绘制源，把本View所在区域模糊后设为背景
	 */
	public void blurView(View rootView){
		// rootView must be set before captureView, because the drawing is taken from it.
		this.rootView = rootView;
		captureView(this);
		setBackgroundDrawable(new BitmapDrawable(BitmapBlur.blur(bitmap, blurRadius, true)));
	}
	
	private void initBlur(){
		matrix = new Matrix();
		invertMatrix = new Matrix();
		canvas = new Canvas();
		clipRect = new Rect();
		
		//先将半径按dip换算，再按比例缩放
		blurRadius = DensityUtil.dip2px(getContext(), blurRadius);
		// The radius is worked out once, with the scale in force at construction; later setRadius
		// and setScale calls do not convert it again. For example, 5dp at density 2 gives 10px,
		// and 10 * 0.25 rounds to 3.
		blurRadius = Math.round(blurRadius * scale);
	}

	/**
	 * 按缩放比例把rootView中v所在的区域绘制到位图中
	 */
	public Bitmap captureView(View v){
		//Rect:
		//It holds four integer coordinates for a rectangle. 
		//The rectangle is represented by the coordinates of its 4 edges (left, top, right bottom). 
		//These fields can be accessed directly. Use width() and height() to retrieve the size of the rectangle. 
		//Note that most methods do not check to see that the coordinates are sorted correctly 
		//(i.e. left <= right and top <= bottom).
		v.getGlobalVisibleRect(clipRect);//read-only
		int width = Math.round(v.getWidth()*scale);
		int height = Math.round(v.getHeight() * scale);
		
		// For example, a 402px view gives round(100.5) = 101, which becomes 100; the value is
		// never below 1.
		width=Math.max( width&~3, 1);//向下取整为4的倍数
		height=Math.max(height, 1);
		
		// A new bitmap and matrix are made only when the size changes.
		if(bitmap==null || bitmap.getWidth()!=width || bitmap.getHeight()!=height)
		{  
			bitmap=Bitmap.createBitmap(width, height , Bitmap.Config.ARGB_8888);
			// Compute matrix based on final dimensions, since everything else
			// depends on it anyway.
			matrix.setScale(((float)width)/v.getWidth(), ((float)height)/v.getHeight());
			matrix.invert(invertMatrix);
		}
		
		// Shifts the drawing so that this view's on-screen area lands at the bitmap's origin.
		int top = -Math.min(0, v.getTop());
		int left = -Math.min(0, v.getLeft());
		top -= clipRect.top;
		left -= clipRect.left;
		//注意这里的负值，使View可以向上移动
		
		canvas.restoreToCount(1);
		canvas.setBitmap(bitmap);//1、Canvas若只有Bitmap也能绘画，绘制于画布上（Bitmap），
		                                 //Canvas的属性（Canvas和Matrix） 可控制Bitmap,也就是画布的显示大小。
		canvas.setMatrix(matrix);//2、Matrix对绘画有影响,（见此；Matrix）
		canvas.translate(left, top);//3.移动画布，但画笔可超出此画布，
		canvas.save();
		rootView.draw(canvas);
		
		return bitmap;
	}
}
