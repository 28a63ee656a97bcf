/*
 * A free course in a list: id, image_list, title, summary, and an int named learn. It has only
 * getters, so every value comes from deserialization.
 */
package com.velveto.pojo;

public class FreeCourse {
    private int id;
    private String image_list;
    private String title;
    private String summary;
    private int learn;

    public int getId() {
        return id;
    }

    public String getImage_list() {
        return image_list;
    }

    public String getTitle() {
        return title;
    }

    public String getSummary() {
        return summary;
    }

    public int getLearn() {
        return learn;
    }
}
