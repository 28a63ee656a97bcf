/*
 * Binds free courses to rows: the image is loaded by Glide with a placeholder and an error
 * drawable, followed by the title, the summary and the number of learners.
 */
package com.velveto.adapter;

import android.text.Html;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.FreeCourse;
import com.velveto.utils.ViewHolder;
import com.bumptech.glide.Glide;

public class FreeCourseListAdapter extends CommonAdapter<FreeCourse> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        FreeCourse data = dataList.get(position);

        ImageView classImg = holder.getView(R.id.class_image);
        TextView title = holder.getView(R.id.class_title);
        TextView summary = holder.getView(R.id.summary);
        TextView count = holder.getView(R.id.learn_count);

        Glide.with(context).load(data.getImage_list())
                .placeholder(R.drawable.dl).error(R.drawable.dl).into(classImg);
        title.setText(data.getTitle());

        // The summary is parsed as HTML, so any markup in it is rendered as styled text rather
        // than shown as tags.
        summary.setText(Html.fromHtml(data.getSummary()));
        String str = context.getString(R.string.learn_person_number);
        count.setText(String.format(str, data.getLearn()));
    }
}
