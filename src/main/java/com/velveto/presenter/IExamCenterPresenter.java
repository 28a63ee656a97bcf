/*
 * Exam actions a view can request; each takes a what code that identifies the request when its
 * result comes back.
 */
package com.velveto.presenter;

public interface IExamCenterPresenter {
    public void getExamDetail(int examId,int what);
    public void submitExamResult(int examId, String result, int what);
    public void getExamList(int what);
    public void getCourseItemQuestions(int courseItemId,int what);
}
