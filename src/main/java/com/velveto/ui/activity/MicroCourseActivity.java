/*
 * Displays one course item as a video player above a three-tab pager, with a title-bar menu that
 * toggles the item's collection state or opens its parent course. After the views are bound,
 * initPage wires the listeners and asks the presenter for the item detail. The presenter answers
 * through changeUI, which builds the tab fragments, installs the pager adapter, and sets up the
 * video, starting it when allowed. isCollect and courseId come from that detail and are read later
 * by the menu. Lifecycle, orientation, back-press and incoming-call callbacks pause, release or
 * enlarge the shared video player.
 */
package com.velveto.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.event.ItemPositionEvent;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.CourseItemDetail;
import com.velveto.pojo.CourseItemHead;
import com.velveto.pojo.MoreOperate;
import com.velveto.pojo.Property;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.IMyCollectionPresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.presenter.MyCollectionPresenterImpl;
import com.velveto.ui.fragment.PropertyFragment_;
import com.velveto.ui.fragment.StepFragment_;
import com.velveto.ui.view.CollectionPopupWindow;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ABTextUtil;
import com.velveto.utils.CommonUtil;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.xiao.nicevideoplayer.NiceVideoPlayer;
import com.xiao.nicevideoplayer.NiceVideoPlayerManager;
import com.xiao.nicevideoplayer.TxVideoPlayerController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EActivity(R.layout.activity_micro_course)
public class MicroCourseActivity extends BaseActivity implements IView,ViewPager.OnPageChangeListener{
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    NiceVideoPlayer player;
    @ViewById
    TabLayout tab;
    @ViewById
    ViewPager viewPager;
    @Pref
    UserPref_ userPref;

    @Extra
    int id;
    @Extra
    int comeFrom;
    /**
     * Created in initPage and used again by onEvent, so events must not arrive before the views
     * are bound.
     */
    IMicroCoursePresenter presenter;
    MyFragmentPagerAdapter adapter;
    /**
     * 是否收藏
     */
    int isCollect = -1;
    /**
     * 课程id
     */
    int courseId;
    /**
     * Rebuilt on every menu tap and kept here so onDestroy and a landscape rotation can dismiss
     * it.
     */
    CollectionPopupWindow popupWindow;
    /**
     * Tab titles are filled before the views exist. Their count sets both the adapter's page count
     * and how many fragments changeUI builds, so this list and tabFragments must keep the same
     * length and order.
     */
    List<String> tabs = new ArrayList<>();
    /**
     * Filled only in changeUI, one entry per tab title at the same index. The adapter reads from
     * this list by position.
     */
    private List<Fragment> tabFragments = new ArrayList<>();


    /**
     * Runs after injection and before the views are bound, so the titles are ready before any
     * adapter is created. Clearing first keeps exactly three titles if this runs again.
     */
    @AfterInject
    void tabInject(){
        tabs.clear();
        tabs.add(getResources().getString(R.string.real_operate_step));
        tabs.add(getResources().getString(R.string.real_operate_property));
        tabs.add(getResources().getString(R.string.skill_checkout));
    }

    @AfterViews
    void initPage() {
        // The isInit flag stops the listeners, the call-state registration and the detail request
        // from being set up twice if this callback runs again.
        if (!isInit) {
            isInit = true;
            setEvent();
            /**
             * 需要三个fragment来预加载
             */
            viewPager.setOffscreenPageLimit(2);
            tab.setTabMode(TabLayout.MODE_FIXED);
            tab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.app_color));
            //设置TabLayout的elevation
            ViewCompat.setElevation(tab, 10);
            // The tab strip stays empty until changeUI sets the adapter, because the titles come
            // from the adapter's getPageTitle.
            tab.setupWithViewPager(viewPager);
            presenter = new MicroCoursePresenterImpl(this);
            // The reply is handled in the GET_COURSE_ITEM_DETAIL branch of changeUI, where the
            // pages and the video are built.
            presenter.getCourseItemDetail(id, ConstantValues.Request.GET_COURSE_ITEM_DETAIL);
        }
    }

    private void setEvent() {
        titleActionBar.setListener(new TitleActionBar.OnClickListener() {
            @Override
            public void onBackClick() {
                finish();
            }

            @Override
            public void onRightClick() {
                // A new popup is built on every tap from the current isCollect and comeFrom
                // values, so its entries always match the latest collection state.
                popupWindow = new CollectionPopupWindow(MicroCourseActivity.this);
                List<MoreOperate> operates = new ArrayList<>();
                // isCollect starts at -1 and matches neither branch, so no collection entry is
                // offered until the detail has set it to 0 or 1.
                if (isCollect == 0) {
                    operates.add(new MoreOperate(1, R.drawable.collect, "添加收藏"));
                } else if (isCollect == 1) {
                    operates.add(new MoreOperate(1, R.drawable.collect, "取消收藏"));
                }
                if (comeFrom != 0) {
                    operates.add(new MoreOperate(2, R.drawable.course_catalog, "课程目录"));
                }
                popupWindow.setOperates(operates);
                popupWindow.setOnClickListener(new CollectionPopupWindow.OnClickListener() {
                    @Override
                    public void onClick(int operateId) {
                        // Operation ids 1 and 2 are the ones given to the MoreOperate entries
                        // above.
                        switch (operateId){
                            case 1:
                                IMyCollectionPresenter presenter = new MyCollectionPresenterImpl(MicroCourseActivity.this);
                                // The state is not changed here. The presenter's reply reaches
                                // changeUI, where ADD_COLLECTION sets isCollect to 1 and
                                // DELETE_COLLECTION sets it to 0.
                                if (isCollect == 0) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    map.put("type", "course");
                                    presenter.addCollection(map, ConstantValues.Request.ADD_COLLECTION);
                                } else if (isCollect == 1) {
                                    Map<String, Object> map = new HashMap<String, Object>();
                                    map.put("id", id);
                                    map.put("type", "course");
                                    presenter.deleteCollection(map, ConstantValues.Request.DELETE_COLLECTION);
                                }
                                break;
                            case 2:
                                // courseId stays 0 until the detail arrives, so this tap does
                                // nothing before then. Otherwise the course screen opens and this
                                // one finishes.
                                if (courseId != 0) {
                                    CourseDetailActivity_.intent(MicroCourseActivity.this)
                                            .id(courseId)
                                            .start();
                                    finish();
                                }
                                break;
                        }
                    }
                });
                // The popup was just created, so it is normally not showing and this branch shows
                // it. The x offset is the screen width minus dip2px of 140, which puts the popup
                // near the right edge.
                if (!popupWindow.isShowing()) {
                    popupWindow.showAsDropDown(titleActionBar, getResources().getDisplayMetrics().widthPixels - ABTextUtil.dip2px(MicroCourseActivity.this, 140), 0);
                } else {
                    popupWindow.dismiss();
                }
            }
        });
        viewPager.addOnPageChangeListener(this);
        // Call-state listening lets a ringing phone release the video. onDestroy unregisters the
        // same listener with LISTEN_NONE.
        TelephonyManager tpm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        phoneStateListener = new MyPhoneStateListener();
        tpm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // The third tab holds only an empty Fragment, so selecting it opens the skill-check screen
        // for this item instead. onEvent moves the pager back to tab 0 when an ItemPositionEvent
        // arrives.
        if (position == 2){
            SkillCheckoutActivity_.intent(this).type(0).id(id).start();
        }
    }
    @Override
    public void onPageScrollStateChanged(int state) {

    }
    MyPhoneStateListener phoneStateListener;
    /**
     * Only the ringing state is acted on: the shared manager releases its current player so the
     * video stops for the call. Every state is still passed on to the base implementation.
     */
    class MyPhoneStateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
                    break;
            }
            super.onCallStateChanged(state, incomingNumber);
        }
    }

    /**
     * Each field is null-checked because the popup exists only after a menu tap and the listener
     * only after setEvent has run.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        if (player != null) {
            player.release();
        }
        if (phoneStateListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unlike onDestroy, there is no null check here, so this relies on the views having been
        // bound.
        player.pause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Releases whatever player the shared manager tracks once the screen is no longer visible.
        NiceVideoPlayerManager.instance().releaseNiceVideoPlayer();
    }

    @Override
    public void onBackPressed() {
        // The player manager gets the back press first. The activity handles back only when the
        // manager returns false.
        if (NiceVideoPlayerManager.instance().onBackPressd()) return;
        super.onBackPressed();
    }

    /**
     * 监听横竖屏变化
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Turning to landscape moves a normal or tiny-window player to full screen and closes the
        // menu popup. A change to portrait does nothing here.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (player.isNormal() || player.isTinyWindow()) {
                player.enterFullScreen();
            }
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        }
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
        showToastSafe(msg);
        // The message is shown for every failure. A code of -2 also closes the screen.
        if (code == -2) {
            finishSelf();
        }
    }

    @Override
    public void changeUI(Object o, int which) {
        switch (which) {
            case ConstantValues.Request.GET_COURSE_ITEM_DETAIL:
                // The instanceof test already rejects null.
                if (o != null && o instanceof CourseItemDetail) {
                    CourseItemDetail courseItemDetail = (CourseItemDetail) o;
                    CourseItemHead head = courseItemDetail.getItem();
                    head.getStep();
                    // The collection flag and the parent course id from the item head drive the
                    // title-bar menu.
                    isCollect = head.getIs_collection();
                    courseId = head.getCourse_id();
                    ArrayList<Property> properties = (ArrayList<Property>) courseItemDetail.getProps();
                    // Builds fragments by index: index 0 is the step list for this item id, index
                    // 1 is the property list from the detail's props, and index 2 is a plain
                    // placeholder whose selection opens another screen in onPageSelected.
                    for (int i = 0;i < tabs.size();i ++){
                        switch (i){
                            case 0:
                                tabFragments.add(StepFragment_
                                        .builder()
                                        .id(String.valueOf(id))
                                        .build());
                                break;
                            case 1:
                                tabFragments.add(PropertyFragment_
                                        .builder()
                                        .properties(properties)
                                        .build());
                                break;
                            case 2:
                                tabFragments.add(new Fragment());
                                break;
                        }
                    }
                    // The adapter is set only after tabFragments is filled, because getItem
                    // indexes that list up to tabs.size().
                    adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
                    viewPager.setAdapter(adapter);

                    player.setPlayerType(222);
                    player.setUp(head.getVideo_id(), null);
                    // Passing false makes playback begin from the start rather than from a saved
                    // position.
                    player.continueFromLastPosition(false);
                    TxVideoPlayerController controller = new TxVideoPlayerController(this);
                    controller.setTitle(head.getVideo_name());
                    controller.setImage(R.drawable.ic_launcher);
                    player.setController(controller);
                    // This is the same as "preference set, or Wi-Fi connected". For example, with
                    // the preference off and only mobile data, the player is prepared but waits
                    // for the user to start it.
                    if (userPref.playInMoveNet().get() || (!userPref.playInMoveNet().get() && CommonUtil.isWifiConnected(this))) {
                        player.start();
                    }
                    titleActionBar.setBarTitle(head.getTitle());
                }
                break;
            // Collection replies only show a toast and update isCollect; the next menu tap builds
            // its entries from the new value.
            case ConstantValues.Request.ADD_COLLECTION:
                showToastSafe(getResources().getString(R.string.collection_success));
                isCollect = 1;
                break;
            case ConstantValues.Request.DELETE_COLLECTION:
                showToastSafe(getResources().getString(R.string.cancel_collection));
                isCollect = 0;
                break;
        }
    }

    @Override
    public void onEvent(Object event) {
        super.onEvent(event);
        if (event != null) {
            if (event instanceof LoginStateChangeEvent) {
                LoginStateChangeEvent loginStateChangeEvent = (LoginStateChangeEvent) event;
                // A login state of 1 re-requests the detail, which runs the detail branch of
                // changeUI again.
                if (loginStateChangeEvent.state == 1) {
                    presenter.getCourseItemDetail(id, ConstantValues.Request.GET_COURSE_ITEM_DETAIL);
                }
            } else if (event instanceof ItemPositionEvent) {
                viewPager.setCurrentItem(0);
            }
        }
    }
    Dialog dialog;
    /**
     * Builds the network-tip dialog once and reuses it afterwards. Because it cannot be cancelled,
     * only its two buttons close it, and confirm also starts the player.
     */
    private void showDialog() {
        if (dialog != null) {
            dialog.show();
        } else {
            View contentView = LayoutInflater.from(this).inflate(R.layout.dialog_net_tip, null);
            TextView cancel = contentView.findViewById(R.id.cancel);
            TextView confirm = contentView.findViewById(R.id.confirm);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    player.start();
                }
            });
            dialog = new Dialog(this, R.style.dialogStyle);
            dialog.setCancelable(false);
            dialog.setContentView(contentView);
            dialog.show();
        }
    }
    /**
     * Serves the fragments already built in changeUI. getCount uses tabs.size(), so it relies on
     * tabFragments holding at least that many entries.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter{
        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int i) {
            return tabFragments.get(i);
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
