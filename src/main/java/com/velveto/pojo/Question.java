/*
 * An exam paper: a list of ExamQuestion items plus begin_time and finish_time as longs, all
 * read-only.
 */
package com.velveto.pojo;

import java.util.List;

public class Question {
    private long begin_time;
    private long finish_time;
    private List<ExamQuestion> questions;

    public long getBegin_time() {
        return begin_time;
    }

    public long getFinish_time() {
        return finish_time;
    }

    public List<ExamQuestion> getQuestions() {
        return questions;
    }
}
