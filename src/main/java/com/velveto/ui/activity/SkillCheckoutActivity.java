/*
 * Shows the rules page for a skill check or an online exam before it starts. The type extra picks
 * which presenter loads the detail for id, and changeUI, called back through IView, fills the
 * title bar, tip and rule text from the returned CourseItemExamDetail. The start button hands id,
 * type and exam on to ExamPagerActivity_ and closes this page. Every finish, including one from
 * the back button, posts an ItemPositionEvent on the event bus.
 */
package com.velveto.ui.activity;

import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.ItemPositionEvent;
import com.velveto.pojo.CourseItemExamDetail;
import com.velveto.pojo.Exam;
import com.velveto.presenter.ExamCenterPresenterImpl;
import com.velveto.presenter.IExamCenterPresenter;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 技能考核详情
 */
@EActivity(R.layout.activity_skill_checkout)
public class SkillCheckoutActivity extends BaseActivity implements IView<CourseItemExamDetail> {

    @Extra
    int id; //微课或者exam的id
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    ImageView image;
    @ViewById
    TextView tip;
    @ViewById
    TextView checkoutTitle;
    @Extra
    Exam exam;
    @ViewById
    TextView ruleDetail;
    @ViewById
    Button startCheckout;
    @Extra
    int type;   //0:代表是技能考核，1：代表是考试中心


    @AfterViews
    void init() {
        // isInit comes from the base class; once it is set here, a second run of init sends no
        // further detail request.
        if (!isInit) {
            isInit = true;
            setEvent();
            // Type 0 loads the skill check detail with GET_COURSE_ITEM_EXAM_DETAIL. Any other type
            // loads the exam center detail with GET_EXAM_DETAIL. changeUI ignores the code and
            // branches on type again.
            if (type == 0) {
                IMicroCoursePresenter presenter = new MicroCoursePresenterImpl(this);
                presenter.getCourseItemExamDetail(id, ConstantValues.Request.GET_COURSE_ITEM_EXAM_DETAIL);
            } else {
                IExamCenterPresenter presenter = new ExamCenterPresenterImpl(this);
                presenter.getExamDetail(id, ConstantValues.Request.GET_EXAM_DETAIL);
            }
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
        //开始考核
        startCheckout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The exam extra is passed on unchanged, so it reaches the exam pager even though
                // this page never reads it. Finishing right after the start keeps this page off
                // the back stack and also triggers the ItemPositionEvent post in finish.
                ExamPagerActivity_.intent(SkillCheckoutActivity.this).id(id).type(type).exam(exam).start();
                finish();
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
    public void showFailUI(int errorCode, String errorMsg) {

    }

    @Override
    public void changeUI(CourseItemExamDetail courseItemExamDetail, int which) {
        // A null detail leaves the layout as it was inflated.
        if (courseItemExamDetail != null) {
            if (type == 0) {
                initCheckOut(courseItemExamDetail);
            } else {
                initOnlineExam(courseItemExamDetail);
            }
        }
    }

    /**
     * 初始化技能考核
     *
     * @param courseItemExamDetail
     */
    private void initCheckOut(CourseItemExamDetail courseItemExamDetail) {
        titleActionBar.setBarTitle(getResources().getString(R.string.skill_checkout));
        String checkStr = getResources().getString(R.string.skill_checkout_tip);
        // The placeholder in the tip string is filled with the skill check label, and the tip is
        // yellow; the online exam branch uses the exam title and a fixed colour instead.
        tip.setText(String.format(checkStr, getResources().getString(R.string.skill_checkout)));
        tip.setTextColor(ContextCompat.getColor(this, R.color.yellow));
        // checkoutTitle is made visible here because initOnlineExam hides it.
        checkoutTitle.setVisibility(View.VISIBLE);
        checkoutTitle.setText(courseItemExamDetail.getTitle()); //技能考核名称
        StringBuffer rule = new StringBuffer();
        // Joins the rules with a newline between entries and none after the last. Rules
        // {"A","B","C"} give "A\nB\nC", one rule gives just that rule, and an empty array leaves
        // the text empty. getRules() must not return null.
        for (int i = 0; i < courseItemExamDetail.getRules().length; i++) {
            if (i != courseItemExamDetail.getRules().length - 1) {
                rule.append(courseItemExamDetail.getRules()[i]).append("\n");
            } else {
                rule.append(courseItemExamDetail.getRules()[i]);
            }
        }
        ruleDetail.setText(rule);
    }

    /**
     * 在线考试
     *
     * @param courseItemExamDetail
     */
    private void initOnlineExam(CourseItemExamDetail courseItemExamDetail) {
        String titleStr = getResources().getString(R.string.online_exam_title);
        // The bar title and the tip both take the exam title as their format argument, and no
        // separate heading is shown.
        titleActionBar.setBarTitle(String.format(titleStr, courseItemExamDetail.getTitle()));
        String checkStr = getResources().getString(R.string.online_exam_tip);
        tip.setText(String.format(checkStr, courseItemExamDetail.getTitle()));
        tip.setTextColor(Color.parseColor("#ff3e00"));
        checkoutTitle.setVisibility(View.GONE);
        StringBuffer rule = new StringBuffer();
        // Uses the same newline join as initCheckOut.
        for (int i = 0; i < courseItemExamDetail.getRules().length; i++) {
            if (i != courseItemExamDetail.getRules().length - 1) {
                rule.append(courseItemExamDetail.getRules()[i]).append("\n");
            } else {
                rule.append(courseItemExamDetail.getRules()[i]);
            }
        }
        ruleDetail.setText(rule);
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish(), so listeners hear of every close of this page, whether by
        // the back button or by starting the exam.
        EventBusWrapper.post(new ItemPositionEvent());
    }
}
