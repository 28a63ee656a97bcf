/*
 * Shows the user's collections in two tabs, each page a collection fragment built with a different
 * type value. tabInject loads the tab titles after injection and before the views exist. initPage
 * then builds one fragment per title and hands both lists to the inner adapter, which reads them
 * by position. The page count comes from tabs while the pages come from tabFragments, so the two
 * lists must stay the same length.
 */
package com.velveto.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;

import com.velveto.R;
import com.velveto.ui.fragment.MyCollectionFragment_;
import com.velveto.ui.view.TitleActionBar;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

/**
 * Description: 我收藏的
 */
@EActivity(R.layout.activity_my_collection)
public class MyCollectionActivity extends BaseActivity {


    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    TabLayout tab;
    @ViewById
    ViewPager viewPager;

    List<String> tabs = new ArrayList<>();
    private List<Fragment> tabFragments = new ArrayList<>();

    MyFragmentPagerAdapter adapter;

    @AfterInject
    void tabInject() {
        // Clearing first keeps exactly two titles if injection runs again.
        tabs.clear();
        tabs.add(getResources().getString(R.string.micro_course));
        tabs.add(getResources().getString(R.string.index_tab_three));
    }

    @AfterViews
    void initPage() {
        if (!isInit) {
            isInit = true;
            // With two pages, a limit of 1 keeps the neighbouring page alive, so both fragments
            // stay loaded while switching.
            viewPager.setOffscreenPageLimit(1);
            tab.setTabMode(TabLayout.MODE_FIXED);
            tab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.app_color));

            ViewCompat.setElevation(tab, 10);

            // setupWithViewPager takes the tab labels from the adapter's getPageTitle once the
            // adapter is set below.
            tab.setupWithViewPager(viewPager);
            // Index 0 (the micro_course title) gets type 1 and index 1 gets type 0. An index above
            // 1 adds no fragment, so a third title without a case here leaves getItem(2) with no
            // entry to return.
            for (int i = 0; i < tabs.size(); i++) {
                switch (i) {
                    case 0:
                        tabFragments.add(MyCollectionFragment_.builder().type(1).build());
                        break;
                    case 1:
                        tabFragments.add(MyCollectionFragment_.builder().type(0).build());
                        break;
                }
            }

            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

            titleActionBar.setListener(new TitleActionBar.OnClickListener() {
                @Override
                public void onBackClick() {
                    finish();
                }

                @Override
                public void onRightClick() {

                }
            });
        }
    }

    class MyFragmentPagerAdapter extends FragmentPagerAdapter {
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Returns the prebuilt fragment rather than creating one, so each position always maps
            // to the same instance from tabFragments.
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }
}
