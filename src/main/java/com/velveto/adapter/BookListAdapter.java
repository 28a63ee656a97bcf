/*
 * Binds book entries to rows: the cover is loaded by Glide with the same drawable as placeholder
 * and error image, followed by the title, the issue date and the view count.
 */
package com.velveto.adapter;

import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.BookItem;
import com.velveto.utils.TimeUtils;
import com.velveto.utils.ViewHolder;
import com.bumptech.glide.Glide;

public class BookListAdapter extends CommonAdapter<BookItem> {

    @Override
    protected void fillData(ViewHolder holder, int position) {
        ImageView img = holder.getView(R.id.book_image);
        TextView title = holder.getView(R.id.title);
        TextView date = holder.getView(R.id.date);
        TextView pageView = holder.getView(R.id.page_view);

        BookItem book = dataList.get(position);
        Glide.with(context).load(book.getImage())
                .placeholder(R.drawable.dl).error(R.drawable.dl)
                .into(img);

        title.setText(book.getTitle());

        String dateStr = context.getResources().getString(R.string.issue_date);
        // TimeUtils turns the timeline into a yyyy-MM-dd string, which is then put into the
        // issue_date format resource.
        date.setText(String.format(dateStr, TimeUtils.timestampToString(book.getTimeline(), "yyyy-MM-dd")));

        String pageViewStr = context.getResources().getString(R.string.page_view_count);
        // The view count goes straight into the page_view_count format, so that resource's
        // placeholder must accept the type getViews returns.
        pageView.setText(String.format(pageViewStr, book.getViews()));
    }
}
