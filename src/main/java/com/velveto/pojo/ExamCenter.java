/*
 * Exam-center data: a UserInfo and a list of Exam records.
 */
package com.velveto.pojo;

import java.util.List;

public class ExamCenter {
    private UserInfo user;
    private List<Exam> exams;

    public UserInfo getUser() {
        return user;
    }

    public List<Exam> getExams() {
        return exams;
    }
}
