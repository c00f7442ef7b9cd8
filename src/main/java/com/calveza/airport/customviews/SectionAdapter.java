/*
 * Maps flat ListView positions onto (section, row) pairs. Subclasses describe the sections and
 * rows, and every adapter method plus the item click goes through locate, which walks the sections
 * from 0 on each call. Header cells get their own view types and report disabled, so ListView
 * recycles them apart from rows. HeaderListView uses the same locate and header methods for its
 * pinned header.
 */
package com.calveza.airport.customviews;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

/**
 * Lays sections out as list cells: a header cell (when the section has one) followed by its rows.
 * Rows use view type 0; a header uses 1 + getSectionHeaderItemViewType(section).
 */
public abstract class SectionAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    public abstract int numberOfSections();

    public abstract boolean hasSectionHeaderView(int section);

    public abstract int numberOfRows(int section);

    public abstract Object getRowItem(int section, int row);

    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);

    public abstract int getSectionHeaderItemViewType(int section);

    /**
     * Header view types run from 0 to this count minus 1, and getItemViewType shifts them up by
     * one.
     */
    public abstract int getSectionHeaderViewTypeCount();

    public abstract View getSectionHeaderView(int section, View convertView, ViewGroup parent);

    /** Called for a click on a row cell; header cells are not clickable. */
    public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
    }

    /** Returns {section, row} of a cell, row -1 for a section header, or null past the end. */
    int[] locate(int position) {
        // The cost is linear in the number of sections per call. Example: section 0 has a header
        // and 2 rows, section 1 has a header and 1 row. Position 4 drops to 3 after section 0's
        // header, to 1 past its 2 rows, and to 0 after section 1's header, giving {1, 0}.
        for (int section = 0; section < numberOfSections(); section++) {
            if (hasSectionHeaderView(section)) {
                if (position == 0) {
                    return new int[] {section, -1};
                }
                position--;
            }
            int rows = numberOfRows(section);
            if (position < rows) {
                return new int[] {section, position};
            }
            position -= rows;
        }
        return null;
    }

    @Override
    public int getCount() {
        int count = 0;
        for (int section = 0; section < numberOfSections(); section++) {
            // Each section adds its rows plus one cell for a header, so the example in locate
            // counts 3 + 2 = 5.
            count += numberOfRows(section) + (hasSectionHeaderView(section) ? 1 : 0);
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        int[] cell = locate(position);
        return cell[1] < 0 ? null : getRowItem(cell[0], cell[1]);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they shift when sections above change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] cell = locate(position);
        if (cell[1] < 0) {
            return getSectionHeaderView(cell[0], convertView, parent);
        }
        return getRowView(cell[0], cell[1], convertView, parent);
    }

    @Override
    public int getItemViewType(int position) {
        int[] cell = locate(position);
        return cell[1] < 0 ? 1 + getSectionHeaderItemViewType(cell[0]) : 0;
    }

    @Override
    public int getViewTypeCount() {
        // One type shared by all rows, plus the header types.
        return 1 + getSectionHeaderViewTypeCount();
    }

    @Override
    public boolean areAllItemsEnabled() {
        // False makes ListView ask isEnabled for each position, which turns off header cells.
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return locate(position)[1] >= 0;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        int[] cell = locate(position);
        // Header cells and positions past the last cell are ignored.
        if (cell != null && cell[1] >= 0) {
            onRowItemClick(parent, view, cell[0], cell[1], id);
        }
    }
}
