/*
 * Fixes the bar to five stars that step by whole stars and tints them with views_rating_star.
 * These calls run after super, so they override any matching XML attributes.
 */
package com.calveza.airport.customviews;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.widget.RatingBar;

import com.calveza.airport.R;

/**
 * A five-star RatingBar with whole-star steps, its stars tinted with the app's star colour.
 */
public class ColoredRatingBar extends RatingBar {

    public ColoredRatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumStars(5);
        setStepSize(1f);
        setProgressTintList(ColorStateList.valueOf(getResources().getColor(R.color.views_rating_star)));
    }
}
