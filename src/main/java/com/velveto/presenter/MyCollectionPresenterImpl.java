/*
 * Routes collection requests from a view to MyCollectionModelImpl and maps the model's load
 * callbacks onto the view: progress is shown on start and hidden on complete, and data or errors
 * are passed through. Unlike the other presenters it does not implement the network-error
 * listener, so its requests have no separate network-error path.
 */
package com.velveto.presenter;

import com.velveto.model.IMyCollectionModel;
import com.velveto.model.MyCollectionModelImpl;
import com.velveto.model.OnLoadListener;
import com.velveto.view.IView;

import java.util.Map;

public class MyCollectionPresenterImpl implements IMyCollectionPresenter, OnLoadListener {

    private IView view;
    private IMyCollectionModel model;

    public MyCollectionPresenterImpl(IView view) {
        this.view = view;
        model = new MyCollectionModelImpl();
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
    public void getCollectBook(int page, int limit, int what) {
        model.getCollectBook(page,limit,this,what);
    }

    @Override
    public void getCollectCourse(int page, int limit, int what) {
        model.getCollectCourse(page,limit,this,what);
    }

    @Override
    public void addCollection(Map<String, Object> map, int what) {
        // The caller's parameter map is handed to the model as the same object, not rebuilt.
        model.addCollection(map,this,what);
    }

    @Override
    public void deleteCollection(Map<String, Object> map, int what) {
        model.deleteCollection(map,this,what);
    }
}
