/*
 * Stacks a full-size ViewPager and a bottom-centred row of page dots inside one FrameLayout.
 * setMenuList takes a list of pages, each a list of Catalog entries, and builds a pager adapter
 * whose pages are four-column grids of icon and title cells; it also rebuilds the dots. The view
 * listens to its own pager, so onPageSelected moves the blue dot from selectedPage to the new
 * page. A tap on a cell reaches OnItemClickListener as a page index and a cell index. init runs in
 * the constructor, so pager and container exist before setMenuList is called.
 */
package com.velveto.ui.view;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.adapter.CommonAdapter;
import com.velveto.pojo.Catalog;
import com.velveto.utils.ABTextUtil;
import com.velveto.utils.ImageUtils;
import com.velveto.utils.ViewHolder;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class MenuViewPagerContainer extends FrameLayout implements ViewPager.OnPageChangeListener {

    private List<List<Catalog>> menuList = new ArrayList<>();
    private Context context;

    LinearLayout container;
    ViewPager pager;
    /**
     * Index of the page whose dot is blue; onPageSelected reads it to find the dot to turn gray.
     */
    int selectedPage;
    private OnItemClickListener listener;

    public MenuViewPagerContainer(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }


    /**
     * Replaces the pages wholesale and rebuilds both the adapter and the dots from the new list.
     */
    public void setMenuList(List<List<Catalog>> menuList) {
        this.menuList = menuList;
        initComponent();
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    private void init() {
        // The pager is added first and the dot row second, so the dots draw on top of the pager's
        // bottom edge.
        removeAllViews();

        pager = new ViewPager(context);
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        pager.setLayoutParams(layoutParams);
        addView(pager);

        container = new LinearLayout(context);
        container.setOrientation(LinearLayout.HORIZONTAL);
        // The width follows the number of dots, and the height is fixed at 20dp.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, ABTextUtil.dip2px(context, 20));
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        container.setLayoutParams(params);
        container.setGravity(Gravity.CENTER);
        addView(container);

    }

    private void initComponent() {
        pager.addOnPageChangeListener(this);
        MenuAdapter adapter = new MenuAdapter(context);
        pager.setAdapter(adapter);
        // A new adapter starts the pager at page 0.
        selectedPage = 0;

        container.removeAllViews();
        // With zero or one page, no dots are built and the row is hidden, because there is nothing
        // to switch between.
        if (menuList.size() <= 1) {
            container.setVisibility(GONE);
        } else {
            for (int i = 0; i < menuList.size(); i++) {
                View v = new View(context);
                // Each dot is a 5dp square with a 5dp left gap; for example, three pages give a
                // row about 30dp wide.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ABTextUtil.dip2px(context, 5), ABTextUtil.dip2px(context, 5));
                params.setMargins(ABTextUtil.dip2px(context, 5), 0, 0, 0);
                v.setLayoutParams(params);
                // selectedPage is the first page for rebuilt dots.
                if (i == selectedPage) {
                    v.setBackgroundResource(R.drawable.bg_circle_blue);
                } else {
                    v.setBackgroundResource(R.drawable.bg_circle_gray);
                }
                container.addView(v);
            }
            container.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // This relies on one dot per page, which the loop in initComponent builds whenever there
        // are two or more pages.
        View oldDot = container.getChildAt(selectedPage);
        oldDot.setBackgroundResource(R.drawable.bg_circle_gray);

        selectedPage = position;
        View newDot = container.getChildAt(selectedPage);
        newDot.setBackgroundResource(R.drawable.bg_circle_blue);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    /**
     * Builds one grid per page on demand and keeps it in views, indexed by page, so destroyItem
     * can remove the same grid later.
     */
    class MenuAdapter extends PagerAdapter {
        private Context context;
        private GridView[] views;

        public MenuAdapter(Context context) {
            this.context = context;
            // The array is sized from menuList when the adapter is built, so each setMenuList call
            // needs a new adapter.
            views = new GridView[menuList.size()];
        }

        @Override
        public int getCount() {
            return menuList.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the grid itself as the page key, so a plain identity check
            // matches a page to its view.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(views[position]);
        }

        @Override
        public Object instantiateItem(final ViewGroup container, final int position) {
            NoScrollGridView gridView = new NoScrollGridView(context);
            gridView.setNumColumns(4);
            gridView.setHorizontalSpacing(ABTextUtil.dip2px(context, 5));
            gridView.setVerticalSpacing(ABTextUtil.dip2px(context, 10));
            gridView.setSelector(R.color.transparent);
            int padding = ABTextUtil.dip2px(context, 10);
            gridView.setPadding(0, padding, 0, padding);

            MenuGridAdapter adapter = new MenuGridAdapter();
            // Each page's grid gets its own adapter over only that page's sublist, so cell
            // positions restart at 0 on every page.
            adapter.initAdapter(context, R.layout.adapter_menu_item, menuList.get(position));
            gridView.setAdapter(adapter);

            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int child, long id) {
                    if (listener != null) {
                        // The captured position is the page and child is the cell within it; a tap
                        // on the second cell of the third page calls doItemClick(2, 1).
                        listener.doItemClick(position, child);
                    }
                }
            });

            views[position] = gridView;
            container.addView(gridView);

            return gridView;
        }
    }

    class MenuGridAdapter extends CommonAdapter<Catalog> {

        @Override
        protected void fillData(ViewHolder holder, int position) {
            // dataList holds the page sublist given to initAdapter; position indexes into it.
            Catalog menu = dataList.get(position);
            CircleImageView img = holder.getView(R.id.circle_img);
            TextView desc = holder.getView(R.id.desc);

            ImageUtils.showCircleImage(context, img, menu.getIcon());
            desc.setText(menu.getTitle());
        }
    }

    /**
     * index is the page number and position is the cell within that page's grid, both counted from
     * 0.
     */
    public interface OnItemClickListener {
        void doItemClick(int index, int position);
    }
}
