/*
 * One exam question: an id, title, question number, a single-choice flag and a list of Selection
 * options. Every setter except setId returns this, so setId cannot sit in the middle of a chain.
 */
package com.velveto.pojo;

import java.util.List;

public class ExamQuestion2 {
    private int id;
    private String title;
    private boolean single;//是否单选
    /**
     * Stays null until setSelections is called; each Selection keeps its own chosen flag.
     */
    private List<Selection>selections;
    /**
     * Stored as given; nothing here keeps it in step with the question's place in a list.
     */
    private int questionNumber;

    public boolean isSingle() {
        return single;
    }

    public ExamQuestion2 setSingle(boolean single) {
        this.single = single;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public ExamQuestion2 setTitle(String title) {
        this.title = title;
        return this;
    }

    public List<Selection> getSelections() {
        return selections;
    }

    public ExamQuestion2 setSelections(List<Selection> selections) {
        this.selections = selections;
        return this;
    }

    public int getQuestionNumber() {
        return questionNumber;
    }

    public ExamQuestion2 setQuestionNumber(int questionNumber) {
        this.questionNumber = questionNumber;
        return this;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
