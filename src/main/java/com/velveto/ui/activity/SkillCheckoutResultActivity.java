/*
 * Shows the outcome of a finished skill check (type 0) or online exam (type 1) from the result and
 * exam extras. initPage reads the pass flag once and uses it twice: first inside the type branch
 * for the coloured count or the pass and fail block, then for the shared result image and message.
 * The page title and the message both use the examType label that the type branch sets. The bottom
 * button and the title bar's back both close the page, and every finish posts an ExamFinishEvent.
 */
package com.velveto.ui.activity;

import android.graphics.Color;
import android.view.View;
import android.view.ViewStub;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.ExamFinishEvent;
import com.velveto.pojo.CourseItemExamResult;
import com.velveto.pojo.Exam;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ABTextUtil;
import com.velveto.utils.TextViewUtils;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

import rx.Observer;

/**
 * 技能考核结果页
 */
@EActivity(R.layout.activity_skill_checkout_result)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SkillCheckoutResultActivity extends BaseActivity {

    @Extra
    CourseItemExamResult result; //考核成绩
    @Extra
    int type; //0:代表是技能考核 1:代表在线考试
    @Extra
    Exam exam;
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    TextView resultText;
    @ViewById
    TextView rightNumber;
    @ViewById
    TextView examScore;
    @ViewById
    LinearLayout tipContainer;
    @ViewById
    Button btnBack;
    @ViewById
    LinearLayout examScoreContainer;
    @ViewById
    ImageView resultImage;
    @ViewById
    ViewStub examTypeTwo;

    String examType;

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = false;
            setEvent();
            initPage();
        }
    }

    private void initPage() {
        // With no result extra nothing is filled in, and the layout stays as it was inflated.
        if (result != null) {
            int score = result.getScore();
            boolean isSuccess = false;
            // Only an is_pass of exactly 1 counts as passed; 0 or any other value takes the failed
            // path.
            if (result.getIs_pass() == 1) {
                isSuccess = true;
            }
            String examTypeFormat = getResources().getString(R.string.title_exam_result);
            int right = result.getRights();
            switch (type) {
                case 0:
                    examType = getResources().getString(R.string.skill_checkout);
                    tipContainer.setBackgroundResource(android.R.color.white);
                    rightNumber.setVisibility(View.VISIBLE);
                    examScoreContainer.setVisibility(View.GONE);
                    titleActionBar.setBarTitle(String.format(examTypeFormat, examType));
                    // The span passed to getLargeColorText covers just the count. For right = 12,
                    // str is "答对 12 题", the start is the length of "答对 ", which is 3, and the end
                    // is the length of "答对 12", which is 5. The failed and passed calls differ
                    // only in colour.
                    String str = "答对 " + right + " 题";
                    if (!isSuccess) {
                        //考试没通过
                        rightNumber.setText(TextViewUtils.getLargeColorText(str, ("答对 ").length(), ("答对 " + right).length(), 3, Color.parseColor("#e30000")));
                        break;
                    }

                    rightNumber.setText(TextViewUtils.getLargeColorText(str, ("答对 ").length(), ("答对 " + right).length(), 3, Color.parseColor("#00bd16")));
                    break;
                case 1:
                    // This branch needs a non-null exam extra, which supplies both the title here
                    // and the company name in the success tip.
                    examType = exam.getTitle() + "线上考试";
                    tipContainer.setBackgroundResource(0);
                    rightNumber.setVisibility(View.GONE);
                    examScoreContainer.setVisibility(View.VISIBLE);
                    titleActionBar.setBarTitle(String.format(examTypeFormat, examType));
                    String scoreStr = score + "分";
                    // The end index is length - 1 so that the trailing 分 is left out. For a score
                    // of 85, scoreStr is "85分" and the span runs from 0 to 2, covering "85".
                    examScore.setText(TextViewUtils.getLargeText(scoreStr, 0, scoreStr.length() - 1, 2.5f));
                    // A ViewStub can be inflated only once. The pass and fail views are then
                    // looked up in the inflated layout, not through the activity.
                    View typeViewTwo = examTypeTwo.inflate();
                    TextView failContainer = typeViewTwo.findViewById(R.id.style_one);
                    LinearLayout successContainer = typeViewTwo.findViewById(R.id.style_two);
                    View icon2 = typeViewTwo.findViewById(R.id.icon2);
                    View icon4 = typeViewTwo.findViewById(R.id.icon4);
                    // Each of the two divider views gets half of what remains after subtracting
                    // dip2px(210) from the screen width. If that call returns 630 on a
                    // 1080-pixel-wide screen, each divider is 225 pixels wide. Both dividers share
                    // one LayoutParams instance whose height is dip2px(1).
                    int availWidth = getResources().getDisplayMetrics().widthPixels - ABTextUtil.dip2px(SkillCheckoutResultActivity.this, 210);
                    int dividerWidth = availWidth / 2;
                    //设置分割线的宽度
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dividerWidth, ABTextUtil.dip2px(SkillCheckoutResultActivity.this, 1));
                    icon2.setLayoutParams(params);
                    icon4.setLayoutParams(params);
                    if (!isSuccess) {
                        failContainer.setVisibility(View.VISIBLE);
                        successContainer.setVisibility(View.GONE);
                    } else {
                        failContainer.setVisibility(View.GONE);
                        successContainer.setVisibility(View.VISIBLE);
                        TextView tip = successContainer.findViewById(R.id.success_tip);
                        String formatStr = getResources().getString(R.string.exam_result_success_tip);
                        tip.setText(String.format(formatStr, exam.getCompany_name()));
                    }
                    break;
            }
            // For a type other than 0 or 1 the switch sets no examType, so the message is
            // formatted with null, which String.format prints as "null".
            String examResultTip;
            if (!isSuccess) {
                resultImage.setImageResource(R.drawable.shibai);
                examResultTip = getResources().getString(R.string.test_not_passed_text);
            } else {
                resultImage.setImageResource(R.drawable.dui);
                examResultTip = getResources().getString(R.string.test_passed_text);
            }
            resultText.setText(String.format(examResultTip, examType));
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
        // throttleFirst passes the first tap and drops any further taps for one second, so a quick
        // double tap calls finish only once.
        RxView.clicks(btnBack).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        // Posted after super.finish() on every way out of this page, so ExamFinishEvent listeners
        // are told whenever it closes.
        EventBusWrapper.post(new ExamFinishEvent());
    }
}
