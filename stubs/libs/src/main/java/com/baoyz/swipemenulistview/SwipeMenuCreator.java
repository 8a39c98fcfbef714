// Stand-in for the SwipeMenuListView library's SwipeMenuCreator, which no registry here serves:
// fills the menu of each row as the row is built.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {
    void create(SwipeMenu menu);
}
