package com.velveto.model;

/**
 * E-book model layer: directory, the books of a directory, book detail, read counting and search.
 * Only getBookDirectory takes an OnNetErrorListener for network errors; the others report through
 * loadListener alone.
 */
public interface IValuableBookModel {
    /**
     * 获取电子书目录
     *
     * @param loadListener  数据操作监听
     * @param errorListener 网络异常监听
     * @param which         操作码
     */
    void getBookDirectory(OnLoadListener loadListener, OnNetErrorListener errorListener, int which);

    /**
     * 获取目录的书籍内容
     *
     * @param bookClassId  目录ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getBookItems(int bookClassId, OnLoadListener loadListener, int which);

    /**
     * 获取书籍详情
     *
     * @param bookId       书籍ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getBookDetail(int bookId, OnLoadListener loadListener, int which);

    /**
     * 添加阅读记录
     *
     * @param bookId       书籍ID
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void countReadNumber(int bookId, OnLoadListener loadListener, int which);

    /**
     * 搜索书籍
     *
     * @param key          关键字
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void searchBookItems(String key, OnLoadListener loadListener, int which);
}
