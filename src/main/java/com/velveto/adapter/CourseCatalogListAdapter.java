/*
 * Shows a course package's chapters as RecyclerView rows: a Glide-loaded image, the title, the
 * summary, and a free mark whose visibility depends on the chapter's free value. A row tap reaches
 * the optional OnItemClickListener as the row's current adapter position. The Catalog list is held
 * by reference and read on every bind.
 */
package com.velveto.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.velveto.R;
import com.velveto.pojo.Catalog;

import java.util.List;

/**
 * Chapters of a course package: image, title, summary and a mark on the free ones.
 */
public class CourseCatalogListAdapter extends RecyclerView.Adapter<CourseCatalogListAdapter.Holder> {

    private List<Catalog> data;
    private Context context;
    /**
     * Null until setOnItemClickListener is called. Taps are dropped while it is null.
     */
    private OnItemClickListener listener;

    public CourseCatalogListAdapter(List<Catalog> data, Context context) {
        this.data = data;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(context).inflate(R.layout.adapter_course_catalog_item, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        Catalog catalog = data.get(position);
        // image_list is passed as the image source. The dl drawable is shown while loading and
        // also when the load fails, so a row never keeps a stale image from its recycled use.
        Glide.with(context).load(catalog.getImage_list()).placeholder(R.drawable.dl).error(R.drawable.dl).into(holder.image);
        holder.title.setText(catalog.getTitle());
        holder.summary.setText(catalog.getSummary());
        // Only the value 1 shows the mark. Any other value, such as 0 or 2, hides it with GONE, so
        // it takes no space in the row.
        holder.free.setVisibility(catalog.getFree() == 1 ? View.VISIBLE : View.GONE);
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    class Holder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView title;
        TextView summary;
        TextView free;

        Holder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            summary = itemView.findViewById(R.id.summary);
            free = itemView.findViewById(R.id.free);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        // The index is read when the tap happens, so it matches data after list
                        // changes. It is -1 (NO_POSITION) for a row that is being removed.
                        listener.doClick(getAdapterPosition());
                    }
                }
            });
        }
    }
}
