/*
 * A post with image URL, title, desc, content, a like count and its Doctor.
 */
package com.hx.app.models.Post;

public class PostList {
    public String id;
    public String img_url;
    public String title;
    public String desc;
    public String content;
    public int likes_count;
    public Doctor doctor;
}
