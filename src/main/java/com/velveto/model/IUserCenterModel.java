package com.velveto.model;

import java.util.Map;

/**
 * desciption：个人中心Model接口<br>
 */
public interface IUserCenterModel {
    /**
     * 加载用户信息
     *
     * @param userId       用户ID
     * @param loadListener 数据加载监听器
     * @param which        操作码
     */
    void loadUserInfo(int userId, OnLoadListener loadListener, int which);


    /**
     * 加载添加的专题
     *
     * @param loadListener 数据加载监听器
     * @param which        操作码
     */
    void loadMyCourseList(OnLoadListener loadListener, int which);

    /**
     * 修改用户信息
     *
     * @param param   参数
     * @param which   操作码
     * @param loadListener 结果监听
     */
    void editUserInfo(Map<String, Object> param, OnLoadListener loadListener, int which);

    /**
     * 用户登陆 密码登录
     *
     * @param account      账号
     * @param pwd          密码
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void loginUsePwd(String account, String pwd, OnLoadListener loadListener, int which);

    /**
     * 用户登陆 手机验证码登录
     *
     * @param telephone    手机号
     * @param code         验证码
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void loginUseMobile(String telephone, String code, OnLoadListener loadListener, int which);

    /**
     * 用户绑定公司
     *
     * @param companyId    需要绑定的公司id
     * @param bindingType  绑定类型
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void bindCompany(int companyId, int bindingType, OnLoadListener loadListener, int which);

    /**
     * 退出登陆
     *
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void loginOut(OnLoadListener loadListener, int which);

    /**
     * 获取short短地址的详情
     *
     * @param code         短地址后缀码
     * @param loadListener 网络监听器
     * @param which        操作码(当前请求的类型)
     */
    void getCompanyInfo(String code, OnLoadListener loadListener, int which);

    /**
     * 获取绑定机构信息
     *
     * @param loadListener  数据操作监听
     * @param errorListener 网络异常监听
     * @param which         操作码
     */
    void getBoundMechanism(OnLoadListener loadListener, OnNetErrorListener errorListener, int which);

    /**
     * 获取登录的验证码
     *
     * @param phoneNumber  手机号
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void getLoginVerifyCode(String phoneNumber, OnLoadListener loadListener, int which);


    /**
     * 修改登录密码
     *
     * @param code         验证码
     * @param newPassword  新密码
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void modifyPwd(String code, String newPassword, OnLoadListener loadListener, int which);

    /**
     * 获取修改手机号验证码
     *
     * @param params       参数
     * @param loadListener 网络监听器
     * @param which        操作码
     */
    void getVerifyCode(Map<String, String> params, OnLoadListener loadListener, int which);

    /**
     * 修改手机号
     *
     * @param oldCode       旧手机号的验证码
     * @param newCode       新手机号的验证码
     * @param mobile        新手机号
     * @param loadListener  网络监听器
     * @param which         操作码
     */
    void modifyPhone(String oldCode, String newCode, String mobile, OnLoadListener loadListener, int which);

    /**
     * 用户获取考试分数列表
     *
     * @param loadListener 数据操作监听
     * @param which        操作码
     */
    void getExamScoreList(OnLoadListener loadListener, int which);

}
