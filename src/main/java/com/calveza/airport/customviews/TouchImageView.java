/*
 * Keeps one Matrix that maps the drawable onto the view and updates it from two gesture detectors:
 * a pinch scales about its focus and a drag translates. After each change, applyMatrix centres the
 * image or closes gaps at its edges. Zoom is measured relative to fitScale, so 1 means the whole
 * image fits. zoomBack may arrive before layout, in which case it waits in mPendingZoom for
 * onSizeChanged. Taps are mapped back through the inverse matrix into bitmap pixels and matched
 * against the icons of FragmentMap.serviceList.
 */
package com.calveza.airport.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

import com.calveza.airport.fragments.FragmentMap;

import java.io.File;
import java.util.HashMap;

/**
 * The map image: pinch to zoom, drag to pan, and a tap on a place icon of FragmentMap.serviceList
 * opens that place's popup. Zoom levels are relative to the image fitted into the view.
 */
public class TouchImageView extends ImageView {

    /** Zoom that zoomBack applies, kept within the maximum. */
    private static final float ZOOM_BACK = 3f;

    private final Matrix mImageMatrix = new Matrix();
    private final ScaleGestureDetector mScaleDetector;
    private final GestureDetector mGestureDetector;
    /**
     * Zoom limits are ratios to the fitted scale, not absolute scales; setMinZoom and setMaxZoom
     * use the same unit.
     */
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private Bitmap mBitmap;
    /** zoomBack target in drawable units, kept until the view has a size. */
    private PointF mPendingZoom;

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                float zoom = getZoom();
                // Clamps the new ratio. At zoom 2.8 with max 3 and a factor of 1.2, 3.36 becomes
                // 3, so the matrix scales by 3/2.8, about 1.07.
                float target = Math.max(mMinZoom, Math.min(mMaxZoom, zoom * detector.getScaleFactor()));
                mImageMatrix.postScale(target / zoom, target / zoom, detector.getFocusX(), detector.getFocusY());
                applyMatrix();
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceX and distanceY are the old position minus the new one, so negating them
                // moves the image with the finger.
                mImageMatrix.postTranslate(-distanceX, -distanceY);
                applyMatrix();
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return showPlaceAt(e.getX(), e.getY());
            }
        });
    }

    /** Shows the bitmap, fitted into the view when fit is true, else at the current zoom and pan. */
    public void setImageBitmap(Bitmap bm, boolean fit) {
        mBitmap = bm;
        // zoomBack and tap handling read mBitmap, so images must come in through this overload.
        setImageBitmap(bm);
        if (fit) {
            fitImage();
        }
    }

    public void setMinZoom(float zoom) {
        mMinZoom = zoom;
    }

    public void setMaxZoom(float zoom) {
        mMaxZoom = zoom;
    }

    /**
     * Zooms in and centres on a map point given in FragmentMap's stored units, twice the bitmap's
     * pixels.
     */
    public void zoomBack(float x, float y) {
        float k = bitmapToDrawable();
        // Halves the stored units to get bitmap pixels, then converts to drawable units. Stored
        // (400, 600) with k = 1.5 gives (300, 450).
        PointF point = new PointF(x / 2f * k, y / 2f * k);
        // A width of 0 means no layout yet, and fitScale would then be 0.
        if (getWidth() == 0) {
            mPendingZoom = point;
        } else {
            zoomTo(point);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and returning true keeps the rest of the gesture coming
        // to this view.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Every size change refits the image, which drops any zoom and pan made so far.
        fitImage();
        if (mPendingZoom != null) {
            zoomTo(mPendingZoom);
            mPendingZoom = null;
        }
    }

    /** Opens the popup of the place whose icon lies under the tap, as FragmentMap drew it. */
    private boolean showPlaceAt(float viewX, float viewY) {
        Matrix inverse = new Matrix();
        // The inverse matrix turns view coordinates into drawable units. Dividing by k then gives
        // bitmap pixels, the space the icon bounds use.
        mImageMatrix.invert(inverse);
        float[] point = {viewX, viewY};
        inverse.mapPoints(point);
        float k = bitmapToDrawable();
        float px = point[0] / k;
        float py = point[1] / k;
        for (int i = 0; i < FragmentMap.serviceList.size(); i++) {
            HashMap<String, Object> item = FragmentMap.serviceList.get(i);
            String x = item.get("x").toString();
            if (x.equals("")) {
                continue;
            }
            // Icons are drawn at half the stored coordinates, at the size of their cached file.
            BitmapFactory.Options icon = new BitmapFactory.Options();
            icon.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(new File(getContext().getCacheDir(),
                    item.get("imagename").toString() + ".png").getPath(), icon);
            // A place stored at x 400 with a 32-pixel-wide icon covers bitmap x from 200 up to
            // 232.
            float left = Float.valueOf(x) / 2f;
            float top = Float.valueOf(item.get("y").toString()) / 2f;
            if (px >= left && px < left + icon.outWidth && py >= top && py < top + icon.outHeight) {
                // The first matching place in list order wins.
                FragmentMap.showPopUp(item, i, getContext());
                return true;
            }
        }
        return false;
    }

    private void fitImage() {
        if (getDrawable() == null || getWidth() == 0) {
            return;
        }
        float scale = fitScale();
        // setScale also drops any translation, and applyMatrix then centres the fitted image.
        mImageMatrix.setScale(scale, scale);
        applyMatrix();
    }

    private void zoomTo(PointF point) {
        // The zoom ratio is 3 unless the maximum is lower. The translation puts the point at the
        // view centre, and applyMatrix then closes any gaps at the image edges.
        float scale = fitScale() * Math.min(ZOOM_BACK, mMaxZoom);
        mImageMatrix.setScale(scale, scale);
        mImageMatrix.postTranslate(getWidth() / 2f - point.x * scale, getHeight() / 2f - point.y * scale);
        applyMatrix();
    }

    /** Scale at which the whole image fits the view. */
    private float fitScale() {
        Drawable d = getDrawable();
        // Takes the smaller of the two axis ratios. A 1000×500 drawable in a 500×500 view fits at
        // min(0.5, 1.0) = 0.5.
        return Math.min(getWidth() / (float) d.getIntrinsicWidth(), getHeight() / (float) d.getIntrinsicHeight());
    }

    private float getZoom() {
        float[] values = new float[9];
        mImageMatrix.getValues(values);
        // Reads MSCALE_X as the scale. With the fitScale example, a matrix scale of 1.0 reads as
        // zoom 2.
        return values[Matrix.MSCALE_X] / fitScale();
    }

    /** Drawable units per bitmap pixel (differs from 1 when the densities differ). */
    private float bitmapToDrawable() {
        // Uses the width ratio alone, which assumes both axes scale by the same density.
        return getDrawable().getIntrinsicWidth() / (float) mBitmap.getWidth();
    }

    /** Centres the image on an axis where it is smaller than the view, else closes edge gaps. */
    private void applyMatrix() {
        Drawable d = getDrawable();
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        mImageMatrix.mapRect(r);
        mImageMatrix.postTranslate(offset(r.left, r.right, getWidth()), offset(r.top, r.bottom, getHeight()));
        setImageMatrix(mImageMatrix);
    }

    private static float offset(float start, float end, int size) {
        // When the image is narrower than the view, it is shifted to the centre. Start 10, end 310
        // in a 500 view gives (500 - 300)/2 - 10 = 90.
        if (end - start <= size) {
            return (size - (end - start)) / 2f - start;
        }
        // When the image is wider than the view, a gap at the start is pulled back. Otherwise a
        // short end is pushed out to the view edge, and if neither applies it stays put.
        if (start > 0) {
            return -start;
        }
        return end < size ? size - end : 0;
    }
}
