/*
 * Shows one paged list of the user's collected items, books or courses depending on the type
 * argument, and opens the matching detail screen when a row is tapped. init builds the adapter
 * over the shared data list and requests page 1; the presenter answers through showProcess,
 * stopProcess, showFailUI and changeUI, and the request code chosen when sending selects the
 * branch in changeUI. Pull-down resets page to 1, while pull-up advances it only while page times
 * limit is below total. Tapping a paid course may open one of three dialogs; the third collects
 * name and ID card, sends them through a user-center presenter, and on EDIT_USER_INFO opens the
 * course saved in selectId.
 */
package com.velveto.ui.fragment;

import android.app.Dialog;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.adapter.BookListAdapter;
import com.velveto.adapter.CatalogListAdapter;
import com.velveto.adapter.CommonAdapter;
import com.velveto.pojo.BookItem;
import com.velveto.pojo.Collect;
import com.velveto.pojo.Course;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IMyCollectionPresenter;
import com.velveto.presenter.MyCollectionPresenterImpl;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MicroCourseActivity_;
import com.velveto.ui.activity.ValuableBookDetailActivity_;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.IDCard;
import com.velveto.view.IView;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.jakewharton.rxbinding.view.RxView;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.FragmentArg;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

/**
 * Lists the user's collected books (type 0) or courses (type 1); type picks the adapter, row
 * layout and the request code GET_COLLECT_BOOK or GET_COLLECT_COURSE that comes back as "which"
 * in changeUI.
 */
@EFragment(R.layout.fragment_my_collection)
public class MyCollectionFragment extends BaseFragment
        implements IView, PullToRefreshBase.OnRefreshListener2, AdapterView.OnItemClickListener {


    /**
     * Created in init as a book adapter for type 0 or a catalog adapter for type 1, and both read
     * the same data list; for any other type it stays null.
     */
    private CommonAdapter adapter;
    private IMyCollectionPresenter presenter;
    /**
     * Copied from each course response; nonzero sends a tapped paid course that is not open to the
     * first dialog, and zero sends it to the second.
     */
    private int bindCompany;
    /**
     * Course id remembered when the name and ID dialog opens, used once EDIT_USER_INFO succeeds to
     * open that same course.
     */
    private int selectId;
    /**
     * Rows shown by the adapter; changeUI refills it from each non-empty response and onItemClick
     * indexes into it.
     */
    private List data = new ArrayList();
    /**
     * 1-based page sent with every request; pull-down sets it back to 1 and pull-up increments it
     * before requesting.
     */
    private int page = 1;
    private int limit = 10;
    /**
     * Item count from the last non-empty response, used by pull-up to stop paging: with limit 10
     * and total 25, pages 1 and 2 may request more, while at page 3 the check 30 >= 25 stops.
     */
    private int total = 0;

    /**
     * Receives the user JSON after the name and ID card are saved through the third dialog.
     */
    @Pref
    UserPref_ pref;
    /**
     * 0 means books and 1 means courses; the adapter, request, empty-state text and tap target are
     * all chosen from it.
     */
    @FragmentArg int type;


    @AfterViews
    void init() {
        // The isInit guard keeps listeners, presenter, adapter and the first request from being
        // set up again while it stays true.
        if (!isInit) {
            isInit = true;
            setEvent();
            // The presenter must exist before the first request below, since the request is sent
            // through it.
            presenter = new MyCollectionPresenterImpl(this);

            if (type == 0) {
                adapter = new BookListAdapter();
                adapter.initAdapter(getActivity(), R.layout.adapter_valuable_book_list_item, data);
                presenter.getCollectBook(page, limit, ConstantValues.Request.GET_COLLECT_BOOK);
            }
            else if (type == 1) {
                adapter = new CatalogListAdapter();
                adapter.initAdapter(getActivity(), R.layout.adapter_catalog_list_item, data);
                presenter.getCollectCourse(page, limit, ConstantValues.Request.GET_COLLECT_COURSE);
            }
            listContainer.setAdapter(adapter);
            // BOTH enables pull-down and pull-up, which arrive in onPullDownToRefresh and
            // onPullUpToRefresh.
            listContainer.setMode(PullToRefreshBase.Mode.BOTH);
        }
    }

    //绑定监听
    @ViewById PullToRefreshListView listContainer;
    /**
     * Inflated on the first empty result by showNoCollectUI and only made visible after that.
     */
    @ViewById ViewStub noDataShow;
    /**
     * Found once in the inflated stub and reused, because a ViewStub can be inflated only once.
     */
    private TextView tip;
    private void setEvent() {
        listContainer.setOnRefreshListener(this);
        listContainer.setOnItemClickListener(this);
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
        // Closes the pull indicator together with the dialog, so a refresh started by pulling ends
        // when its request ends.
        listContainer.onRefreshComplete();
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {
        showToastSafe(msg);
    }

    /**
     * Presenter callback keyed by request code; for both list codes a Collect with an empty list
     * on page 1, or no Collect at all on page 1, shows the empty state, while a non-empty Collect
     * fills the list and updates total.
     */
    @Override
    public void changeUI(Object o, int which) {
        switch (which) {
            case ConstantValues.Request.GET_COLLECT_BOOK: //母婴宝典
                if (o != null && (o instanceof Collect)) {
                    Collect collect = (Collect) o;
                    if (page == 1 && collect.getList().isEmpty()) {
                        //没有收藏图书
                        showNoCollectUI();
                    } else {
                        data.clear();
                        total = collect.getTotal();
                        data.addAll(collect.getList());
                        adapter.notifyDataSetChanged();
                        listContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (page == 1) {
                        //没有收藏图书
                        showNoCollectUI();
                    }
                }
                break;
            case ConstantValues.Request.GET_COLLECT_COURSE: //微课程
                if (o != null && (o instanceof Collect)) {
                    Collect collect = (Collect) o;

                    // Read before the empty check so the binding state is known even when nothing
                    // is collected.
                    bindCompany = collect.getBind_company();

                    if (page == 1 && collect.getList().isEmpty()) {
                        //没有收藏课程
                        showNoCollectUI();
                    } else {
                        data.clear();
                        total = collect.getTotal();
                        data.addAll(collect.getList());
                        adapter.notifyDataSetChanged();
                        listContainer.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (page == 1) {
                        //没有收藏课程
                        showNoCollectUI();
                    }

                }
                break;
            // Reply to the third dialog's submission: the typed values are trimmed into
            // MainApp.userInfo, saved as JSON to preferences, and the course stored in selectId
            // opens.
            case ConstantValues.Request.EDIT_USER_INFO:
                showToastSafe("保存成功");
                case3.dismiss();
                MainApp.userInfo.setIdcard(cardEtv.getText().toString().trim());
                MainApp.userInfo.setName(nameEtv.getText().toString().trim());
                pref.userJson().put(new Gson().toJson(MainApp.userInfo));
                MicroCourseActivity_.intent(this).id(selectId).comeFrom(1).start();
                break;

            default:
                break;
        }
    }


    /**
     * getParent() is non-null only until the stub is inflated, so the stub is inflated on the
     * first call and tip is reused afterwards.
     */
    private void showNoCollectUI() {
        if (noDataShow.getParent() != null) {
            tip = noDataShow.inflate().findViewById(R.id.collect_tip);
        }
        String tipStr = context.getResources().getString(R.string.not_collect_tip);
        // The template takes the section name, a coloured word and a line break, and Html.fromHtml
        // renders the font and br tags.
        tip.setText(Html.fromHtml(String.format(tipStr, type == 0 ? "母婴宝典" : "微课程", "<font color='#1e82d0'>收藏</font>", "<br/>")));
        noDataShow.setVisibility(View.VISIBLE);
        listContainer.setVisibility(View.GONE);
    }

    /**
     * Resets to page 1 and repeats the request for the current type; the loading labels show the
     * current date and time.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String lastUpdated = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_pull_label));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdated);
        page = 1;
        if (type == 0) {
            presenter.getCollectBook(page, limit, ConstantValues.Request.GET_COLLECT_BOOK);
        } else if (type == 1) {
            presenter.getCollectCourse(page, limit, ConstantValues.Request.GET_COLLECT_COURSE);
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
        String lastUpdated = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_from_bottom_pull_label));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdated);
        // No request is sent on this branch, so stopProcess will not run and the indicator is
        // closed here; with limit 10 and total 10, page 1 already gives 10 >= 10.
        if (page * limit >= total) {
            showToastSafe("没有更多数据");
            refreshView.onRefreshComplete();
        } else {
            page++;
            if (type == 0) {
                presenter.getCollectBook(page, limit, ConstantValues.Request.GET_COLLECT_BOOK);
            } else {
                presenter.getCollectCourse(page, limit, ConstantValues.Request.GET_COLLECT_COURSE);
            }
        }
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (type == 0) {
            // position counts the header row that the pull-to-refresh list adds at position 0, so
            // position - 1 indexes data.
            ValuableBookDetailActivity_.intent(this).id(((BookItem)data.get(position - 1)).getId()).start();
        } else if (type == 1){
            Course course = (Course) data.get(position - 1);
            // A free course opens at once; a paid one opens only when getIsOpen() is 1 and the
            // user has both name and ID card, else the third dialog asks for them, and a course
            // that is not open shows the first or second dialog depending on bindCompany.
            if (course.getFree() == 1) {
                MicroCourseActivity_.intent(this).id(course.getId()).comeFrom(1).start();
            } else {
                if (course.getIsOpen() == 1){
                    if (!TextUtils.isEmpty(MainApp.userInfo.getName()) && !TextUtils.isEmpty(MainApp.userInfo.getIdcard())) {
                        MicroCourseActivity_.intent(this).id(course.getId()).comeFrom(1).start();
                    } else {
                        selectId = course.getId();
                        showCaseThree();
                    }
                } else {
                    if (bindCompany != 0) {
                        //显示案例一
                        showCaseOne();
                    } else {
                        //显示案例二
                        showCaseTwo();
                    }
                }
            }
        }
    }

    //显示案例一 的dialog
    private Dialog case1;
    /**
     * Builds the notice dialog on first use and shows the same instance afterwards; since it is
     * not cancelable, only the confirm button closes it.
     */
    private void showCaseOne() {
        if (case1 != null) {
            case1.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_one, null);
            TextView tip = view.findViewById(R.id.tip);
            String tipStr = getResources().getString(R.string.not_open_course_tip2);
            tip.setText(String.format(tipStr, "此"));
            TextView confirm = view.findViewById(R.id.confirm);

            //1/10*9
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9 ;
            // The width is nine tenths of the screen, using whole tenths: 1080 px gives 108 × 9 =
            // 972, and 1085 px also gives 972.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            case1 = new Dialog(getActivity(), R.style.dialogStyle);
            case1.addContentView(view, params);
            case1.setCancelable(false);
            case1.show();

            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    case1.dismiss();
                }
            });
        }

    }

    //显示案例二 的dialog
    private Dialog case2;
    /**
     * Same build-once pattern; cancel only closes, and confirm closes and then leads to binding or
     * login.
     */
    private void showCaseTwo() {
        if (case2 != null) {
            case2.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_two, null);
            TextView cancelTv = view.findViewById(R.id.cancel);
            TextView confirmTv = view.findViewById(R.id.confirm);

            //1/10*9
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9 ;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            case2 = new Dialog(getActivity(), R.style.dialogStyle);
            case2.addContentView(view, params);
            case2.setCancelable(false);
            case2.show();

            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    case2.dismiss();
                }
            });
            confirmTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    case2.dismiss();
                    // A non-empty stored token counts as logged in, so binding opens; otherwise
                    // login opens.
                    if (!TextUtils.isEmpty(pref.token().get())) {
                        BindMechanismActivity_.intent(context).start();
                    } else {
                        LoginActivity_.intent(context).start();
                    }
                }
            });
        }

    }



    //显示案例三 的dialog
    private Dialog case3;
    private EditText nameEtv, cardEtv;
    /**
     * Built once: fields that MainApp.userInfo already fills are locked, and empty ones stay
     * editable; later calls show the same dialog with whatever was typed before.
     */
    private void showCaseThree() {
        if (case3 != null) {
            case3.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_three, null);

            nameEtv = view.findViewById(R.id.name_etv);
            //如果有 就赋值
            if (!TextUtils.isEmpty(MainApp.userInfo.getName())) {
                nameEtv.setText(MainApp.userInfo.getName());
                nameEtv.setEnabled(false);
            } else {
                nameEtv.setText("");
                nameEtv.setEnabled(true);
            }
            cardEtv = view.findViewById(R.id.card_etv);
            if (!TextUtils.isEmpty(MainApp.userInfo.getIdcard())) {
                cardEtv.setText(MainApp.userInfo.getIdcard());
                cardEtv.setEnabled(false);
            } else {
                cardEtv.setText("");
                cardEtv.setEnabled(true);
            }

            final TextView nameMistake = view.findViewById(R.id.name_mistake);
            final TextView cardMistake = view.findViewById(R.id.card_mistake);
            TextView cancelTv = view.findViewById(R.id.cancel);
            TextView confirmTv = view.findViewById(R.id.confirm);

            //1/10*9
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9 ;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
            case3 = new Dialog(getActivity(), R.style.dialogStyle);
            case3.addContentView(view, params);
            case3.setCancelable(false);
            case3.show();

            // throttleFirst passes the first click and drops any others within the next second, so
            // a double tap runs the action once.
            RxView.clicks(cancelTv)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {
                            case3.dismiss();
                        }
                    });

            RxView.clicks(confirmTv)
                    .throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {
                            //验证姓名和身份证
                            boolean nameValid = true;
                            if (TextUtils.isEmpty(nameEtv.getText().toString().trim())) {
                                nameMistake.setVisibility(View.VISIBLE);
                                nameValid = false;
                            } else {
                                nameMistake.setVisibility(View.INVISIBLE);
                            }

                            boolean cardValid = false;
                            try {
                                // A ParseException leaves cardValid false, so the card counts as
                                // invalid.
                                cardValid = IDCard.IDCardValidate(cardEtv.getText().toString());
                            } catch (ParseException pe) {

                            }
                            if (!cardValid) {
                                cardMistake.setVisibility(View.VISIBLE);
                            } else {
                                cardMistake.setVisibility(View.INVISIBLE);
                            }

                            if (cardValid && nameValid) {
                                Map<String, Object> map = new HashMap<>();
                                map.put("name", nameEtv.getText().toString());
                                map.put("idcard", cardEtv.getText().toString());
                                // The request code returns through changeUI case EDIT_USER_INFO.
                                new UserCenterPresenterImpl(MyCollectionFragment.this).editUserInfo(map, ConstantValues.Request.EDIT_USER_INFO);
                            }
                        }
                    });
        }

    }
}
