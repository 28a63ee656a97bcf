/*
 * Lists Property name and value pairs as RecyclerView rows, two text views per row, with no click
 * handling. The list is kept by reference, and the item count and bindings are read from it each
 * time, so changes to it show after the caller notifies the adapter.
 */
package com.velveto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.Property;

import java.util.List;

/**
 * A lesson's properties: name and value per row.
 */
public class PropertyRecyclerAdapter extends RecyclerView.Adapter<PropertyRecyclerAdapter.Holder> {

    private List<Property> data;
    private Context context;

    public PropertyRecyclerAdapter(List<Property> data, Context context) {
        this.data = data;
        this.context = context;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_property_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Property property = data.get(position);
        holder.name.setText(property.getName());
        // getValue is shown as plain text, with no formatting or unit added.
        holder.value.setText(property.getValue());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    /**
     * Static because it needs nothing from the adapter. With no click listener there is no
     * position lookup here.
     */
    static class Holder extends RecyclerView.ViewHolder {
        TextView name;
        TextView value;

        Holder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            value = itemView.findViewById(R.id.value);
        }
    }
}
