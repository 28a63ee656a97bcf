package com.velveto.model;

import java.util.Map;

/**
 * Collection model layer: pages of collected courses and books, and adding or removing a
 * collection from a parameter map. Each call takes a loadListener and a which operation code.
 */
public interface IMyCollectionModel {

    /**
     * 获取收藏课程列表
     *
     * @param page         当前页码
     * @param limit        每页条数
     * @param loadListener 数据监听
     * @param which        操作码
     */
    void getCollectCourse(int page, int limit, OnLoadListener loadListener, int which);

    /**
     * 获取收藏书籍列表
     *
     * @param page         当前页码
     * @param limit        每页条数
     * @param loadListener 数据监听
     * @param which        操作码
     */
    void getCollectBook(int page, int limit, OnLoadListener loadListener, int which);

    /**
     * 添加收藏
     *
     * @param param        参数
     * @param loadListener 数据监听
     * @param which        操作码
     */
    void addCollection(Map<String, Object> param, OnLoadListener loadListener, int which);

    /**
     * 删除收藏
     * @param param 参数
     * @param loadListener 数据监听
     * @param which 操作码
     */
    void deleteCollection(Map<String, Object> param, OnLoadListener loadListener, int which);

}
