/*
 * get builds a new, empty holder on every call. getView looks each id up once with findViewById,
 * then serves it from the SparseArray while the caller keeps that holder.
 */
package com.velveto.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Caches the child views of one list row by id.
 */
public class ViewHolder {

    private final View convertView;
    private final SparseArray<View> views = new SparseArray<>();

    private ViewHolder(View convertView) {
        this.convertView = convertView;
    }

    public static ViewHolder get(View convertView) {
        return new ViewHolder(convertView);
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T getView(int id) {
        View view = views.get(id);
        // A missing id is searched again on each call, because a stored null reads back as null.
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return (T) view;
    }
}
