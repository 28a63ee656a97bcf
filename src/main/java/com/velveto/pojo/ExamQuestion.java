/*
 * One question: its id, title, an int type and the list of QuestionOption choices, all read-only.
 */
package com.velveto.pojo;

import java.util.List;

public class ExamQuestion {
    private int type;
    private int id;
    private String title;
    private List<QuestionOption> options;

    public int getType() {
        return type;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public List<QuestionOption> getOptions() {
        return options;
    }
}
