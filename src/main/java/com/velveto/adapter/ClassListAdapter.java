/*
 * Shows each exam class as a header with a numbered, colored label and an embedded expandable list
 * of its questions and options. Each bind creates an ExamPagerAdapter for that class's questions
 * and expands every group, so all options are visible at once. Group taps are consumed, so groups
 * stay open. Option taps go to the optional listener with the row position, the question index and
 * the option index.
 */
package com.velveto.adapter;

import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.ExamPager;
import com.velveto.ui.view.NoScrollExpandableListView;
import com.velveto.utils.ViewHolder;

public class ClassListAdapter extends CommonAdapter<ExamPager> {

    private static final String[] nums = {"一", "二", "三", "四", "五", "六"};
    /**
     * Row 0 uses app_color, row 1 yellow, row 2 red, and rows 3 to 5 app_color again.
     */
    private static final int[] color = {R.color.app_color, R.color.yellow, R.color.red, R.color.app_color, R.color.app_color, R.color.app_color};

    @Override
    protected void fillData(final ViewHolder holder, final int position) {
        ExamPager pager = dataList.get(position);

        TextView className = holder.getView(R.id.class_name);
        NoScrollExpandableListView listView = holder.getView(R.id.listview);

        // 设置动态文字
        String name  = context.getResources().getString(R.string.class_name);
        // Position indexes both nums and color, so the list may hold no more rows than both have
        // entries (six).
        className.setText(String.format(name, nums[position], pager.getClassName()));
        className.setBackgroundResource(color[position]);

        ExamPagerAdapter adapter = new ExamPagerAdapter(dataList.get(position).getQuestions(), context);
        listView.setAdapter(adapter);
        for (int i = 0; i < dataList.get(position).getQuestions().size(); i++) {
            listView.expandGroup(i);
        }

        // Returning true consumes the group click, so the list never collapses a question that was
        // expanded above.
        listView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {

                // 什么都不干
                return true;
            }
        });

        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                if (listener != null) {
                    // The outer row position is captured from the final parameter, so the listener
                    // learns which class, question and option were tapped; returning false leaves
                    // the click unconsumed.
                    listener.doClick(position, groupPosition, childPosition);
                }
                return false;
            }
        });

    }

    /**
     * Returns this so the call can be chained onto the constructor; without a listener, option
     * taps do nothing.
     */
    public ClassListAdapter setListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }

    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void doClick(int position, int groupPosition, int childPosition);
    }
}
