/*
 * Feeds a ViewPager with pages that each show one full-page image, loaded through Glide from
 * either drawable resource ids or URLs. The constructor sizes the views array, and that array's
 * length is the page count. instantiateItem creates each page's ImageView and stores it in the
 * array. destroyItem removes that same stored view from the container.
 */
package com.velveto.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.velveto.R;
import com.bumptech.glide.Glide;

public class WelcomePageAdapter extends PagerAdapter {

    private int[] source;
    private String[] url;

    private Context context;
    private ImageView[] views;

    public WelcomePageAdapter(int[] source, String[] url, Context context) {
        this.source = source;
        this.context = context;
        this.url = url;

        if (source != null) {
            views = new ImageView[source.length];
        }
        // When both arrays are given, url wins. The page count follows url's length, and
        // instantiateItem loads only url.
        if (url != null) {
            views = new ImageView[url.length];
        }
    }

    @Override
    public int getCount() {
        // views stays null only when both arrays are null, which yields zero pages.
        return views == null ? 0 : views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Uses the view cached by instantiateItem at this position rather than the object
        // argument.
        container.removeView(views[position]);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView view = new ImageView(context);

        // FIT_XY stretches the image to fill the page without keeping its aspect ratio.
        view.setScaleType(ImageView.ScaleType.FIT_XY);

        if (source != null && url == null) {
            Glide.with(context).load(source[position]).into(view);
        }
        if (url != null) {
            Glide.with(context)
                    .load(url[position])
                    .placeholder(R.drawable.dl)
                    .error(R.drawable.dl)
                    .into(view);
        }
        // Cached so destroyItem can remove exactly this view later.
        views[position] = view;
        container.addView(view);
        return view;
    }
}
