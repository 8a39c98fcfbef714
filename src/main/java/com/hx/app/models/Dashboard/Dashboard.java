/*
 * Groups a list of PostList posts with integer points and notification counts.
 */
package com.hx.app.models.Dashboard;

import com.hx.app.models.Post.PostList;

import java.util.ArrayList;

public class Dashboard {
    public ArrayList<PostList> postLists;
    public int points;
    public int notifications;
}
