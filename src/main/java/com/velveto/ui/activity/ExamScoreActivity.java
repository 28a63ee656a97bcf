/*
 * Shows the user's exam score list. init builds the adapter over dataSource and asks the presenter
 * for the scores. changeUI then either fills the list or swaps in the empty-state stub, and
 * onEvent can repeat the request later.
 */
package com.velveto.ui.activity;

import android.view.View;
import android.view.ViewStub;
import android.widget.ListView;

import com.velveto.R;
import com.velveto.adapter.ExamScoreAdapter;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.ExamScore;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_exam_score)
public class ExamScoreActivity extends BaseActivity implements IView<List<ExamScore>> {

    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    ViewStub noData;
    @ViewById
    ListView examList;
    ExamScoreAdapter adapter;
    /**
     * The adapter holds this same list, so it is cleared and refilled in place.
     */
    List<ExamScore> dataSource=new ArrayList<>();
    IUserCenterPresenter presenter;

    @AfterViews
    void init(){
        if (!isInit) {
            // isInit is set before anything else, so a repeated init call does nothing.
            isInit=true;
            setEvent();
            adapter=new ExamScoreAdapter();
            adapter.initAdapter(this, R.layout.adapter_exam_score_item, dataSource);
            examList.setAdapter(adapter);
            presenter=new UserCenterPresenterImpl(this);
            presenter.getExamScoreList(ConstantValues.Request.GET_EXAM_SCORE_LIST);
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
    public void showFailUI(int code, String tip) {
        showToastSafe(tip);
    }

    @Override
    public void changeUI(List<ExamScore> beans, int flag) {
        // On a null or empty result, dataSource keeps any earlier rows, but the list is hidden
        // behind the empty state.
        if (beans==null||beans.isEmpty()){
            showNoData();
        }else{
            dataSource.clear();
            dataSource.addAll(beans);
            adapter.notifyDataSetChanged();
            // Both visibilities are set explicitly, so the list reappears after an earlier empty
            // result.
            examList.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    public void onEvent(LoginStateChangeEvent event){
        // State 1 reloads the scores, with the same flag as the first load.
        if (event!=null&&event.state==1){
            presenter.getExamScoreList(ConstantValues.Request.GET_EXAM_SCORE_LIST);
        }
    }

    private void showNoData() {
        // A ViewStub has a parent only until it is inflated, so the layout is inflated on the
        // first call only; later calls just change visibility.
        if (noData.getParent()!=null)noData.inflate();
        noData.setVisibility(View.VISIBLE);
        examList.setVisibility(View.GONE);
    }
}
