/*
 * Builds a fixed-height bar in code from three children of this RelativeLayout: the home
 * ImageButton pinned left, a LinearLayout of action buttons pinned right, and the title filling
 * the space between them. Callers bind Action objects with setHomeAction and addAction. For each
 * button, bind sets the image and the tag, and adds a click listener that calls performAction.
 * Every button is mHeight wide, and onMeasure forces that same height on the bar, so the buttons
 * come out square.
 */
package com.calveza.airport.actionbar;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calveza.airport.R;

/**
 * The in-layout action bar: a home button on the left, the scrolling title beside it and the
 * action buttons on the right. Every button carries its Action as tag.
 */
public class ActionBar extends RelativeLayout {

    /** An icon of the bar; getDrawable() returns 0 for no image. */
    public interface Action {
        int getDrawable();
        void performAction(View view);
    }

    /** Holds one ImageButton per added action. */
    public ViewGroup mActionsView;
    private ImageButton mHomeView;
    private ScrollingTextView mTitleView;
    private final int mHeight;

    public ActionBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 48dp rounded to pixels. At density 2.0 this is 96 px, which is used for the bar height
        // and for every button's width.
        mHeight = dp(48);
        setBackgroundColor(getResources().getColor(R.color.views_actionbar_background));

        mHomeView = newButton();
        // The title's RIGHT_OF and LEFT_OF rules refer to these generated ids, so both ids must be
        // set before the title is added.
        mHomeView.setId(View.generateViewId());
        LayoutParams homeParams = new LayoutParams(mHeight, LayoutParams.MATCH_PARENT);
        homeParams.addRule(ALIGN_PARENT_LEFT);
        addView(mHomeView, homeParams);

        LinearLayout actions = new LinearLayout(context);
        actions.setId(View.generateViewId());
        actions.setOrientation(LinearLayout.HORIZONTAL);
        LayoutParams actionsParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        actionsParams.addRule(ALIGN_PARENT_RIGHT);
        addView(actions, actionsParams);
        mActionsView = actions;

        mTitleView = new ScrollingTextView(context);
        mTitleView.setTextColor(getResources().getColor(R.color.views_actionbar_title));
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        mTitleView.setSingleLine(true);
        mTitleView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // A repeat limit of -1 lets the marquee run without limit when the title is wider than its
        // space.
        mTitleView.setMarqueeRepeatLimit(-1);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        LayoutParams titleParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        titleParams.addRule(RIGHT_OF, mHomeView.getId());
        titleParams.addRule(LEFT_OF, actions.getId());
        addView(mTitleView, titleParams);
    }

    /** The bar keeps its fixed height whatever the layout asks for. */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Only the height spec is replaced and the width spec passes through unchanged, so
        // MATCH_PARENT children get exactly mHeight.
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(mHeight, MeasureSpec.EXACTLY));
    }

    public CharSequence getTitle() {
        return mTitleView.getText();
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setHomeAction(Action action) {
        // Can be called again to swap the home action, since bind replaces the image, tag and
        // listener of the same button.
        bind(mHomeView, action);
    }

    public void addAction(Action action) {
        ImageButton button = newButton();
        bind(button, action);
        // Buttons are appended in call order, so the first added action sits leftmost in the
        // group.
        mActionsView.addView(button, new LinearLayout.LayoutParams(mHeight, LayoutParams.MATCH_PARENT));
    }

    public void removeAllActions() {
        // Removes the action buttons together with their listeners; the home button and the title
        // stay.
        mActionsView.removeAllViews();
    }

    private ImageButton newButton() {
        ImageButton button = new ImageButton(getContext());
        button.setBackground(null);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // With 10dp on each side and CENTER_INSIDE, the icon fits within a 28dp square of a 48dp
        // button.
        int pad = dp(10);
        button.setPadding(pad, pad, pad, pad);
        return button;
    }

    /** Shows the action's image (none for 0), tags the button with it and forwards clicks. */
    private void bind(ImageButton button, final Action action) {
        // A drawable of 0 clears any image left by an earlier bind of the same button.
        if (action.getDrawable() != 0) {
            button.setImageResource(action.getDrawable());
        } else {
            button.setImageDrawable(null);
        }
        button.setTag(action);
        button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                action.performAction(view);
            }
        });
    }

    private int dp(int value) {
        // Adds 0.5 before truncating, which rounds: 10dp at density 1.5 gives 15.0 + 0.5, so 15,
        // and at 1.75 gives 17.5 + 0.5, so 18.
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }
}
