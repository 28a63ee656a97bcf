/*
 * Fills each row with its CommonSelectBean's name and no selection colouring, reusing the
 * ck_contact_age text view id that SelectItemAdapter uses.
 */
package com.velveto.adapter;

import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.utils.ViewHolder;

public class SelectOptionAdapter extends CommonAdapter<CommonSelectBean> {
    @Override
    protected void fillData(ViewHolder holder, int position) {
        TextView textView = holder.getView(R.id.ck_contact_age);
        textView.setText(dataList.get(position).getName());
    }
}
