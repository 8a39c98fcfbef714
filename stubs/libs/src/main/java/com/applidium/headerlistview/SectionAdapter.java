// Stand-in for the HeaderListView library's SectionAdapter, which no registry here serves: only the
// members the app calls or overrides. List positions run section by section: an optional header
// row, then that section's rows.
package com.applidium.headerlistview;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

public abstract class SectionAdapter extends BaseAdapter {
    public abstract int numberOfSections();
    public abstract int numberOfRows(int section);
    public abstract View getRowView(int section, int row, View convertView, ViewGroup parent);
    public abstract Object getRowItem(int section, int row);

    public boolean hasSectionHeaderView(int section) { return false; }
    public View getSectionHeaderView(int section, View convertView, ViewGroup parent) { return null; }
    public int getSectionHeaderViewTypeCount() { return 1; }
    public int getSectionHeaderItemViewType(int section) { return 0; }

    /** {section, row} for a list position; row is -1 for a section header, section -1 past the end. */
    int[] locate(int position) {
        for (int s = 0, n = numberOfSections(); s < n; s++) {
            if (hasSectionHeaderView(s) && position-- == 0) return new int[]{s, -1};
            int rows = numberOfRows(s);
            if (position < rows) return new int[]{s, position};
            position -= rows;
        }
        return new int[]{-1, -1};
    }

    @Override public int getCount() {
        int c = 0;
        for (int s = 0, n = numberOfSections(); s < n; s++) c += numberOfRows(s) + (hasSectionHeaderView(s) ? 1 : 0);
        return c;
    }

    @Override public Object getItem(int position) {
        int[] p = locate(position);
        return p[1] < 0 ? null : getRowItem(p[0], p[1]);
    }

    @Override public long getItemId(int position) { return position; }

    // Header types come first; all rows share the last type, so a header is never recycled as a row.
    @Override public int getViewTypeCount() { return getSectionHeaderViewTypeCount() + 1; }

    @Override public int getItemViewType(int position) {
        int[] p = locate(position);
        return p[1] < 0 ? getSectionHeaderItemViewType(p[0]) : getSectionHeaderViewTypeCount();
    }

    @Override public boolean areAllItemsEnabled() { return false; }
    @Override public boolean isEnabled(int position) { return locate(position)[1] >= 0; }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        int[] p = locate(position);
        return p[1] < 0 ? getSectionHeaderView(p[0], convertView, parent) : getRowView(p[0], p[1], convertView, parent);
    }
}
