// Stand-in for the HeaderListView library, which no registry here serves: only the members the app
// calls. A RelativeLayout holding a ListView; while headers are pinned, the header of the section
// at the top of the list is shown over it.
package com.applidium.headerlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

/**
 * On each scroll, change notice, setAdapter and pinnHeader call, updateHeader finds the section of
 * the first visible position, rebuilds the header view only when that section changes, and hides
 * it when unpinned, empty or headerless.
 */
public class HeaderListView extends RelativeLayout {
    private final ListView list;
    private SectionAdapter adapter;
    private boolean pinned = true;
    private View header;
    private int headerSection = -1;

    public HeaderListView(Context context) {
        super(context);
        list = new ListView(context);
        addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override public void onScrollStateChanged(AbsListView v, int state) {}
            @Override public void onScroll(AbsListView v, int first, int visible, int total) { updateHeader(); }
        });
    }

    public void setAdapter(SectionAdapter a) {
        adapter = a;
        list.setAdapter(a);
        a.registerDataSetObserver(new DataSetObserver() {
            @Override public void onChanged() { headerSection = -1; updateHeader(); }
        });
        headerSection = -1;
        updateHeader();
    }

    public ListView getListView() { return list; }

    public void pinnHeader(boolean pin) {
        pinned = pin;
        updateHeader();
    }

    private void updateHeader() {
        int s = pinned && adapter != null && adapter.getCount() > 0 ? adapter.locate(list.getFirstVisiblePosition())[0] : -1;
        if (s < 0 || !adapter.hasSectionHeaderView(s)) {
            if (header != null) header.setVisibility(GONE);
            return;
        }
        if (s != headerSection) {
            if (header != null) removeView(header);
            header = adapter.getSectionHeaderView(s, null, this);
            addView(header, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
            headerSection = s;
        }
        header.setVisibility(VISIBLE);
    }
}
