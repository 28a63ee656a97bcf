/*
 * Supplies rows to a ListView-style AdapterView from a list of T: a row's layout is inflated once,
 * its ViewHolder is stored in the row's tag, and recycled rows reuse that holder. Subclasses only
 * write fillData. initAdapter must run before the adapter is attached, because getCount and
 * getView read the context, layout and list it sets.
 */
package com.velveto.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.velveto.utils.ViewHolder;

import java.util.List;

/**
 * Base list adapter: one layout per row, a ViewHolder kept in the row's tag. The list is kept by
 * reference, so callers refill it and call notifyDataSetChanged.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {

    protected Context context;
    protected List<T> dataList;
    private int layoutResId;

    public void initAdapter(Context context, int layoutResId, List<T> dataList) {
        this.context = context;
        this.layoutResId = layoutResId;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        // Throws NullPointerException if initAdapter has not set dataList yet.
        return dataList.size();
    }

    @Override
    public T getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means a new row, so it is inflated and tagged. A non-null one already
        // carries the holder created here.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(layoutResId, parent, false);
            holder = ViewHolder.get(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        fillData(holder, position);
        return convertView;
    }

    protected abstract void fillData(ViewHolder holder, int position);
}
