// Stand-in for the SwipeMenuListView library, which no registry here serves: only the members the
// app calls. Each row the adapter builds is wrapped with its menu (from the SwipeMenuCreator) laid
// behind it on the right; dragging a row left slides it over to reveal the menu, and a tap on a
// menu item reports (position, menu, index) to the listener, closing the row unless it returns true.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * dispatchTouchEvent tracks one gesture through the shared fields. ACTION_DOWN picks the touched
 * Row and shuts any other open one. A mostly horizontal move past the touch slop cancels the
 * list's own handling and drags the row. The release settles the row fully open or shut at half
 * the menu width. Wrapper reuses a recycled Row when the inner adapter hands back its content
 * view, and otherwise builds a fresh Row with a new menu from the creator.
 */
public class SwipeMenuListView extends ListView {
    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    private final int slop;
    private SwipeMenuCreator creator;
    private OnMenuItemClickListener listener;
    private Wrapper wrapper;
    private Row open, touched;
    private float downX, downY, startOffset;
    private boolean swiping;

    public SwipeMenuListView(Context context) {
        super(context);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setMenuCreator(SwipeMenuCreator creator) {
        this.creator = creator;
        if (wrapper != null) wrapper.notifyDataSetChanged();
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) { this.listener = listener; }

    @Override
    public void setAdapter(ListAdapter adapter) {
        wrapper = adapter == null ? null : new Wrapper(adapter);
        open = null;
        super.setAdapter(wrapper);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                View v = getChildAt(pointToPosition((int) downX, (int) downY) - getFirstVisiblePosition());
                touched = v instanceof Row ? (Row) v : null;
                if (open != null && open != touched) {
                    open.setOffset(0);
                    open = null;
                }
                startOffset = touched == null ? 0 : touched.offset();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = downX - ev.getX();
                if (!swiping && touched != null && touched.menuWidth() > 0 && Math.abs(dx) > slop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    touched.setOffset(startOffset + dx);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping) {
                    swiping = false;
                    boolean reveal = touched.offset() > touched.menuWidth() / 2f;
                    // The row jumps straight to open or shut here, while the library scrolls it
                    // there with an animation.
                    touched.setOffset(reveal ? touched.menuWidth() : 0);
                    open = reveal ? touched : null;
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** A row: the adapter's view in front, the menu items behind it at the right edge. */
    private class Row extends FrameLayout {
        final View content;
        final LinearLayout menuView;
        int position;

        Row(Context c, View content, final SwipeMenu menu, int position) {
            super(c);
            this.content = content;
            this.position = position;
            menuView = new LinearLayout(c);
            for (int i = 0; i < menu.items.size(); i++) {
                final int index = i;
                SwipeMenuItem item = menu.items.get(i);
                View v = item.createView();
                v.setOnClickListener(x -> {
                    if (listener == null || !listener.onMenuItemClick(Row.this.position, menu, index)) {
                        setOffset(0);
                        if (open == Row.this) open = null;
                    }
                });
                menuView.addView(v, new LinearLayout.LayoutParams(item.width, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            menuView.setVisibility(INVISIBLE);
            addView(menuView, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END));
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            addView(content, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, lp != null ? lp.height : ViewGroup.LayoutParams.WRAP_CONTENT));
            setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        int menuWidth() {
            int w = 0;
            for (int i = 0; i < menuView.getChildCount(); i++) w += ((LinearLayout.LayoutParams) menuView.getChildAt(i).getLayoutParams()).width;
            return w;
        }

        float offset() { return -content.getTranslationX(); }

        void setOffset(float offset) {
            offset = Math.max(0, Math.min(menuWidth(), offset));
            content.setTranslationX(-offset);
            menuView.setVisibility(offset > 0 ? VISIBLE : INVISIBLE);
        }
    }

    /** Hands the app's adapter through, wrapping each of its row views in a Row. */
    private class Wrapper extends BaseAdapter {
        final ListAdapter inner;

        Wrapper(ListAdapter inner) {
            this.inner = inner;
            inner.registerDataSetObserver(new DataSetObserver() {
                @Override public void onChanged() { open = null; notifyDataSetChanged(); }
                @Override public void onInvalidated() { open = null; notifyDataSetInvalidated(); }
            });
        }

        @Override public int getCount() { return inner.getCount(); }
        @Override public Object getItem(int position) { return inner.getItem(position); }
        @Override public long getItemId(int position) { return inner.getItemId(position); }
        @Override public boolean hasStableIds() { return inner.hasStableIds(); }
        @Override public int getViewTypeCount() { return inner.getViewTypeCount(); }
        @Override public int getItemViewType(int position) { return inner.getItemViewType(position); }
        @Override public boolean areAllItemsEnabled() { return inner.areAllItemsEnabled(); }
        @Override public boolean isEnabled(int position) { return inner.isEnabled(position); }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row old = convertView instanceof Row ? (Row) convertView : null;
            View content = inner.getView(position, old == null ? null : old.content, parent);
            if (old != null && old.content == content) {
                old.position = position;
                old.setOffset(0);
                return old;
            }
            if (old != null) old.removeView(old.content);
            SwipeMenu menu = new SwipeMenu();
            if (creator != null) creator.create(menu);
            return new Row(parent.getContext(), content, menu, position);
        }
    }
}
