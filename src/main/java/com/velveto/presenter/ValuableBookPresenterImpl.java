/*
 * Sends book requests from a view to ValuableBookModelImpl and turns the model's callbacks into
 * view updates. Start and complete toggle progress, success passes the result with its what code,
 * and fail and network error show their screens. Each request uses this presenter as listener.
 */
package com.velveto.presenter;

import com.velveto.model.IValuableBookModel;
import com.velveto.model.OnLoadListener;
import com.velveto.model.OnNetErrorListener;
import com.velveto.model.ValuableBookModelImpl;
import com.velveto.view.IView;

public class ValuableBookPresenterImpl implements IValuableBookPresenter, OnLoadListener, OnNetErrorListener {

    private IView view;
    private IValuableBookModel model;

    public ValuableBookPresenterImpl(IView view) {
        this.view = view;
        model = new ValuableBookModelImpl();
    }

    @Override
    public void getBookDirectory(int what) {
        // The only request here that also registers this presenter for network errors.
        model.getBookDirectory(this,this,what);
    }

    @Override
    public void getBookItems(int typeId, int what) {
        model.getBookItems(typeId,this,what);
    }

    @Override
    public void getBookDetail(int id, int what) {
        model.getBookDetail(id,this,what);
    }

    @Override
    public void countReadNumber(int id, int what) {
        model.countReadNumber(id,this,what);
    }

    @Override
    public void searchBookItems(String search, int what) {
        // The search text goes through unchanged; this class does no trimming or empty check.
        model.searchBookItems(search,this,what);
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
    public void onNetError() {
        view.showNetErrorUI();
    }
}
