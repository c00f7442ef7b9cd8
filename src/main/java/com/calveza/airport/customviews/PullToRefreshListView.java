/*
 * Drives a pull-to-refresh header from onTouchEvent with a three-state machine. The state is PULL
 * while dragging short of the threshold, RELEASE past it, and REFRESHING after lifting in RELEASE.
 * The header text follows the state through LABELS, and the header height follows half the drag
 * distance. Every event is still passed on to ListView, so normal scrolling keeps working. The
 * caller ends a refresh with onRefreshComplete.
 */
package com.calveza.airport.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.calveza.airport.R;

/**
 * A ListView with one header row that appears while the list is pulled down from its top. Releasing
 * past the threshold calls the listener and keeps the header showing until onRefreshComplete().
 */
public class PullToRefreshListView extends ListView {

    public interface OnRefreshListener {
        void onRefresh();
    }

    private static final int PULL = 0;
    private static final int RELEASE = 1;
    private static final int REFRESHING = 2;
    /**
     * Indexed by PULL, RELEASE and REFRESHING, so those constants must stay 0, 1 and 2 in this
     * order.
     */
    private static final int[] LABELS = {R.string.views_pull_to_refresh,
            R.string.views_release_to_refresh, R.string.views_refreshing};

    private final TextView mHeader;
    private final int mThreshold;
    private OnRefreshListener mListener;
    private int mState = PULL;
    /** Y of the touch where the pull started, or -1 while not pulling. */
    private float mStartY = -1;

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 80dp without rounding. At density 2.0, a drag of more than 160 px switches to RELEASE.
        mThreshold = (int) (80 * getResources().getDisplayMetrics().density);
        mHeader = new TextView(context);
        mHeader.setGravity(Gravity.CENTER);
        mHeader.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        mHeader.setText(LABELS[PULL]);
        // The header starts hidden, in the same state that setHeaderHeight(0) leaves it.
        mHeader.setPadding(0, -10000, 0, 0);
        // Added as not selectable, so taps on the header do not count as item clicks.
        addHeaderView(mHeader, null, false);
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        mListener = listener;
    }

    /** Hides the header again; harmless when no refresh is running. */
    public void onRefreshComplete() {
        setState(PULL);
        setHeaderHeight(0);
        mStartY = -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A pull only starts from a down event made while the list shows its top.
                mStartY = isAtTop() ? ev.getY() : -1;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mState == REFRESHING) {
                    break;
                }
                if (isAtTop()) {
                    // If a drag scrolls the list up to its top, the pull is measured from the
                    // point where the top was reached.
                    if (mStartY < 0) {
                        mStartY = ev.getY();
                    }
                    float distance = ev.getY() - mStartY;
                    // The header grows at half the finger's speed. A 200 px drag at density 2.0
                    // shows a 100 px header and, being over 160, switches to RELEASE.
                    setHeaderHeight(distance > 0 ? (int) (distance / 2) : 0);
                    setState(distance > mThreshold ? RELEASE : PULL);
                } else {
                    mStartY = -1;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // UP and CANCEL end the gesture the same way.
                mStartY = -1;
                if (mState == RELEASE) {
                    setState(REFRESHING);
                    // While refreshing, the header stays at half the threshold (40dp), and MOVE
                    // events no longer resize it.
                    setHeaderHeight(mThreshold / 2);
                    if (mListener != null) {
                        mListener.onRefresh();
                    }
                } else if (mState != REFRESHING) {
                    setHeaderHeight(0);
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    private boolean isAtTop() {
        // At top means position 0 is first and its top edge is not scrolled above the padding. An
        // empty list also counts as at top.
        return getFirstVisiblePosition() == 0
                && (getChildCount() == 0 || getChildAt(0).getTop() >= getPaddingTop());
    }

    private void setState(int state) {
        if (state != mState) {
            mState = state;
            mHeader.setText(LABELS[state]);
        }
    }

    /**
     * ListView measures a header of height 0 at its natural size, so a hidden header keeps
     * WRAP_CONTENT with a large negative top padding, which measures to 0.
     */
    private void setHeaderHeight(int height) {
        ViewGroup.LayoutParams params = mHeader.getLayoutParams();
        int wanted = height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT;
        mHeader.setPadding(0, height > 0 ? 0 : -10000, 0, 0);
        if (params.height != wanted) {
            params.height = wanted;
            mHeader.setLayoutParams(params);
        }
    }
}
