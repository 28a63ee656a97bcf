/*
 * Sends miscellaneous requests from a view to OtherModelImpl, handing itself in as load listener
 * together with the caller's what code. The model's callbacks become view calls: progress shown
 * and stopped, result or failure displayed. getNewVersion is the only request that also passes the
 * presenter as network-error listener, which leads to the view's network-error screen.
 */
package com.velveto.presenter;

import com.velveto.model.IOtherModel;
import com.velveto.model.OnLoadListener;
import com.velveto.model.OnNetErrorListener;
import com.velveto.model.OtherModelImpl;
import com.velveto.view.IView;

public class OtherPresenterImpl implements IOtherPresenter, OnLoadListener, OnNetErrorListener {
    private IView view;
    private IOtherModel model;

    public OtherPresenterImpl(IView view) {
        this.view = view;
        model = new OtherModelImpl();
    }

    @Override
    public void getUsInfo(int what) {
        model.getUsInfo(this,what);
    }

    @Override
    public void onStart() {
        view.showProcess();
    }

    @Override
    public void onSuccess(Object o, int what) {
        // The result arrives untyped; the view chooses how to handle it by what.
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
    public void suggestBack(String contents, int type, int what) {
        // type goes to the model together with the feedback text, with no checks here.
        model.suggestBack(contents,type,this,what);
    }

    @Override
    public void getBootImageList(int what) {
        model.getBootImageList(this,what);
    }

    @Override
    public void getHomeImageList(int what) {
        model.getHomeImageList(this,what);
    }

    @Override
    public void getNewVersion(int what) {
        model.getNewVersion(this,this,what);
    }

    @Override
    public void getHomeData(int what) {
        model.getHomeData(this,what);
    }

    @Override
    public void getFeedBackList(int what) {
        model.getFeedBackList(this,what);
    }

    @Override
    public void onNetError() {
        view.showNetErrorUI();
    }
}
