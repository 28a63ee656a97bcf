/*
 * Shows each CommonSelectBean's name in one row and colours it by selection state, so the selected
 * entries stand out in the app colour.
 */
package com.velveto.adapter;

import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.utils.ViewHolder;

public class SelectItemAdapter extends CommonAdapter<CommonSelectBean> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        CommonSelectBean selectBean = dataList.get(position);
        TextView textView = holder.getView(R.id.ck_contact_age);
        textView.setText(selectBean.getName());

        // isSelected returns an int flag. Only the value 1 counts as selected, and any other value
        // gets the secondary text colour.
        if (selectBean.isSelected() == 1) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.app_color));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.text_color_second));
        }
    }
}
