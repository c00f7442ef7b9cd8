/*
 * Stacks a ListView and a pinned header FrameLayout, and the header draws on top because it is
 * added second. The list's scroll listener passes the first visible position to updateHeader.
 * updateHeader asks the SectionAdapter's locate for that cell's section and rebinds the header
 * only when the section changes. mHeaderSection and mHeaderType cache what is shown, so the
 * existing header child can be recycled as convertView.
 */
package com.calveza.airport.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;

/**
 * A ListView for a SectionAdapter with the header of the top visible section pinned over it.
 */
public class HeaderListView extends FrameLayout {

    private final ListView mListView;
    private final FrameLayout mHeader;
    private SectionAdapter mAdapter;
    /** Section the pinned header shows, -1 for none. */
    private int mHeaderSection = -1;
    /**
     * View type of the current header child, or -1 before any. A child is reused only for the same
     * type.
     */
    private int mHeaderType = -1;

    public HeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mListView = new ListView(context);
        addView(mListView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mHeader = new FrameLayout(context);
        mHeader.setVisibility(View.GONE);
        addView(mHeader, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                updateHeader(firstVisibleItem, totalItemCount);
            }
        });
    }

    /** Sets the adapter on the list and routes the list's item clicks to it. */
    public void setAdapter(SectionAdapter adapter) {
        mAdapter = adapter;
        // Resetting the cache makes the next scroll callback rebind, because the old adapter's
        // section numbers do not apply to the new one.
        mHeaderSection = -1;
        mHeaderType = -1;
        mHeader.removeAllViews();
        mListView.setAdapter(adapter);
        mListView.setOnItemClickListener(adapter);
    }

    public ListView getListView() {
        return mListView;
    }

    /** Makes the pinned header visible. Runs during list layout, so it only flips visibility. */
    public void showHeader() {
        if (mHeader.getVisibility() != View.VISIBLE) {
            mHeader.setVisibility(View.VISIBLE);
        }
    }

    /** Binds the pinned header to the section of the first visible cell when that section changes. */
    private void updateHeader(int firstVisibleItem, int totalItemCount) {
        // No adapter, an empty list, or a position past the last cell all give null, and null
        // hides the header.
        int[] cell = mAdapter == null || totalItemCount == 0 ? null : mAdapter.locate(firstVisibleItem);
        if (cell == null || !mAdapter.hasSectionHeaderView(cell[0])) {
            mHeaderSection = -1;
            mHeader.setVisibility(View.GONE);
            return;
        }
        // Same section as already shown, so the header is not rebound on every scroll frame.
        if (cell[0] == mHeaderSection) {
            return;
        }
        mHeaderSection = cell[0];
        int type = mAdapter.getSectionHeaderItemViewType(cell[0]);
        // When the type changes, null is passed as convertView so getSectionHeaderView never
        // receives a view of another layout.
        View old = mHeader.getChildCount() > 0 && type == mHeaderType ? mHeader.getChildAt(0) : null;
        mHeaderType = type;
        View view = mAdapter.getSectionHeaderView(cell[0], old, mHeader);
        // If the adapter recycled the old child, it is already in place; only a new view replaces
        // it.
        if (view != old) {
            mHeader.removeAllViews();
            mHeader.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        showHeader();
    }
}
