/*
 * One answer choice: its id and title.
 */
package com.velveto.pojo;

public class QuestionOption {
    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
