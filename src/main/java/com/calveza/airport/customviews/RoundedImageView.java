/*
 * Clips the image's drawing to a rounded-rectangle Path. onSizeChanged rebuilds the path for the
 * new view size, and onDraw applies it between save and restore so later drawing is not clipped.
 */
package com.calveza.airport.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView drawn inside a rounded rectangle.
 */
public class RoundedImageView extends ImageView {

    private final Path mClip = new Path();
    private final float mRadius;

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Corner radius of 8dp in pixels, which is 16 at density 2.0.
        mRadius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reset first so the old-size rectangle is not kept next to the new one.
        mClip.reset();
        mClip.addRoundRect(new RectF(0, 0, w, h), mRadius, mRadius, Path.Direction.CW);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.save();
        canvas.clipPath(mClip);
        super.onDraw(canvas);
        canvas.restore();
    }
}
