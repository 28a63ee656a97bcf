/*
 * Expandable list adapter in which each group is an exam question and its children are that
 * question's answer options. Group rows show the formatted question number and the title. Child
 * rows show a letter, the option text, a highlighted style when the option's flag is set, and
 * either a divider or bottom padding depending on whether it is the last option. Both row kinds
 * inflate their layout once and keep a ViewHolder in the view's tag for reuse.
 */
package com.velveto.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.ExamQuestion2;
import com.velveto.pojo.Selection;
import com.velveto.utils.ViewHolder;

import java.util.List;

public class ExamPagerAdapter extends BaseExpandableListAdapter {

    private List<ExamQuestion2> questionList;
    private Context context;

    public ExamPagerAdapter(List<ExamQuestion2> questionList, Context context) {
        this.questionList = questionList;
        this.context = context;
    }

    @Override
    public int getGroupCount() {
        return questionList == null? 0 : questionList.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count is 0 when the list, the question or its selections are null, so a question
        // without selections appears as a group with no options.
        return questionList == null? 0 :
                (questionList.get(groupPosition) == null? 0 :
                    (questionList.get(groupPosition).getSelections() == null? 0 : questionList.get(groupPosition).getSelections().size()));
    }

    @Override
    public Object getGroup(int groupPosition) {
        return questionList == null? null : questionList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return (questionList == null || questionList.get(groupPosition) == null) ?
                null : questionList.get(groupPosition).getSelections().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are positions, which is why hasStableIds returns false: after a data change the same
        // id may name a different question.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        // A view is inflated only when the list offers none to recycle; the ViewHolder is stored
        // as the tag so later calls skip the view lookups.
        if (convertView == null) {
            // 没有则填充View
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_exam_pager_parent, null);
            holder = ViewHolder.get(convertView);
            convertView.setTag(holder);
        } else {
            // 有则直接获取
            holder = (ViewHolder) convertView.getTag();
        }

        TextView num = holder.getView(R.id.question_number);
        TextView title = holder.getView(R.id.question_title);

        // 动态填充题号
        String questionNumStr = context.getResources().getString(R.string.question_number);
        num.setText(String.format(questionNumStr, questionList.get(groupPosition).getQuestionNumber()));
        title.setText(questionList.get(groupPosition).getTitle());

        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            // 没有则填充
            convertView = LayoutInflater.from(context).inflate(R.layout.adapter_pager_selection_item, null);
            holder = ViewHolder.get(convertView);
            convertView.setTag(holder);
        } else {
            // 有则直接获取holder
            holder = (ViewHolder) convertView.getTag();
        }

        Selection item = questionList.get(groupPosition).getSelections().get(childPosition);

        LinearLayout container = holder.getView(R.id.selection_container);
        TextView letter = holder.getView(R.id.letter);
        TextView selection = holder.getView(R.id.selection);
        View line = holder.getView(R.id.line);

        // Options 0 to 4 are lettered A to E, so a question with three options shows A, B and C.
        switch (childPosition) {
            case 0:
                letter.setText("A");
                break;
            case 1:
                letter.setText("B");
                break;
            case 2:
                letter.setText("C");
                break;
            case 3:
                letter.setText("D");
                break;
            case 4:
                letter.setText("E");
                break;
        }
        // Every style below is set in both branches, because a recycled view may still carry the
        // other state.
        selection.setText(item.getItem());

        // 设置选中状态
        if (item.isFlag()) {
            // 高亮的样式设置
            line.setVisibility(View.INVISIBLE);
            // A flagged option hides the separator, shows a white letter on app_color and uses the
            // selected container background.
            letter.setBackgroundColor(ContextCompat.getColor(context, R.color.app_color));
            letter.setTextColor(ContextCompat.getColor(context, android.R.color.white));
            // 设置外层容器的背景颜色
            container.setBackgroundResource(R.drawable.bg_question_item_select);
        } else {
            // 正常状态的样式
            line.setVisibility(View.VISIBLE);
            letter.setTextColor(ContextCompat.getColor(context, R.color.app_color));
            letter.setBackgroundColor(ContextCompat.getColor(context, android.R.color.white));
            // 设置正常的选项样式
            container.setBackgroundResource(R.drawable.bg_question_item_normal);
        }

        View line_ = holder.getView(R.id.line_);
        View padding = holder.getView(R.id.padding);

        // 处理下划线的显示问题
        if (childPosition == (questionList.get(groupPosition).getSelections().size() - 1)) {

            // The last option, for example child 3 of four, hides the divider line_ and shows the
            // padding instead; every other option shows the divider.
            line_.setVisibility(View.GONE);
            padding.setVisibility(View.VISIBLE);
        } else {

            line_.setVisibility(View.VISIBLE);
            padding.setVisibility(View.GONE);
        }
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children must be selectable for ExpandableListView to deliver child clicks to the
        // OnChildClickListener set in ClassListAdapter.
        return true;
    }
}
