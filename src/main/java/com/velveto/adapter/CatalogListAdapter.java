/*
 * Binds courses to catalog rows, showing the title, image, summary and pass count, plus a
 * watermark on courses the user has passed.
 */
package com.velveto.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.Course;
import com.velveto.utils.ViewHolder;
import com.bumptech.glide.Glide;

public class CatalogListAdapter extends CommonAdapter<Course> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        Course catalog = dataList.get(position);
        /**
         * 目录列表项
         */
        ImageView image = holder.getView(R.id.catalog_image);
        TextView title = holder.getView(R.id.title);
        TextView name = holder.getView(R.id.name);
        TextView number = holder.getView(R.id.number);
        ImageView waterMark = holder.getView(R.id.water_mark);

        title.setText(catalog.getTitle());
        Glide.with(context).load(catalog.getImage_list()).placeholder(R.drawable.dl).error(R.drawable.dl).into(image);
        // The summary, not a name field, fills the view whose id is name.
        name.setText(catalog.getSummary());
        String numberStr = context.getResources().getString(R.string.learn_person_number);
        number.setText(String.format(numberStr, catalog.getPassNum()));

        // Only a userPass of exactly 1 shows the watermark; any other value sets it to GONE, so it
        // takes no space and a row bound earlier does not keep an old mark.
        if (1 == catalog.getUserPass()) {
            waterMark.setVisibility(View.VISIBLE);
        } else {
            waterMark.setVisibility(View.GONE);
        }

    }
}
