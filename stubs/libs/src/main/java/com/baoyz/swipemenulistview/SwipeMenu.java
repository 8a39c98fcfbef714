// Stand-in for the SwipeMenuListView library's SwipeMenu, which no registry here serves: only the
// members the app calls. The items a swiped row reveals, in order.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {
    final List<SwipeMenuItem> items = new ArrayList<>();

    public void addMenuItem(SwipeMenuItem item) { items.add(item); }
}
