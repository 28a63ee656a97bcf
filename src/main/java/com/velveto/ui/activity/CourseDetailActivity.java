/*
 * Shows a course's banner and two tabs, a catalog and an introduction, for the course whose id
 * arrives as an intent extra. Tab titles are loaded after injection. After the views exist, the
 * tab strip, pager and presenter are set up once and the detail is requested. The result arrives
 * in changeUI, which builds one fragment per title and only then attaches the pager adapter. The
 * adapter reads tabFragments and tabs by position, so both lists must keep the same order.
 */
package com.velveto.ui.activity;

import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.CourseDetail;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.ui.fragment.CourseCatalogFragment_;
import com.velveto.ui.fragment.CourseIntroduceFragment_;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

/**
 * 公开课详情
 */
@EActivity(R.layout.activity_course_detail)
public class CourseDetailActivity extends BaseActivity implements IView<CourseDetail> {

    /**
     * Course id, passed to the presenter request and to both tab fragments.
     */
    @Extra int id;



    @ViewById TabLayout tab;
    @ViewById ViewPager viewPager;
    @ViewById ImageView courseImage;
    @ViewById TextView coursePrice;
    @ViewById TitleActionBar titleActionBar;


    IMicroCoursePresenter presenter;
    MyFragmentPagerAdapter adapter;
    private List<Fragment> tabFragments = new ArrayList<>();
    List<String> tabs = new ArrayList<>();

    /**
     * Runs before the views are bound, so the titles exist before initPage links the tab strip;
     * their order sets the page order that changeUI's switch follows.
     */
    @AfterInject
    void tabInject(){
        tabs.clear();
        tabs.add(getResources().getString(R.string.course_catalog));
        tabs.add(getResources().getString(R.string.course_introduction));
    }

    @AfterViews
    void init(){
        if (!isInit){
            isInit = true;
            initPage();
        }
    }



    private void setEvent(){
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

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {
        // The message is always shown; code -1 also closes the screen.
        showToastSafe(msg);
        if (code==-1){
            finish();
        }
    }

    @Override
    public void changeUI(CourseDetail courseDetail,int which) {
        if (courseDetail!=null){
            courseDetail.getSummary();
            Glide.with(this).load(courseDetail.getBanner()).placeholder(R.drawable.dl).error(R.drawable.dl).into(courseImage);
            coursePrice.setText("");

            // Index 0 gets the catalog fragment, which also receives the course title, and index 1
            // gets the introduction; a title list longer than two would get no fragment for the
            // extra index.
            for (int i = 0; i < tabs.size(); i++) {
                switch (i){
                    case 0:
                        tabFragments.add(CourseCatalogFragment_.builder().id(id).courseName(courseDetail.getTitle()).build());
                        break;
                    case 1:
                        tabFragments.add(CourseIntroduceFragment_.builder().id(id).build());
                        break;
                }
            }

            // The adapter is created only after the fragments exist, since getItem indexes
            // tabFragments directly.
            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);

        }
    }

    private void initPage(){
        setEvent();
        // With two pages, a limit of one keeps both fragments alive while switching tabs.
        viewPager.setOffscreenPageLimit(1);
        tab.setTabMode(TabLayout.MODE_FIXED);
        tab.setSelectedTabIndicatorColor(ContextCompat.getColor(this,R.color.app_color));
        ViewCompat.setElevation(tab, 10);
        tab.setupWithViewPager(viewPager);

        presenter = new MicroCoursePresenterImpl(this);
        presenter.getCourseDetail(id,ConstantValues.Request.GET_COURSE_DETAIL);
    }


    /**
     * getCount uses tabs rather than tabFragments, so tabFragments needs an entry for every title
     * before the adapter is set.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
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
