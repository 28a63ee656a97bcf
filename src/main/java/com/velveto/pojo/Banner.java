/*
 * A banner: an image plus category and value strings, all read-only.
 */
package com.velveto.pojo;

public class Banner {
    private String category;
    private String value;
    private String image;

    public String getCategory() {
        return category;
    }

    public String getValue() {
        return value;
    }

    public String getImage() {
        return image;
    }
}
