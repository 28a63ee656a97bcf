package com.velveto.model;

/**
 * desciption：微创业课程model层<br>
 */

public interface IMicroCourseModel {
    /**
     * 获取微创业课程目录
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseCatalog(OnLoadListener loadListener, int which);

    /**
     * 获取首页限时免费专区课程数据
     *
     * @param page         当前页码
     * @param limit        每页条数
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getFreeItems(int page, int limit, OnLoadListener loadListener, int which);

    /**
     * 获取专区课程详情
     *
     * @param courseId     课程ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseDetail(int courseId, OnLoadListener loadListener, int which);

    /**
     * 获取专区课程专题列表
     *
     * @param courseId     课程ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseList(int courseId, OnLoadListener loadListener, int which);

    /**
     * 获取专区专题详情
     *
     * @param courseItemId 专区专题Id
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseItemDetail(int courseItemId, OnLoadListener loadListener, int which);

    /**
     * 获取专区专题考试信息
     *
     * @param courseItemId 专题ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseItemExamDetail(int courseItemId, OnLoadListener loadListener, int which);

    /**
     * 获取专区专题练习题
     *
     * @param courseItemId 专题ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getCourseItemQuestions(int courseItemId, OnLoadListener loadListener, int which);

    /**
     * 提交试卷结果
     *
     * @param id           专题ID
     * @param result       提交结果
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void submitExamResult(int id, String result, OnLoadListener loadListener, int which);

    /**
     * 微创业组合接口
     *
     * @param page          当前页码
     * @param limit         每页条数
     * @param loadListener  数据操作监听
     * @param errorListener 网络异常监听
     * @param which         操作码
     */
    void loadZip(int page, int limit, OnLoadListener loadListener, OnNetErrorListener errorListener, int which);
}
