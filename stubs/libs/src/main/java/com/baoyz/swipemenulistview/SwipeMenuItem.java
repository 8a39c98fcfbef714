// Stand-in for the SwipeMenuListView library's SwipeMenuItem, which no registry here serves: only
// the members the app calls. One button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class SwipeMenuItem {
    final Context context;
    Drawable background;
    int width, icon;

    public SwipeMenuItem(Context context) { this.context = context; }

    public void setBackground(Drawable background) { this.background = background; }
    public void setWidth(int widthPx) { width = widthPx; }
    public void setIcon(int resId) { icon = resId; }

    ImageView createView() {
        ImageView v = new ImageView(context);
        v.setBackground(background);
        if (icon != 0) v.setImageResource(icon);
        v.setScaleType(ImageView.ScaleType.CENTER);
        return v;
    }
}
