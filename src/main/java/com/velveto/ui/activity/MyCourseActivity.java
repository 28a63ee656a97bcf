/*
 * Loads the user's course list through the presenter and shows one of two lazily inflated layouts:
 * a course list, or an empty state whose button leads to binding an organisation or to login.
 * changeUI inflates each ViewStub at most once, wiring its view on first inflation, and afterwards
 * only toggles visibility. init binds the course adapter to dataSource, so later results are shown
 * by refilling that same list. A LoginStateChangeEvent with state 1 triggers a fresh load.
 */
package com.velveto.ui.activity;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ListView;

import com.velveto.R;
import com.velveto.adapter.MyCourseListAdapter;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.MyCourse;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

/**
 * Description: 我的课程
 */
@EActivity(R.layout.activity_my_course)
public class MyCourseActivity extends BaseActivity implements IView<List<MyCourse>> {

    IUserCenterPresenter presenter;

    /**
     * Shared with the adapter. changeUI replaces its contents in place rather than assigning a new
     * list, so the adapter keeps seeing current data.
     */
    List<MyCourse> dataSource = new ArrayList<MyCourse>();
    MyCourseListAdapter adapter;

    @ViewById
    ViewStub whenHaveCourse;
    @ViewById
    ViewStub whenNoCourse;
    @Pref
    UserPref_ pref;

    @ViewById
    TitleActionBar titleActionBar;

    /**
     * Both views exist only after their stubs are inflated in changeUI and stay null until then.
     */
    ListView course;
    Button bindMechanism;

    @AfterViews
    void init() {
        // The first load is issued only after the adapter and the title listener exist, so
        // presenter callbacks find them ready.
        if (!isInit) {
            setEvent();
            adapter = new MyCourseListAdapter();
            adapter.initAdapter(this, R.layout.adapter_my_course_item, dataSource);

            presenter = new UserCenterPresenterImpl(this);
            presenter.loadMyCourseList(ConstantValues.Request.LOAD_MY_COURSE_LIST);
            isInit = true;
        }
    }

    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {

            }
        });

    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int id, String msg) {
        showToastSafe(msg);
    }

    @Override
    public void changeUI(List<MyCourse> obj, int which) {
        if (obj == null || obj.isEmpty()) {
            // A ViewStub leaves its parent once inflated, so a non-null parent means this is the
            // first empty result and the button still needs its click handler.
            if (whenNoCourse.getParent() != null) {
                bindMechanism = whenNoCourse.inflate().findViewById(R.id.bind_mechanism);
                RxView.clicks(bindMechanism).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // The token is checked at tap time, not at inflation, so logging in later
                        // sends the same button to the bind screen.
                        if (!TextUtils.isEmpty(pref.token().get())) {
                            BindMechanismActivity_.intent(MyCourseActivity.this).start();
                        } else {
                            LoginActivity_.intent(MyCourseActivity.this).start();
                        }
                    }
                });
            }
            // After inflation, a ViewStub forwards setVisibility to the inflated layout, so these
            // calls toggle the real views.
            whenHaveCourse.setVisibility(View.GONE);
            whenNoCourse.setVisibility(View.VISIBLE);
        } else {
            if (whenHaveCourse.getParent() != null) {
                course = whenHaveCourse.inflate().findViewById(R.id.course);
                course.setAdapter(adapter);
            }
            // Clear then addAll keeps the list reference the adapter holds, and
            // notifyDataSetChanged redraws the rows from it.
            dataSource.clear();
            dataSource.addAll(obj);
            adapter.notifyDataSetChanged();
            whenHaveCourse.setVisibility(View.VISIBLE);
            whenNoCourse.setVisibility(View.GONE);
        }
    }

    public void onEvent(LoginStateChangeEvent event) {
        if (event != null) {
            // Only state 1 reloads; other states and a null event are ignored.
            if (event.state == 1) {
                presenter.loadMyCourseList(ConstantValues.Request.LOAD_MY_COURSE_LIST);
            }
        }
    }
}
