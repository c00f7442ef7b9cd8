/*
 * Turns a TextView's touches into onDrawableTouch calls when an ACTION_UP lands in the strip at
 * the right edge where the right compound drawable sits. All other events return false, so the
 * view handles them as usual.
 */
package com.calveza.airport.customviews;

import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/**
 * Reports a tap released on the right compound drawable of a TextView. The drawable is read at
 * touch time, because callers swap it.
 */
public abstract class RightDrawableOnTouchListener implements View.OnTouchListener {

    private final TextView mView;

    public RightDrawableOnTouchListener(TextView view) {
        mView = view;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Index 2 of getCompoundDrawables is the right drawable.
        Drawable right = mView.getCompoundDrawables()[2];
        if (right != null && event.getAction() == MotionEvent.ACTION_UP
                && event.getX() >= mView.getWidth() - mView.getPaddingRight() - right.getBounds().width()) {
            return onDrawableTouch(event);
        }
        return false;
    }

    public abstract boolean onDrawableTouch(MotionEvent event);
}
