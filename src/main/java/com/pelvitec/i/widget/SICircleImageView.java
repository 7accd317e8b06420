/*
 * Draws the image clipped to a circle with an optional ring border, and draws a plain coloured
 * circle when no drawable is set. Every image setter turns its input into a Bitmap and calls
 * updateShader. updateShader builds a BitmapShader and works out the border and image radii from
 * the view size and border width. updateMatrix then scales and centres the bitmap as CENTER_CROP
 * does. onDraw only paints circles with the paints prepared this way. The superclass constructor
 * can call the overridden setters before this class's fields exist, so updateShader defers itself
 * through initialized and pendingUpdate until the constructor ends.
 */
package com.pelvitec.i.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.pelvitec.app.R2;

@SuppressLint("HandlerLeak")
public class SICircleImageView extends ImageView {

    /**
     * CENTER_CROP is the only scale type; getScaleType reports it and setScaleType rejects any
     * other.
     */
    private static final ScaleType DEFAULT_SCALE_TYPE = ScaleType.CENTER_CROP;

    private static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    private final RectF imageRect = new RectF();
    private final RectF viewRect = new RectF();
    private final Matrix shaderMatrix = new Matrix();
    private final Paint imagePaint = new Paint();
    private final Paint borderPaint = new Paint();
    private final Paint placeholderPaint = new Paint();
    private int placeholderColor = Color.parseColor("#1ac9bf");

    private int borderColor = 0;
    private int borderWidth = 0;
    private Bitmap bitmap;
    private BitmapShader shader;
    private int bitmapWidth;
    private int bitmapHeight;
    private float imageRadius;
    private float borderRadius;

    /**
     * Field initializers run only after the superclass constructor returns, so this is false
     * during any setter call made from it.
     */
    private boolean initialized;
    private boolean pendingUpdate;

    public SICircleImageView(Context context) {
        this(context, null);
    }

    public SICircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SICircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Calls the superclass directly, since the override here only validates and never stores
        // the type.
        super.setScaleType(DEFAULT_SCALE_TYPE);
        TypedArray a = context.obtainStyledAttributes(attrs, R2.StyleableRes.SICircleImageView, defStyle, 0);
        // Index 0 of the styleable array is read as the border width in pixels and index 1 as the
        // border colour; both default to 0.
        borderWidth = a.getDimensionPixelSize(0, 0);
        borderColor = a.getColor(1, 0);
        a.recycle();
        initialized = true;
        // Replays a shader update that was requested before the fields were ready, for example by
        // a src attribute.
        if (pendingUpdate) {
            updateShader();
            pendingUpdate = false;
        }
    }

    @Override
    public ScaleType getScaleType() {
        return DEFAULT_SCALE_TYPE;
    }

    @Override
    public void setScaleType(ScaleType scaleType) {
        // Passing CENTER_CROP itself is accepted and has no effect.
        if (scaleType != DEFAULT_SCALE_TYPE) {
            throw new IllegalArgumentException(String.format("ScaleType %s not " + "supported.", scaleType));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The placeholder radius is half the width whatever the height.
        if (getDrawable() == null) {
            placeholderPaint.setColor(placeholderColor);
            placeholderPaint.setAntiAlias(true);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, getWidth() / 2, placeholderPaint);
        } else {
            // The image is drawn first and the border stroke over it. Both radii stay 0 until
            // updateShader has run with a bitmap.
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, imageRadius, imagePaint);
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, borderRadius, borderPaint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both radii and the shader matrix depend on the view size, so they are recomputed on
        // every resize.
        updateShader();
    }

    public int getBorderColor() {
        return borderColor;
    }

    /**
     * Does not invalidate; the new colour shows at the next draw.
     */
    public void setImageColor(int placeholderColor) {
        this.placeholderColor = placeholderColor;
    }

    public int getImageColor() {
        return this.placeholderColor;
    }

    public void setBorderColor(int borderColor) {
        // An unchanged colour returns early, which skips a redundant redraw.
        if (borderColor == this.borderColor) {
            return;
        }

        this.borderColor = borderColor;
        borderPaint.setColor(this.borderColor);
        invalidate();
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public void setBorderWidth(int borderWidth) {
        if (borderWidth == this.borderWidth) {
            return;
        }

        // The width changes both radii and the image rectangle, so a full shader update is needed,
        // not just a repaint.
        this.borderWidth = borderWidth;
        updateShader();
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        bitmap = bm;
        updateShader();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        bitmap = toBitmap(drawable);
        updateShader();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    /**
     * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
     * bitmap. A ColorDrawable, or a drawable with no intrinsic size, becomes a 1x1 bitmap that the
     * shader stretches. Running out of memory yields null, which updateShader skips.
     */
    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        } else if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }

        try {
            Bitmap bitmap;

            if (drawable instanceof ColorDrawable || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
                bitmap = Bitmap.createBitmap(1, 1, BITMAP_CONFIG);
            } else {
                bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), BITMAP_CONFIG);
            }

            Canvas canvas = new Canvas(bitmap);
            drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
            drawable.draw(canvas);
            return bitmap;
        } catch (OutOfMemoryError e) {
            return null;
        }
    }

    private void updateShader() {
        if (!initialized) {
            pendingUpdate = true;
            return;
        }
        // With no bitmap the previous shader and radii stay in place.
        if (bitmap == null) {
            return;
        }
        shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        imagePaint.setAntiAlias(true);
        imagePaint.setShader(shader);

        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(this.borderColor);
        borderPaint.setStrokeWidth(this.borderWidth);

        bitmapHeight = bitmap.getHeight();
        bitmapWidth = bitmap.getWidth();

        viewRect.set(0, 0, getWidth(), getHeight());
        // The stroke is centred on its circle, so the radius is inset by half the border width.
        // For example, a 100x80 view with a 10 px border gives min(35, 45) = 35, and the outer
        // stroke edge lands at 40.
        borderRadius = Math.min((viewRect.height() - borderWidth) / 2f, (viewRect.width() - borderWidth) / 2f);

        // The image is inset by the full border width. The same 100x80 view gives an 80x60
        // rectangle and imageRadius 30, which meets the stroke's inner edge at 35 - 5.
        imageRect.set(borderWidth, borderWidth, viewRect.width() - borderWidth, viewRect.height() - borderWidth);
        imageRadius = Math.min(imageRect.height() / 2f, imageRect.width() / 2f);

        updateMatrix();
        invalidate();
    }

    private void updateMatrix() {
        float scale;
        float dx = 0;
        float dy = 0;

        // The matrix is reset first so that scales from earlier updates do not pile up.
        shaderMatrix.set(null);

        // Compares aspect ratios by cross-multiplying. A bitmap wider than the rectangle is fitted
        // to its height and cropped at the sides. For example, a 200x100 bitmap in an 80x60
        // rectangle gives 12000 > 8000, so scale = 0.6, the scaled width is 120 and dx = -20.
        if (bitmapWidth * imageRect.height() > imageRect.width() * bitmapHeight) {
            scale = imageRect.height() / (float) bitmapHeight;
            dx = (imageRect.width() - bitmapWidth * scale) * 0.5f;
        } else {
            scale = imageRect.width() / (float) bitmapWidth;
            dy = (imageRect.height() - bitmapHeight * scale) * 0.5f;
        }

        shaderMatrix.setScale(scale, scale);
        // Rounding adds 0.5 and truncates toward zero: dx = -20 becomes -19, then the border
        // offset is added because the image rectangle starts at borderWidth. That gives -19 + 10 =
        // -9.
        shaderMatrix.postTranslate((int) (dx + 0.5f) + borderWidth, (int) (dy + 0.5f) + borderWidth);

        shader.setLocalMatrix(shaderMatrix);
    }
	
}
