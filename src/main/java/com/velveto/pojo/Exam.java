/*
 * An exam record: id, title, image_list, company_name, the ints is_pass, counts and score, and the
 * longs timeline and opentime. Every field is read-only, and Serializable lets the whole record
 * travel as one extra.
 */
package com.velveto.pojo;

import java.io.Serializable;

public class Exam implements Serializable {
    private int id;
    private String title;
    private String image_list;
    private String company_name;
    private int is_pass;
    private int counts;
    private long timeline;
    private int score;
    private long opentime;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getImage_list() {
        return image_list;
    }

    public String getCompany_name() {
        return company_name;
    }

    public int getIs_pass() {
        return is_pass;
    }

    public int getCounts() {
        return counts;
    }

    public long getTimeline() {
        return timeline;
    }

    public int getScore() {
        return score;
    }

    public long getOpentime() {
        return opentime;
    }
}
