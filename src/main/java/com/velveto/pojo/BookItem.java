/*
 * One book in a list: id, image, title, views, and timeline as a long. It has only getters, so the
 * values come only from deserialization.
 */
package com.velveto.pojo;

public class BookItem {
    private int id;
    private String image;
    private String title;
    private long timeline;
    private int views;

    public int getId() {
        return id;
    }

    public String getImage() {
        return image;
    }

    public String getTitle() {
        return title;
    }

    public long getTimeline() {
        return timeline;
    }

    public int getViews() {
        return views;
    }
}
