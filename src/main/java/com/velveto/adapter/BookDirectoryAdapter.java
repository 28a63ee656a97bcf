/*
 * Binds directory entries to rows, showing each entry's image as a circle and its name, and marks
 * the row selected when the entry's flag is set.
 */
package com.velveto.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.DirectoryItem;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * 书籍目录
 */

public class BookDirectoryAdapter extends CommonAdapter<DirectoryItem> {

    @Override
    protected void fillData(ViewHolder holder, int position) {
        DirectoryItem item = dataList.get(position);

        LinearLayout container = holder.getView(R.id.container);
        CircleImageView image = holder.getView(R.id.image);
        TextView text = holder.getView(R.id.text);

        ImageUtils.showCircleImage(context, image, item.getImage());
        text.setText(item.getName());

        // Both views get the flag in either branch, so a row that was shown selected is cleared
        // when it is bound to an unselected entry.
        if (item.isSelected()) {
            container.setSelected(true);
            text.setSelected(true);
        } else {
            container.setSelected(false);
            text.setSelected(false);
        }

    }
}
