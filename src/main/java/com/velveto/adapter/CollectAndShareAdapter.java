/*
 * Binds a list of MoreOperate entries to RecyclerView rows, each showing the entry's icon and
 * text, and passes a row tap to the one registered OnItemClickListener as that row's adapter
 * position. The list is kept by reference, so a caller that changes it must notify the adapter
 * before the rows change.
 */
package com.velveto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.MoreOperate;

import java.util.List;

/**
 * Rows of the more-menu popup: icon and text of each MoreOperate.
 */
public class CollectAndShareAdapter extends RecyclerView.Adapter<CollectAndShareAdapter.Holder> {

    private List<MoreOperate> data;
    private Context context;
    /**
     * May stay null, and then taps do nothing. It is read at click time, so a listener set later
     * also applies to rows already created.
     */
    private OnItemClickListener listener;

    public CollectAndShareAdapter(List<MoreOperate> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_collect_share_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        MoreOperate operate = data.get(position);
        // getIcon goes to setImageResource, so it must hold a drawable resource id.
        holder.icon.setImageResource(operate.getIcon());
        holder.text.setText(operate.getText());
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView text;

        Holder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The position is read when the tap happens, so it follows later inserts
                        // and removals. It is RecyclerView.NO_POSITION (-1) for a row that has
                        // just been removed. The listener gets only the index, so it looks up the
                        // MoreOperate itself, e.g. data.get(position).getId().
                        listener.doClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
