package com.velveto.presenter;

/**
 * Each what is handed back to the view with the matching result.
 */
public interface IExamCenterPresenter {
    public void getExamDetail(int examId,int what);
    public void submitExamResult(int userId, String result, int what);
    public void getExamList(int what);
    public void getCourseItemQuestions(int itemId,int what);
}
