/*
 * Connects a view to MicroCourseModelImpl. Each request method forwards its arguments to the model
 * together with this presenter as listener and the caller's what code. The model reports back
 * through the listener methods, which map one to one onto the view: start shows progress, success
 * passes the data and what code to changeUI, fail and net error show their screens, and complete
 * stops progress. All requests drive the same showProcess and stopProcess calls, so the what code
 * is how the view knows which reply arrived.
 */
package com.velveto.presenter;

import com.velveto.model.IMicroCourseModel;
import com.velveto.model.MicroCourseModelImpl;
import com.velveto.model.OnLoadListener;
import com.velveto.model.OnNetErrorListener;
import com.velveto.view.IView;

public class MicroCoursePresenterImpl implements IMicroCoursePresenter, OnLoadListener, OnNetErrorListener {

    private IView view;
    private IMicroCourseModel model;

    /**
     * The view is kept for the presenter's lifetime and dereferenced by every callback, so it must
     * be non-null when the model reports back.
     */
    public MicroCoursePresenterImpl(IView view) {
        this.view = view;
        model = new MicroCourseModelImpl();
    }

    @Override
    public void getCourseCatalog(int what) {
        model.getCourseCatalog(this,what);
    }

    @Override
    public void getFreeItems(int pageNo, int rows, int what) {
        model.getFreeItems(pageNo, rows, this, what);
    }

    @Override
    public void getCourseDetail(int courseId, int what) {
        model.getCourseDetail(courseId,this,what);
    }

    @Override
    public void getCourseList(int courseId, int what) {
        model.getCourseList(courseId,this,what);
    }

    @Override
    public void getCourseItemDetail(int courseItemId, int what) {
        model.getCourseItemDetail(courseItemId,this,what);
    }

    @Override
    public void getCourseItemExamDetail(int courseItemId, int what) {
        model.getCourseItemExamDetail(courseItemId,this,what);
    }

    @Override
    public void getCourseItemQuestions(int courseItemId, int what) {
        model.getCourseItemQuestions(courseItemId,this,what);
    }

    @Override
    public void submitExamResult(int courseItemId, String result, int what) {
        model.submitExamResult(courseItemId,result,this,what);
    }

    @Override
    public void onStart() {
        view.showProcess();
    }

    /**
     * o is untyped, and the view has to interpret it according to what.
     */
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
    public void loadZip(int page, int limit, int what) {
        // The only call here that also passes this presenter as the network-error listener.
        model.loadZip(page,limit,this,this,what);
    }

    /**
     * Goes to the view's dedicated network-error screen, separate from the error-code path in
     * onFail.
     */
    @Override
    public void onNetError() {
        view.showNetErrorUI();
    }
}
