/*
 * Shows a course's chapter list and decides what a tap on a chapter does. The list comes from a
 * presenter request in init, and the result arrives in changeUI, which fills the list or shows the
 * empty stub. The same response stores isOpen and bindCompany, which doClick reads with each
 * chapter's free flag. It then opens the chapter or shows one of three dialogs. The third dialog
 * collects a name and ID card and sends them through a second presenter. changeUI then saves them
 * and opens the chapter remembered in selectId.
 */
package com.velveto.ui.fragment;

import android.app.Dialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.adapter.CourseCatalogListAdapter;
import com.velveto.adapter.OnItemClickListener;
import com.velveto.pojo.Catalog;
import com.velveto.pojo.CourseListDetail;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IMicroCoursePresenter;
import com.velveto.presenter.MicroCoursePresenterImpl;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.MicroCourseActivity_;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.IDCard;
import com.velveto.view.IView;
import com.google.gson.Gson;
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

@EFragment(R.layout.fragment_course_catalog)
public class CourseCatalogFragment extends BaseFragment implements IView, OnItemClickListener {
    @FragmentArg
    int id;
    @FragmentArg
    String courseName;
    private CourseCatalogListAdapter adapter;
    private List<Catalog> data = new ArrayList<>();
    @ViewById
    RecyclerView propertyList;
    @ViewById
    ViewStub noData;
    /**
     * Set on every tap before any branch, so the chapter opened after the saved-info result is the
     * one last tapped.
     */
    private int selectId;
    /**
     * Copied from the latest list response; doClick tests isOpen against 1 and bindCompany against
     * 0.
     */
    private int isOpen;
    private int bindCompany;
    /**
     * Each dialog is built the first time it is needed and then reshown, so its text and listeners
     * are set only once.
     */
    private Dialog case1;
    private Dialog case2;
    private Dialog case3;
    /**
     * Belong to the third dialog; changeUI reads them back after the save succeeds, so they must
     * exist before that result.
     */
    private EditText nameEtv;
    private EditText cardEtv;
    @Pref
    UserPref_ pref;

    @AfterViews
    void init() {
        // isInit is held on the fragment instance, so the request and adapter setup run once per
        // instance even if views are injected again.
        if (!isInit) {
            isInit = true;
            IMicroCoursePresenter presenter = new MicroCoursePresenterImpl(this);
            // The presenter passes this flag back to changeUI with the result.
            presenter.getCourseList(id, ConstantValues.Request.GET_COURSE_LIST);
            // The adapter holds the same list object, so changeUI updates data in place and calls
            // notifyDataSetChanged rather than building a new adapter.
            adapter = new CourseCatalogListAdapter(data, context);
            propertyList.setAdapter(adapter);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            propertyList.setLayoutManager(layoutManager);
            adapter.setOnItemClickListener(this);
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
    public void showFailUI(int errorCode, String errorMsg) {
        showToastSafe(errorMsg);
    }

    @Override
    public void changeUI(Object obj, int flag) {
        // Flags are the request codes: the chapter list and the saved name and ID card.
        switch (flag) {
            case ConstantValues.Request.GET_COURSE_LIST:
                if (obj != null && obj instanceof CourseListDetail) {
                    CourseListDetail detail = (CourseListDetail) obj;
                    // Stored before the list check, so an empty chapter list still updates the
                    // flags doClick uses.
                    isOpen = detail.getIsOpen();
                    bindCompany = detail.getBind_company();
                    if (detail.getList() != null && !detail.getList().isEmpty()) {
                        // Cleared first so a repeated response replaces the rows rather than
                        // appending to them.
                        data.clear();
                        data.addAll(detail.getList());
                        adapter.notifyDataSetChanged();
                        propertyList.setVisibility(View.VISIBLE);
                        noData.setVisibility(View.GONE);
                    } else {
                        showNoData();
                    }
                }
                break;
            case ConstantValues.Request.EDIT_USER_INFO:
                showToastSafe("保存成功");
                // This request is sent only from the third dialog's confirm button, so case3 is
                // already built here.
                case3.dismiss();
                // Stored trimmed in the shared user info, then the whole object is written to
                // prefs as JSON so the values persist.
                MainApp.userInfo.setIdcard(cardEtv.getText().toString().trim());
                MainApp.userInfo.setName(nameEtv.getText().toString().trim());
                pref.userJson().put(new Gson().toJson(MainApp.userInfo));
                MicroCourseActivity_.intent(this).id(selectId).start();
                break;
        }
    }

    @Override
    public void doClick(int pos) {
        // Order of checks: free 1 opens at once. Otherwise isOpen 1 opens if name and ID card are
        // both set, else the third dialog. Otherwise bindCompany 0 shows the second dialog and any
        // other value shows the first. For example, free 0, isOpen 0, bindCompany 3 gives the
        // first dialog.
        selectId = data.get(pos).getId();
        if (data.get(pos).getFree() == 1) {
            MicroCourseActivity_.intent(this).id(selectId).start();
        } else if (isOpen == 1) {
            if (TextUtils.isEmpty(MainApp.userInfo.getName())
                    || TextUtils.isEmpty(MainApp.userInfo.getIdcard())) {
                showCaseThree();
            } else {
                MicroCourseActivity_.intent(this).id(selectId).start();
            }
        } else {
            if (bindCompany == 0) {
                showCaseTwo();
            } else {
                showCaseOne();
            }
        }
    }

    private void showCaseOne() {
        if (case1 != null) {
            case1.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_one, null);
            TextView tip = view.findViewById(R.id.tip);
            String tipFormat = getResources().getString(R.string.not_open_course_tip2);
            // Formatted only when the dialog is first built, so the tip keeps the course name from
            // that time.
            tip.setText(String.format(tipFormat, courseName));
            TextView confirm = view.findViewById(R.id.confirm);
            // Integer division runs first: 1080 px gives 108 then 972, and 1085 px also gives 972.
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            case1 = new Dialog(getActivity(), R.style.dialogStyle);
            case1.addContentView(view, params);
            // Not cancelable, so only the confirm button closes it.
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

    private void showCaseTwo() {
        if (case2 != null) {
            case2.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_two, null);
            TextView cancelTv = view.findViewById(R.id.cancel);
            TextView confirmTv = view.findViewById(R.id.confirm);
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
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
                    // A non-empty saved token leads to the bind screen; an empty one leads to
                    // login.
                    if (!TextUtils.isEmpty(pref.token().get())) {
                        BindMechanismActivity_.intent(context).start();
                    } else {
                        LoginActivity_.intent(context).start();
                    }
                }
            });
        }
    }

    private void showCaseThree() {
        if (case3 != null) {
            case3.show();
        } else {
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_learn_course_three, null);
            nameEtv = view.findViewById(R.id.name_etv);
            // Known values are filled in and locked, and empty ones stay editable; this runs only
            // when the dialog is first built.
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
            int width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            case3 = new Dialog(getActivity(), R.style.dialogStyle);
            case3.addContentView(view, params);
            case3.setCancelable(false);
            case3.show();
            // throttleFirst passes only the first click in each one-second window, so a quick
            // double tap acts once.
            RxView.clicks(cancelTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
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
            RxView.clicks(confirmTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {

                }

                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onNext(Void aVoid) {
                    // Both checks run on every click, so both error labels update together.
                    boolean nameValid = false, cardValid = false;
                    if (TextUtils.isEmpty(nameEtv.getText().toString())) {
                        nameMistake.setVisibility(View.VISIBLE);
                        nameValid = false;
                    } else {
                        nameMistake.setVisibility(View.INVISIBLE);
                        nameValid = true;
                    }
                    // A ParseException from the validator counts as an invalid card.
                    try {
                        cardValid = IDCard.IDCardValidate(cardEtv.getText().toString());
                    } catch (ParseException e) {
                        cardValid = false;
                    }
                    if (cardValid) {
                        cardMistake.setVisibility(View.INVISIBLE);
                    } else {
                        cardMistake.setVisibility(View.VISIBLE);
                    }
                    // The dialog stays open until the success result; on failure showFailUI only
                    // shows a toast, so the user can correct the input and retry.
                    if (nameValid && cardValid) {
                        Map<String, Object> map = new HashMap<>();
                        map.put("name", nameEtv.getText().toString());
                        map.put("idcard", cardEtv.getText().toString());
                        // The flag routes the result to changeUI, which saves locally and opens the
                        // chapter.
                        new UserCenterPresenterImpl(CourseCatalogFragment.this).editUserInfo(map, ConstantValues.Request.EDIT_USER_INFO);
                    }
                }
            });
        }
    }

    private void showNoData() {
        // The stub has a parent only until it is inflated, so it is inflated once. Later
        // visibility changes on the stub then act on the inflated view.
        if (noData.getParent() != null) {
            noData.inflate();
        }
        noData.setVisibility(View.VISIBLE);
        propertyList.setVisibility(View.GONE);
    }
}
