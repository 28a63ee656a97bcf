package com.velveto.model;

/**
 * desciption：其他接口Model<br>
 */
public interface IOtherModel {

    /**
     * 获取关于我们的信息
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getUsInfo(OnLoadListener loadListener, int which);

    /**
     * 获取公司意见反馈列表
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getFeedBackList(OnLoadListener loadListener, int which);

    /**
     * 发送意见反馈
     *
     * @param content      内容
     * @param type         类型
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void suggestBack(String content, int type, OnLoadListener loadListener, int which);

    /**
     * 获取启动页图片
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getBootImageList(OnLoadListener loadListener, int which);

    /**
     * 获取首页底下展示的图片及链接
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getHomeImageList(OnLoadListener loadListener, int which);

    /**
     * 获取最新的版本信息
     *
     * @param loadListener  数据操作监听
     * @param errorListener 网络异常监听
     * @param which         操作码
     */
    void getNewVersion(OnLoadListener loadListener, OnNetErrorListener errorListener, int which);

    /**
     * 获取首页信息
     * @param loadListener 数据操作监听
     * @param which 操作码
     */
    void getHomeData(OnLoadListener loadListener, int which);
}
