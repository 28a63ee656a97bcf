/*
 * Forwards exam requests from a view to ExamCenterModelImpl and relays the model's callbacks back
 * to that view. onStart shows progress, onSuccess passes the result with its request code, onFail
 * and onNetError show failure screens, and complete stops progress. The presenter is the listener
 * for every call, and the what code lets the view tell replies apart.
 */
package com.velveto.presenter;

import com.velveto.model.ExamCenterModelImpl;
import com.velveto.model.IExamCenterModel;
import com.velveto.model.OnLoadListener;
import com.velveto.model.OnNetErrorListener;
import com.velveto.view.IView;

public class ExamCenterPresenterImpl implements IExamCenterPresenter, OnLoadListener, OnNetErrorListener {

    private IView view;
    private IExamCenterModel model;

    public ExamCenterPresenterImpl(IView view) {
        this.view = view;
        model = new ExamCenterModelImpl();
    }

    @Override
    public void getExamDetail(int id, int what) {
        // Passes this presenter as the load listener; what is handed to the model with it and is
        // the code the view receives in onSuccess.
        model.getExamDetail(id,this,what);
    }

    @Override
    public void submitExamResult(int examId, String result, int what) {
        model.submitExamResult(examId,result,this,what);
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
    public void getExamList(int what) {
        // The only call here that also hands this presenter in as the network-error listener.
        model.getExamList(this,this,what);
    }

    @Override
    public void getCourseItemQuestions(int courseItemId, int what) {
        model.getCourseItemQuestions(courseItemId, this, what);
    }

    @Override
    public void onNetError() {
        view.showNetErrorUI();
    }
}
