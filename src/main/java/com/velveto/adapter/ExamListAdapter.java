/*
 * Binds exams to rows showing the company image, exam name, company name, open date, attempt
 * count, score or last attempt date, and an action button. The pass flag picks the texts and the
 * button color. An open time of 0 then overrides them for exams that are not yet open. The button
 * reports the row's exam to the listener, with taps throttled, but only if a listener was set
 * before the row was bound.
 */
package com.velveto.adapter;

import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.Exam;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.TimeUtils;
import com.velveto.utils.ViewHolder;
import com.jakewharton.rxbinding.view.RxView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.concurrent.TimeUnit;

import rx.Observer;

/**
 * 考试
 */
public class ExamListAdapter extends CommonAdapter<Exam> {

    public interface OnBtnClickListener {
        void doClick(Exam exam);
    }

    /**
     * The null check that decides whether to subscribe runs at bind time, while this field is read
     * again on each click, so set it before rows are bound.
     */
    private OnBtnClickListener listener;

    public void setListener(OnBtnClickListener listener) {
        this.listener = listener;
    }

    @Override
    protected void fillData(ViewHolder holder, int position) {
        final Exam exam = dataList.get(position);

        CircleImageView proImage = holder.getView(R.id.pro_image);
        TextView proName = holder.getView(R.id.pro_name);
        TextView orgName = holder.getView(R.id.org_name);
        TextView openDate = holder.getView(R.id.open_date);
        TextView examTimes = holder.getView(R.id.exam_times);
        TextView examScore = holder.getView(R.id.exam_score);
        Button doNext = holder.getView(R.id.do_next);

        // The button is one third of the screen width in pixels; on a display 1080 pixels wide it
        // is 360.
        doNext.setWidth(context.getResources().getDisplayMetrics().widthPixels / 3);

        // 首图
        ImageUtils.showCircleImage(context, proImage, exam.getImage_list());
        // 考试名称
        proName.setText(exam.getTitle());
        // 公司名称
        orgName.setText(exam.getCompany_name());
        // 开放时间
        String openDateFormat = context.getResources().getString(R.string.open_date);

        // 考试成绩显示处理，现在逻辑考试成绩永远显示
        examScore.setVisibility(View.VISIBLE);
        switch (exam.getIs_pass()) {
            case 0: // 未通过考试
                // 获取动态字符串并设置到组件
                String examTimesOtherFormat = context.getResources().getString(R.string.exam_times_other);
                examTimes.setText(String.format(examTimesOtherFormat, exam.getCounts()));
                // 获取动态字符串并设置到组件
                String lastExamDateFormat = context.getResources().getString(R.string.last_exam_date);
                // A timeline of 0 means the exam was never taken, so a fixed text replaces the
                // date; otherwise the timestamp is formatted as yyyy-MM-dd.
                examScore.setText(String.format(lastExamDateFormat,
                        exam.getTimeline() == 0? "从未参考" : TimeUtils.timestampToString(exam.getTimeline(), "yyyy-MM-dd")));
                doNext.setBackgroundResource(R.drawable.bg_exam_confirm_red);
                doNext.setText(context.getResources().getString(R.string.need_exam));
                break;
            case 1: // 通过考试
                // 获取动态字符串并设置
                String examTimesFormat = context.getResources().getString(R.string.exam_times);
                // counts is converted to a String here because exam_times also receives a String
                // for unopened exams further down.
                examTimes.setText(String.format(examTimesFormat, exam.getCounts() + ""));
                // 获取动态字符串并设置
                examScore.setText(Html.fromHtml("考试成绩：<font color='#e30000'>" + exam.getScore() + "</font>分"));
                doNext.setBackgroundResource(R.drawable.bg_exam_confirm_green);
                doNext.setText(context.getResources().getString(R.string.exam_passed));
                break;
        }

        // 如果开放时间是0
        if (exam.getOpentime() == 0) {
            // 获取动态字符串并设置
            // This runs after the switch, so an unopened exam (opentime 0) overrides the times
            // text, score and button set above.
            openDate.setText(String.format(openDateFormat, context.getResources().getString(R.string.exam_tip)));
            // 获取动态字符串并设置
            String examTimesFormat = context.getResources().getString(R.string.exam_times);
            examTimes.setText(String.format(examTimesFormat, context.getResources().getString(R.string.not_exam)));

            // INVISIBLE rather than GONE keeps the space the score line takes in the row layout.
            examScore.setVisibility(View.INVISIBLE);
            doNext.setBackgroundResource(R.drawable.bg_exam_confirm_gray);
            doNext.setText(context.getResources().getString(R.string.not_opened));
        } else {
            openDate.setText(String.format(openDateFormat, TimeUtils.timestampToString(exam.getOpentime(), "yyyy-MM-dd")));
        }

        // 底部按钮的点击事件
        if (listener != null) {
            // throttleFirst passes the first tap and drops further taps for one second after it,
            // so a double tap calls doClick once.
            RxView.clicks(doNext).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {
                    listener.doClick(exam);
                }
            });
        }
    }
}
