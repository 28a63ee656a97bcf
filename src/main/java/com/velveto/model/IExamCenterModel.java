package com.velveto.model;

/**
 * desciption：考试中心model层<br>
 */
public interface IExamCenterModel {
    /**
     * 获取考试信息
     *
     * @param examId       专题ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getExamDetail(int examId, OnLoadListener loadListener, int which);

    /**
     * 提交试卷结果
     *
     * @param examId       专题ID
     * @param result       提交结果
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void submitExamResult(int examId, String result, OnLoadListener loadListener, int which);

    /**
     * 获取考试中心列表数据
     *
     * @param loadListener  数据操作监听
     * @param errorListener 网络异常监听
     * @param which         操作码
     */
    void getExamList(OnLoadListener loadListener, OnNetErrorListener errorListener, int which);

    /**
     * 获取课程练习题
     *
     * @param courseItemId 专题ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseItemQuestions(int courseItemId, OnLoadListener loadListener, int which);
}
