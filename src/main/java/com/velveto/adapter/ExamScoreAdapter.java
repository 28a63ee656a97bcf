/*
 * Binds each exam score record to a row showing the company image, exam title, company name, the
 * theory exam date, and the theory and practical results. Each result line has its value part
 * styled by TextViewUtils.getLargeColorText, with the size and color chosen by the matching pass
 * flag.
 */
package com.velveto.adapter;

import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.ExamScore;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.TextViewUtils;
import com.velveto.utils.TimeUtils;
import com.velveto.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 我的考试成绩
 */

public class ExamScoreAdapter extends CommonAdapter<ExamScore> {

    @Override
    protected void fillData(ViewHolder holder, int position) {
        ExamScore item = dataList.get(position);

        TextView examName = holder.getView(R.id.exam_name);
        // The title gets a fixed suffix here, while proName below shows the bare title.
        examName.setText(item.getTitle() + "考试");

        CircleImageView proImage = holder.getView(R.id.pro_image);
        TextView proName = holder.getView(R.id.pro_name);
        TextView orgName = holder.getView(R.id.org_name);
        TextView examDate = holder.getView(R.id.exam_date);
        TextView score = holder.getView(R.id.theoretical_score);
        TextView operate = holder.getView(R.id.operate_achievement);

        ImageUtils.showCircleImage(context, proImage, item.getImage_list());
        proName.setText(item.getTitle());
        orgName.setText(item.getCompany_name());

        // 获取动态字符串并填充
        String examDateFormat = context.getResources().getString(R.string.exam_date);
        examDate.setText(String.format(examDateFormat, TimeUtils.timestampToString(item.getTheory_time(), "yyyy-MM-dd")));

        // The styled range runs from the end of the 5-character prefix to the end of the score;
        // for a score of 85 the range is 5 to 7, which leaves the unit after it unstyled.
        String scoreStr = "理论考试：" + item.getTheory_score() + " 分";
        // A theory_pass of 1 uses opaque green 0xff00ff00 at 1.5f; any other value uses opaque red
        // 0xffff0000.
        if (item.getTheory_pass() == 1) {
            score.setText(TextViewUtils.getLargeColorText(scoreStr, "理论考试：".length(), ("理论考试：" + item.getTheory_score()).length(), 1.5f, 0xff00ff00));
        } else {
            score.setText(TextViewUtils.getLargeColorText(scoreStr, "理论考试：".length(), ("理论考试：" + item.getTheory_score()).length(), 1.5f, 0xffff0000));
        }

        // The text says passed and the span is green when actual_pass is 1; otherwise it says not
        // passed in white. The span starts after the 5-character prefix.
        String operateStr = item.getActual_pass() == 1 ? "实操考试：已通过" : "实操考试：未通过";
        if (item.getActual_pass() == 1) {
            operate.setText(TextViewUtils.getLargeColorText(operateStr, "实操考试：".length(), operateStr.length(), 1.2f, 0xff00ff00));
        } else {
            operate.setText(TextViewUtils.getLargeColorText(operateStr, "实操考试：".length(), operateStr.length(), 1.2f, 0xffffffff));
        }

    }
}
