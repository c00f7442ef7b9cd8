package com.calveza.airport.actionbar;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * An extension of TextView that automatically scrolls text that is too large
 * for the textView.
 */
public class ScrollingTextView extends TextView {

    public ScrollingTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
    }

    public ScrollingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollingTextView(Context context) {
        super(context);
    }

    /*
     * following 3 method you can override in SubClass to force a TextView to scroll.
     */

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        // Focus loss is never passed to TextView, so another view taking focus does not stop the
        // scrolling.
        if(focused) {
            super.onFocusChanged(focused, direction, previouslyFocusedRect);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean focused) {
        // Losing window focus is swallowed in the same way.
        if (focused) {
            super.onWindowFocusChanged(focused);
        }
    }

    /**
     * Always reporting focus lets the marquee scroll even when the view does not actually hold
     * focus.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
