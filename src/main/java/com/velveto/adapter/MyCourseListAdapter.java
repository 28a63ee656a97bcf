/*
 * Binds one MyCourse per list row, filling the round icon, title, organisation and open date, then
 * a last-studied label and a progress bar. The last-studied label shows today, yesterday or the
 * day before when that date falls in the current month, a yyyy-MM-dd date otherwise, and a
 * never-studied text when the stored time is zero. It runs inside CommonAdapter, which supplies
 * dataList, context and the row's ViewHolder.
 */
package com.velveto.adapter;

import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.MyCourse;
import com.velveto.ui.view.MyProgressBar;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.TimeUtils;
import com.velveto.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 课程列表项
 */
public class MyCourseListAdapter extends CommonAdapter<MyCourse> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        MyCourse course = dataList.get(position);

        CircleImageView imageView = holder.getView(R.id.image);
        TextView proName = holder.getView(R.id.pro_name);
        TextView orgName = holder.getView(R.id.org_name);
        TextView openDate = holder.getView(R.id.open_date);
        TextView lastLearnTime = holder.getView(R.id.last_learn_time);

        MyProgressBar progress = holder.getView(R.id.progress);

        ImageUtils.showCircleImage(context, imageView, course.getIcon());
        proName.setText(course.getTitle());
        orgName.setText(course.getCompany_name());

        String openDateStr = context.getResources().getString(R.string.open_date);
        // The open_date resource is a format string, and its single placeholder receives the open
        // time rendered as yyyy-MM-dd.
        openDate.setText(String.format(openDateStr, TimeUtils.timestampToString(course.getOpentime(), "yyyy-MM-dd")));

        String lastLearnTimeStr = context.getResources().getString(R.string.last_learn_time);
        //属于学习过的课程,并且上次学习时间不为0
        if (course.getLearned_time() != 0) {
            Calendar calendar = Calendar.getInstance();
            // The stored time is in seconds; multiplying by 1000L turns it into milliseconds and
            // makes the product a long.
            Date learnedDate = new Date(course.getLearned_time() * 1000L);
            calendar.setTime(learnedDate);
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH) + 1;
            int day = calendar.get(Calendar.DATE);

            calendar.setTime(new Date());
            int c_year = calendar.get(Calendar.YEAR);
            int c_month = calendar.get(Calendar.MONTH) + 1;
            int c_day = calendar.get(Calendar.DATE);

            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

            String time;
            // Relative labels only apply within the same year and month. For example, studied on
            // day 2 and viewed on day 4 gives c_day - 2 and the day-before label. Studied on the
            // last day of one month and viewed on the 1st of the next gives a full date, not
            // yesterday.
            if (year == c_year && month == c_month) {
                if (day == c_day) {
                    time = "今天";
                } else if (day == (c_day - 1)) {
                    time = "昨天";
                } else if (day == (c_day - 2)) {
                    time = "前天";
                } else {
                    time = format.format(learnedDate);
                }
            } else {
                time = format.format(learnedDate);
            }
            lastLearnTime.setText(String.format(lastLearnTimeStr, time));
        } else {//没有上次学习时间
            lastLearnTime.setText(String.format(lastLearnTimeStr, "从未学习"));
        }
        // The float division keeps the fraction, so 3 of 8 items gives 0.375 * 100 = 37 after the
        // cast. With items_count 0, the value is NaN (cast to 0) or Infinity (cast to
        // Integer.MAX_VALUE).
        progress.setProgress((int) (course.getLearned_count() / (float) course.getItems_count() * 100));
        progress.setText(course.getLearned_count() + "/" + course.getItems_count());
    }
}
