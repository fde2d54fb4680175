/*
 * onDraw works from the view's centre and half its shorter side: it fills the inner circle when a
 * fill colour is set, clips the ImageView's own drawing to that circle, then strokes the border in
 * the ring outside it. The setters change a paint or the width and invalidate.
 */
package com.valmelor.sdk.plugin.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image clipped to a circle, on an optional fill colour, inside an optional border.
 */
public class CircleImageView extends ImageView {

    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path mClip = new Path();
    private int mBorderWidth;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mFillPaint.setStyle(Paint.Style.FILL);
        mFillPaint.setColor(Color.TRANSPARENT);
    }

    public void setBorderColor(int color) {
        mBorderPaint.setColor(color);
        invalidate();
    }

    public void setFillColor(int color) {
        mFillPaint.setColor(color);
        invalidate();
    }

    public void setBorderWidth(int width) {
        mBorderWidth = width;
        mBorderPaint.setStrokeWidth(width);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy);
        // E.g. a 100×80 view: centre (50, 40), radius 40; with a 4 px border the image is clipped
        // to radius 36.
        float inner = radius - mBorderWidth;
        if (mFillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(cx, cy, inner, mFillPaint);
        }
        mClip.reset();
        mClip.addCircle(cx, cy, inner, Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        // Restoring to the saved count lifts the clip before the border is drawn.
        canvas.restoreToCount(save);
        if (mBorderWidth > 0) {
            // A stroke straddles its path, so radius 38 for width 4 covers 36 to 40, just the
            // ring.
            canvas.drawCircle(cx, cy, radius - mBorderWidth / 2f, mBorderPaint);
        }
    }
}
