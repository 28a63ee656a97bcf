package com.velveto.pojo;

/**
 * One entry of the more-menu popup: an id reported on click, an icon and a text.
 */
public class MoreOperate {
    private int id;
    private int icon;
    private String text;

    public MoreOperate(int id, int icon, String text) {
        this.id = id;
        this.icon = icon;
        this.text = text;
    }

    public int getId() {
        return id;
    }

    public int getIcon() {
        return icon;
    }

    public String getText() {
        return text;
    }
}
