/*
 * Account actions for a view: profile load and edit, course and exam score lists, login by mobile
 * code or by ID card and password, verify codes, phone and password changes, company lookup and
 * binding, and logout. Each takes a what code that identifies its result.
 */
package com.velveto.presenter;

import java.util.Map;

public interface IUserCenterPresenter {
    public void loadUserInfo(int userId,int what);
    public void loadMyCourseList(int what);
    public void editUserInfo(Map<String,Object> map,int what);
    public void loginUseMobile(String mobile,String verifyCode,int what);
    public void loginUsePwd(String idcard,String password,int what);
    public void getVerifyCode(Map<String,String> map,int what);
    public void modifyPhone(String oldCode,String newCode,String mobile,int what);
    public void modifyPwd(String code,String password,int what);
    public void getBoundMechanism(int what);
    public void getCompanyInfo(String code,int what);
    public void bindCompany(int companyId,int from,int what);
    public void getLoginVerifyCode(String mobile,int what);
    public void loginOut(int what);
    public void getExamScoreList(int what);
}
