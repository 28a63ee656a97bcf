/*
 * Shows a home page built from one combined response (catalog menu, banner slides, an ad image and
 * the first page of free courses) fetched through the presenter, and loads more free courses page
 * by page on pull-up. The presenter reports back through the IView callbacks. changeUI inflates
 * the content stub on first use and handles the result according to the request code sent with the
 * request. showNetErrorUI swaps in a retry stub instead. The page counter and needLoad flag are
 * read by the pull handlers and updated by changeUI. The list fields back the adapter, the menu
 * and the click handlers, which index into them by position.
 */
package com.velveto.ui.fragment;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.adapter.FreeCourseListAdapter;
import com.velveto.pojo.Catalog;
import com.velveto.pojo.FreeCourse;
import com.velveto.pojo.ZipModel;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.CourseDetailActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MicroCourseActivity_;
import com.velveto.ui.view.MenuViewPagerContainer;
import com.velveto.ui.view.NoScrollListView;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.GliderImageLoader;
import com.velveto.utils.LogUtils;
import com.velveto.view.IView;
import com.bumptech.glide.Glide;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;
import com.youth.banner.Banner;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

/**
 * Serves as its own listener for every widget wired in setEvent, for the pull-to-refresh container
 * and for the presenter callbacks, so each handler works directly on the shared fields below.
 */
@EFragment(R.layout.fragment_home)
public class HomeFragment extends BaseFragment implements OnBannerListener, AdapterView.OnItemClickListener, IView, View.OnClickListener, MenuViewPagerContainer.OnItemClickListener, PullToRefreshBase.OnRefreshListener2 {

    @ViewById
    TitleActionBar titleActionBar;

    @ViewById
    ViewStub homeView, noNet;

    /**
     * These views live inside the homeView stub and stay null until initPage inflates it. Code
     * that can run before the first changeUI must null-check them, as onResume, onPause and
     * stopProcess do.
     */
    Banner banner;
    MenuViewPagerContainer menu;
    ImageView advise;
    PullToRefreshScrollView viewContainer;
    NoScrollListView microClass;
    FreeCourseListAdapter mAdapter;
    /**
     * Filled in the same order as pages, so slide i in the banner shows the image of pages[i] and
     * a banner click position indexes pages directly.
     */
    List<String> imageUrls = new ArrayList<>();
    List<Catalog> catalogs = new ArrayList<>();
    List<FreeCourse> datas = new ArrayList<>();
    List<com.velveto.pojo.Banner> pages = new ArrayList<>();
    /**
     * Catalogs split into pages of eight by recreateData; doItemClick indexes it by menu page and
     * slot.
     */
    List<List<Catalog>> menuList = new ArrayList<>();

    IMicroCoursePresenter presenter;

    /**
     * page is the last free-course page already shown, and limit is both the page size requested
     * and the size below which paging stops.
     */
    int page = 1, limit = 10;

    /**
     * needLoad records whether the last response filled a whole page, which decides if a pull-up
     * sends another request.
     */
    boolean isLoadFinish = false,
            needLoad = true;


    @Pref
    UserPref_ pref;

    /**
     * init can run each time the view is built; the inherited isInit flag limits listener setup,
     * presenter creation and the first load to once.
     */
    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;

            titleActionBar.setListener(new TitleActionBar.OnClickListener() {
                @Override
                public void onBackClick() {
                }

                @Override
                public void onRightClick() {
                    // A non-empty stored token counts as logged in, otherwise the login screen
                    // opens. A logged-in user needs camera permission before the bind screen
                    // opens; without it, requestPer asks, and the listener callback continues from
                    // there.
                    if (!TextUtils.isEmpty(pref.token().get())) {
                        if(checkPermission()){
                            BindMechanismActivity_.intent(context).start();
                        }else {
                            requestPer();
                        }
                    } else {
                        LoginActivity_.intent(context).start();
                    }
                }
            });

            presenter = new MicroCoursePresenterImpl(this);

            // The last argument must match the changeUI case that handles a ZipModel.
            presenter.loadZip(page, limit, ConstantValues.Request.LOAD_ZIP);
        }
    }

    /**
     * A ViewStub has a parent only until it is inflated, so the retry layout is inflated and its
     * click wired once; later calls only change visibility. After inflation, setVisibility on the
     * stub applies to the inflated view, while GONE on a stub that was never inflated leaves it
     * uninflated.
     */
    private void initNetError() {
        if (noNet.getParent() != null) {
            View view = noNet.inflate();
            LinearLayout container = view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }
        noNet.setVisibility(View.VISIBLE);
        homeView.setVisibility(View.GONE);
    }

    /**
     * Inflates the content stub only on the first successful response, then creates the list
     * adapter and wires the listeners once. Every call still hides the retry view, so a successful
     * reload after a network error brings the content back.
     */
    private void initPage() {
        if (homeView.getParent() != null) {
            View view = homeView.inflate();
            banner = view.findViewById(R.id.banner);
            menu = view.findViewById(R.id.menu);
            advise = view.findViewById(R.id.advise);
            viewContainer = view.findViewById(R.id.view_container);
            // BOTH turns on pull-down, which reloads everything from page 1, and pull-up, which
            // fetches the next page.
            viewContainer.setMode(PullToRefreshBase.Mode.BOTH);
            viewContainer.setShowViewWhileRefreshing(false);
            microClass = view.findViewById(R.id.micro_class);
            mAdapter = new FreeCourseListAdapter();
            // The adapter works over the datas field itself, so changeUI only has to edit datas
            // and call notifyDataSetChanged.
            mAdapter.initAdapter(getContext(), R.layout.adapter_free_course_item, datas);
            microClass.setAdapter(mAdapter);
            setEvent();
        }
        noNet.setVisibility(View.GONE);
        homeView.setVisibility(View.VISIBLE);
    }

    private void setEvent() {
        microClass.setOnItemClickListener(this);
        menu.setOnItemClickListener(this);
        banner.setOnBannerListener(this);
        viewContainer.setOnRefreshListener(this);
        advise.setOnClickListener(this);
    }

    /**
     * The banner exists only after the first content load; autoplay runs while the fragment is
     * resumed and is stopped in onPause.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (banner != null) {
            banner.startAutoPlay();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (banner != null) {
            banner.stopAutoPlay();
        }
    }

    /**
     * position indexes pages because the slides were built from pages in order. A link category
     * opens the value as a URI with ACTION_VIEW. Course and item categories parse the value as an
     * integer id; a value that is not an integer is logged and the id stays 0. The none category
     * and any other value do nothing.
     */
    @Override
    public void OnBannerClick(int position) {
        com.velveto.pojo.Banner banner = pages.get(position);
        switch (banner.getCategory()) {
            case "link":
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(banner.getValue()));
                startActivity(intent);
                break;
            case "course":
                int courseId = 0;
                try {
                    courseId = Integer.parseInt(banner.getValue());
                } catch (NumberFormatException e) {
                    LogUtils.e(e.getMessage());
                }
                CourseDetailActivity_.intent(this).id(courseId).start();
                break;
            case "item":
                int itemId = 0;
                try {
                    itemId = Integer.parseInt(banner.getValue());
                } catch (NumberFormatException e) {
                    LogUtils.e(e.getMessage());
                }
                MicroCourseActivity_.intent(this).id(itemId).start();
                break;
            case "none":
                break;
        }
    }

    /**
     * The list rows map one to one onto datas, so position picks the course whose id is passed on.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MicroCourseActivity_.intent(this).id(datas.get(position).getId()).comeFrom(1).start();
    }



    /**
     * Groups catalogs into pages of eight. For example, with 10 catalogs, i=7 closes [0..7]
     * because (7+1)%8==0, and i=9 closes [8,9] because it is the last index and 10%8 is not 0.
     * With 16 catalogs the last check is skipped, so the final page is not added twice. An empty
     * catalog list gives an empty result. The field is reused so that doItemClick sees the same
     * pages.
     */
    private List<List<Catalog>> recreateData() {
        menuList.clear();
        List<Catalog> menuPage = null;
        for (int i = 0; i < catalogs.size(); i++) {
            if (i % 8 == 0) {
                menuPage = new ArrayList<>();
            }
            menuPage.add(catalogs.get(i));
            if ((i + 1) % 8 == 0) {
                menuList.add(menuPage);
            }
            if (i == catalogs.size() - 1 && ((i + 1) % 8) != 0) {
                menuList.add(menuPage);
            }
        }
        return menuList;
    }

    @Override
    public void showProcess() {
        startDialog();
    }

    /**
     * The request can finish before the content stub is inflated, so viewContainer may still be
     * null. onRefreshComplete ends the pull indicator whichever direction started it.
     */
    @Override
    public void stopProcess() {
        if(viewContainer != null){
            viewContainer.onRefreshComplete();
        }
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {
        showToastSafe(msg);
    }

    @Override
    public void showNetErrorUI() {
        initNetError();
    }

    /**
     * initPage runs first so that the views and adapter exist before either case touches them. Any
     * successful response also hides the retry view.
     */
    @Override
    public void changeUI(Object o, int which) {
        initPage();
        isLoadFinish = true;
        switch (which) {
            case ConstantValues.Request.GET_FREE_ITEMS:
                // A null or non-list result ends paging, so the next pull-up just shows the
                // no-more toast.
                if (o != null && o instanceof List) {
                    List<FreeCourse> list = (List<FreeCourse>) o;
                    // Worked example: after a reload page is 1, pull-up asks for page 2, and its
                    // arrival here sets page to 2.
                    page++;
                    // With limit 10, a page of 7 items sets needLoad to false. A page of exactly
                    // 10 keeps it true, so the next pull-up still sends a request.
                    if (list.size() < limit) {
                        needLoad = false;
                    } else {
                        needLoad = true;
                    }
                    // GET_FREE_ITEMS appends a pull-up page, while LOAD_ZIP replaces the list because
                    // it loads from page 1.
                    datas.addAll(list);
                    mAdapter.notifyDataSetChanged();
                } else {
                    needLoad = false;
                }
                break;
            case ConstantValues.Request.LOAD_ZIP:
                if (o != null && o instanceof ZipModel) {
                    ZipModel zipModel = (ZipModel) o;
                    // The catalogs are replaced wholesale and regrouped into menu pages, which
                    // also rebuilds menuList for doItemClick.
                    catalogs.clear();
                    catalogs.addAll(zipModel.homeBean.getCourse());
                    menu.setMenuList(recreateData());
                    pages.clear();
                    pages.addAll(zipModel.homeBean.getBanner());
                    // Rebuilt from pages in the same order, keeping slide index and pages index
                    // aligned.
                    imageUrls.clear();
                    for (com.velveto.pojo.Banner banner : pages) {
                        imageUrls.add(banner.getImage());
                    }
                    //设置banner样式
                    banner.setBannerStyle(1)
                            //设置图片加载器
                            .setImageLoader(new GliderImageLoader())
                            //设置图片网址或地址的集合
                            .setImages(imageUrls)
                            //设置自动轮播
                            .isAutoPlay(true)
                            //设置轮播时间
                            .setDelayTime(3000)
                            //设置指示器位置（当banner模式中有指示器时）
                            .setIndicatorGravity(6)
                            //banner设置方法全部调用完毕时最后调用
                            .start();

                    // The ad entry is stored as a tag on the image, so onClick can route it the
                    // same way as a banner. Glide shows the default drawable while loading and on
                    // error.
                    advise.setTag(R.id.home_image_id, zipModel.homeBean.getAd());
                    Glide.with(this).load(zipModel.homeBean.getAd().getImage()).placeholder(R.drawable.advise_default).error(R.drawable.advise_default).into(advise);

                    if (zipModel.items.size() < limit) {
                        needLoad = false;
                    } else {
                        needLoad = true;
                    }

                    datas.clear();
                    datas.addAll(zipModel.items);
                    mAdapter.notifyDataSetChanged();
                } else {
                    needLoad = false;
                }
                break;
        }
    }


    /**
     * container is the retry layout inside the noNet stub; advise is the ad image in the content
     * stub.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.container:
                // The reload replaces the list, so it starts again at page 1.
                page = 1;
                presenter.loadZip(page, limit, ConstantValues.Request.LOAD_ZIP);
                break;
            case R.id.advise:
                // The tag is null until a combined response has loaded, so a tap before that does
                // nothing.
                if (v.getTag(R.id.home_image_id) != null) {
                    com.velveto.pojo.Banner banner = (com.velveto.pojo.Banner) v.getTag(R.id.home_image_id);
                    switch (banner.getCategory()) {
                        case "link":
                            Intent intent = new Intent(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(banner.getValue()));
                            startActivity(intent);
                            break;
                        case "course":
                            int courseId = 0;
                            try {
                                courseId = Integer.parseInt(banner.getValue());
                            } catch (NumberFormatException e) {
                                LogUtils.e(e.getMessage());
                            }
                            CourseDetailActivity_.intent(this).id(courseId).start();
                            break;
                        case "item":
                            int itemId = 0;
                            try {
                                itemId = Integer.parseInt(banner.getValue());
                            } catch (NumberFormatException e) {
                                LogUtils.e(e.getMessage());
                            }
                            MicroCourseActivity_.intent(this).id(itemId).start();
                            break;
                        case "none":
                            break;
                    }
                }
                break;

        }
    }

    /**
     * parent is the menu page and child the slot within it. For example, parent 1 and child 1 give
     * catalogs[9] when pages hold eight each.
     */
    @Override
    public void doItemClick(int parent, int child) {
        CourseDetailActivity_.intent(this).id(menuList.get(parent).get(child).getId()).start();
    }

    /**
     * Stamps the pull header with the current date and time, resets page to 1 and reloads the
     * whole combined response, which replaces all lists in changeUI.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String lastUpdated = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_pull_label));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdated);
        page = 1;
        presenter.loadZip(page, limit, ConstantValues.Request.LOAD_ZIP);
    }

    /**
     * When needLoad is false no request is sent, so stopProcess will not run; the refresh is
     * completed here to end the footer indicator.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String lastUpdated = DateUtils.formatDateTime(context, System.currentTimeMillis(), DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdated);
        if (needLoad) {
            // page moves on only when the next page arrives (changeUI case GET_FREE_ITEMS).
            presenter.getFreeItems(page + 1, limit, ConstantValues.Request.GET_FREE_ITEMS);
            isLoadFinish = false;
        } else {
            showToastSafe("没有更多数据");
            refreshView.onRefreshComplete();
        }
    }

    //定义PermissionListener 接收权限处理结果。
    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 权限申请成功回调。
            if (requestCode == 200) {
                Toast.makeText(getActivity(), "获取相机权限", Toast.LENGTH_SHORT).show();
                BindMechanismActivity_.intent(context).start();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            // 权限申请失败回调。
            if (requestCode == 200) {
                Toast.makeText(getActivity(), "禁止相机权限", Toast.LENGTH_SHORT).show();
                BindMechanismActivity_.intent(context).start();
            }
        }
    };

    /**
     * Checks only the camera permission, which decides in onRightClick whether to open the bind
     * screen directly or ask first.
     */
    private boolean checkPermission(){
        return AndPermission.hasPermission(getActivity(), Manifest.permission.CAMERA);
    }

    private void requestPer(){
        AndPermission.with(getActivity())
                .requestCode(200)
                .permission(Manifest.permission.CAMERA)
                .callback(listener)
                .start();
    }
}
