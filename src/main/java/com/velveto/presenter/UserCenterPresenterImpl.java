/*
 * Forwards account and profile requests from a view to UserCenterModelImp and relays the model's
 * callbacks to that view. Every request passes this presenter as load listener along with the
 * caller's what code. onStart and complete bracket the work with showProcess and stopProcess,
 * onSuccess hands the untyped result and what to changeUI, and onFail passes the error code and
 * message. getBoundMechanism is the only request that also registers the presenter for network
 * errors.
 */
package com.velveto.presenter;

import com.velveto.model.IUserCenterModel;
import com.velveto.model.OnLoadListener;
import com.velveto.model.OnNetErrorListener;
import com.velveto.model.UserCenterModelImp;
import com.velveto.view.IView;

import java.util.Map;

public class UserCenterPresenterImpl implements IUserCenterPresenter, OnLoadListener, OnNetErrorListener {

    private IUserCenterModel model;
    private IView view;

    /**
     * The view is kept for the presenter's lifetime and used by every callback.
     */
    public UserCenterPresenterImpl(IView view) {
        model = new UserCenterModelImp();
        this.view = view;
    }

    @Override
    public void loadUserInfo(int userId, int what) {
        model.loadUserInfo(userId,this,what);
    }

    @Override
    public void onStart() {
        view.showProcess();
    }

    @Override
    public void onSuccess(Object o, int what) {
        view.changeUI(o, what);
    }

    @Override
    public void onFail(int errorCode, String errorMsg) {
        view.showFailUI(errorCode, errorMsg);
    }

    @Override
    public void complete() {
        view.stopProcess();
    }

    @Override
    public void loadMyCourseList(int what) {
        model.loadMyCourseList(this,what);
    }

    @Override
    public void editUserInfo(Map<String, Object> map, int what) {
        model.editUserInfo(map,this,what);
    }

    @Override
    public void loginUseMobile(String mobile, String verifyCode, int what) {
        model.loginUseMobile(mobile,verifyCode,this,what);
    }

    @Override
    public void loginUsePwd(String idcard, String password, int what) {
        // idcard and password are forwarded as given; this class performs no validation.
        model.loginUsePwd(idcard,password,this,what);
    }

    /**
     * The map goes through as given; which keys it must contain is decided by the model.
     */
    @Override
    public void getVerifyCode(Map<String, String> map, int what) {
        model.getVerifyCode(map,this,what);
    }

    @Override
    public void modifyPhone(String oldCode, String newCode, String mobile, int what) {
        // All three arguments are strings, so a swapped order would still compile; it must stay
        // oldCode, newCode, mobile to match the model.
        model.modifyPhone(oldCode,newCode,mobile,this,what);
    }

    @Override
    public void modifyPwd(String code, String password, int what) {
        model.modifyPwd(code,password,this,what);
    }

    @Override
    public void getBoundMechanism(int what) {
        model.getBoundMechanism(this,this,what);
    }

    @Override
    public void getExamScoreList(int what) {
        model.getExamScoreList(this,what);
    }

    @Override
    public void getCompanyInfo(String code, int what) {
        model.getCompanyInfo(code,this,what);
    }

    @Override
    public void bindCompany(int companyId, int from, int what) {
        // companyId and from are both ints, so their order must match the model's parameters just
        // as carefully.
        model.bindCompany(companyId,from,this,what);
    }

    @Override
    public void getLoginVerifyCode(String mobile, int what) {
        model.getLoginVerifyCode(mobile,this,what);
    }

    @Override
    public void loginOut(int what) {
        model.loginOut(this,what);
    }

    @Override
    public void onNetError() {
        view.showNetErrorUI();
    }
}
