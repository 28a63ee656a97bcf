/*
 * Binds directory items to rows showing only each item's name; this adapter does not use the image
 * or the selected flag of DirectoryItem.
 */
package com.velveto.adapter;

import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.DirectoryItem;
import com.velveto.utils.ViewHolder;

/**
 * 母婴专科
 */

public class MotherChildListAdapter extends CommonAdapter<DirectoryItem> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        TextView text = holder.getView(R.id.text);
        text.setText(dataList.get(position).getName());
    }
}
