/*
 * Callback that receives the position of a clicked item.
 */
package com.velveto.adapter;

public interface OnItemClickListener {
    void doClick(int position);
}
