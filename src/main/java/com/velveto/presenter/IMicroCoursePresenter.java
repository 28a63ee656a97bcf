/*
 * Micro-course requests a view can trigger, from the catalog and course lists down to item detail,
 * item exam, questions and result submission, plus paged fetches. Every method carries a what code
 * so that one view can tell several replies apart.
 */
package com.velveto.presenter;

public interface IMicroCoursePresenter {
    public void getCourseCatalog(int what);
    public void getFreeItems(int pageNo, int rows, int what);
    public void getCourseDetail(int courseId, int what);
    public void getCourseList(int courseId, int what);
    public void getCourseItemDetail(int courseItemId, int what);
    public void getCourseItemExamDetail(int courseItemId, int what);
    public void getCourseItemQuestions(int courseItemId, int what);
    public void submitExamResult(int courseItemId, String result, int what);
    public void loadZip(int page,int limit,int what);
}
