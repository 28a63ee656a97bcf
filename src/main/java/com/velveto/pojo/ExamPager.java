/*
 * Groups a className with the list of ExamQuestion2 that belong to it; both setters return this
 * for chaining, and questions stays null until set.
 */
package com.velveto.pojo;

import java.util.List;

public class ExamPager {
    private String className;

    private List<ExamQuestion2> questions;

    public String getClassName() {
        return className;
    }

    public ExamPager setClassName(String className) {
        this.className = className;
        return this;
    }

    public List<ExamQuestion2> getQuestions() {
        return questions;
    }

    public ExamPager setQuestions(List<ExamQuestion2> questions) {
        this.questions = questions;
        return this;
    }
}
