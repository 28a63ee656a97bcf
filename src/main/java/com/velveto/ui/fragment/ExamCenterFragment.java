/*
 * Drives the exam tab. On first setup it checks the stored token and either shows the login prompt
 * or asks the presenter for the exam list. Presenter callbacks (showNetErrorUI, changeUI) then
 * decide which stub page is visible. Tapping an unpassed exam opens the checkout activity
 * directly, or first shows a dialog when the cached user lacks a name or ID card; that dialog
 * validates both and submits them through a user-center presenter. MainApp.userInfo and the
 * userJson preference are shared state, rewritten whenever a fetched exam list carries a user and
 * after a saved profile edit.
 */
package com.velveto.ui.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.adapter.ExamListAdapter;
import com.velveto.event.ExamFinishEvent;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.Exam;
import com.velveto.pojo.ExamCenter;
import com.velveto.pojo.UserInfo;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.ExamCenterPresenterImpl;
import com.velveto.presenter.IExamCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.activity.BindMechanismActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.SkillCheckoutActivity_;
import com.velveto.utils.ABTextUtil;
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
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

/**
 * Exam tab. Exactly one of four ViewStub pages is visible: login prompt, network error, no exam,
 * or the exam list. Presenter results come back through changeUI with GET_EXAM_LIST for the exam
 * list and EDIT_USER_INFO for saving the name and ID card.
 */
@EFragment(R.layout.fragment_exam_center)
public class ExamCenterFragment extends BaseFragment implements ExamListAdapter.OnBtnClickListener, IView, View.OnClickListener {
    /**
     * Supplies the session token read in init and onClick, and the userJson slot that receives a
     * Gson copy of MainApp.userInfo.
     */
    @Pref
    UserPref_ userPref;
    /**
     * Each stub is inflated at most once; afterwards getParent() is null, which is how the page
     * methods skip re-inflating and re-binding listeners. After inflation, setVisibility on the
     * stub is forwarded to the inflated layout.
     */
    @ViewById
    ViewStub noNet;
    @ViewById
    ViewStub noExam;
    @ViewById
    ViewStub loginBtn;
    @ViewById
    ViewStub examCenter;
    /**
     * Null until initExamCenterPage first inflates the examCenter stub.
     */
    ListView examList;
    ExamListAdapter adapter;

    /**
     * Created once in init; onClick and onEventMainThread call it, so they rely on init having
     * run.
     */
    IExamCenterPresenter presenter;
    /**
     * Null until the first tap that needs it, and reset to null on every login-state change; the
     * view fields below point into the current dialog's layout.
     */
    Dialog dialog;
    EditText nameEtv;
    EditText cardEtv;
    TextView cancelTv;
    TextView confirmTv;
    TextView nameMistake;
    TextView cardMistake;
    /**
     * The last tapped unpassed exam, kept so the EDIT_USER_INFO result can open it after the
     * profile is saved.
     */
    Exam exam;
    TextView uploadState;
    TextView noOpenTip;
    TextView noBindTip;
    Button bindMechanism;

    /**
     * Handed to the adapter at inflation; changeUI clears and refills this same instance instead
     * of replacing it.
     */
    List<Exam> dataList = new ArrayList<>();

    @AfterViews
    void init() {
        // Guarded by isInit so the presenter is created and the first load or login page is shown
        // only once, even if this runs again.
        if (!isInit) {
            isInit = true;
            presenter = new ExamCenterPresenterImpl(this);
            // An empty token shows the login page without any network request.
            if (TextUtils.isEmpty(userPref.token().get())) {
                initLogin();
            } else {
                presenter.getExamList(ConstantValues.Request.GET_EXAM_LIST);
            }
        }
    }

    @Override
    public void doClick(Exam exam) {
        // Any is_pass value other than 0 ignores the tap, and a null MainApp.userInfo also leaves
        // the tap with no effect.
        if (exam.getIs_pass() == 0) {
            this.exam = exam;
            if (MainApp.userInfo != null) {
                if (!TextUtils.isEmpty(MainApp.userInfo.getIdcard()) && !TextUtils.isEmpty(MainApp.userInfo.getName())) {
                    //打开考试操作页
                    SkillCheckoutActivity_.intent(this).id(this.exam.getId()).type(1).exam(this.exam).start();
                } else {
                    // The dialog is built once per login and reused, so its prefilled name, ID
                    // card and photo state come from MainApp.userInfo at the first open.
                    if (dialog == null) {
                        initDialog();
                    }
                    dialog.show();
                }
            }
        }
    }

    /**
     * Inflates the login page once, sizes its button to a third of the screen width by 40dp (a
     * 1080px-wide screen gives 360px), then shows only this page.
     */
    private void initLogin() {
        if (loginBtn.getParent() != null) {
            View  view = loginBtn.inflate();
            TextView textView = view.findViewById(R.id.login);
            String tipFormat = getResources().getString(R.string.need_login_tip);
            textView.setText(String.format(tipFormat, context.getResources().getString(R.string.exam_center)));
            Button tryBtn = view.findViewById(R.id.btn);
            int width = getResources().getDisplayMetrics().widthPixels / 3;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ABTextUtil.dip2px(context, 40));
            tryBtn.setLayoutParams(layoutParams);
            tryBtn.setOnClickListener(this);
        }
        noExam.setVisibility(View.GONE);
        examCenter.setVisibility(View.GONE);
        loginBtn.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
    }

    private void initNetError() {
        // The whole container is the retry target; onClick's R.id.container case reloads the list.
        if (noNet.getParent() != null) {
            View view = noNet.inflate();
            LinearLayout container = view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }
        noExam.setVisibility(View.GONE);
        examCenter.setVisibility(View.GONE);
        loginBtn.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
    }

    /**
     * Inflates the list page once and binds the adapter to dataList with this fragment as its
     * button listener, then shows only this page.
     */
    private void initExamCenterPage() {
        if (examCenter.getParent() != null) {
            View view = examCenter.inflate();
            examList = view.findViewById(R.id.exam_list);
            adapter = new ExamListAdapter();
            adapter.initAdapter(getContext(), R.layout.adapter_exam_item, dataList);
            examList.setAdapter(adapter);
            adapter.setListener(this);
        }
        examCenter.setVisibility(View.VISIBLE);
        loginBtn.setVisibility(View.GONE);
        noExam.setVisibility(View.GONE);
        noNet.setVisibility(View.GONE);
    }

    /**
     * Dereferences MainApp.userInfo directly, so it needs a non-null user; doClick only calls it
     * after that check. Fields the user already has are filled and disabled, leaving only the
     * missing ones editable.
     */
    private void initDialog() {
        View viewDialog =
                LayoutInflater.from(getActivity())
                        .inflate(R.layout.dialog_start_exam, null);
        uploadState = viewDialog.findViewById(R.id.upload_state);
        if (TextUtils.isEmpty(MainApp.userInfo.getAvatar())) {
            uploadState.setText(getResources().getString(R.string.not_upload_photo));
        } else {
            uploadState.setText(getResources().getString(R.string.already_upload_photo));
        }
        nameEtv = viewDialog.findViewById(R.id.name_etv);
        if (!TextUtils.isEmpty(MainApp.userInfo.getName())) {
            nameEtv.setText(MainApp.userInfo.getName());
            nameEtv.setEnabled(false);
        } else {
            nameEtv.setText("");
            nameEtv.setEnabled(true);
        }
        cardEtv = viewDialog.findViewById(R.id.card_etv);
        if (!TextUtils.isEmpty(MainApp.userInfo.getIdcard())) {
            cardEtv.setText(MainApp.userInfo.getIdcard());
            cardEtv.setEnabled(false);
        } else {
            cardEtv.setText("");
            cardEtv.setEnabled(true);
        }
        nameMistake = viewDialog.findViewById(R.id.name_mistake);
        cardMistake = viewDialog.findViewById(R.id.card_mistake);
        cancelTv = viewDialog.findViewById(R.id.cancel);
        confirmTv = viewDialog.findViewById(R.id.confirm);
        // Division happens before the multiply, so the width is rounded down to a multiple of 9:
        // 1080px gives 108 * 9 = 972, and so does 1085px.
        int width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
        LinearLayout.LayoutParams layoutParams =
                new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        dialog = new Dialog(getActivity(), R.style.dialogStyle);
        dialog.addContentView(viewDialog, layoutParams);
        // Back presses and outside taps do not close it; only the cancel button or a saved edit
        // dismisses it.
        dialog.setCancelable(false);
        //监听取消按钮事件
        RxView.clicks(cancelTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                dialog.dismiss();
            }
        });
        //监听确定按钮事件
        RxView.clicks(confirmTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                boolean nameNotNull = true;
                // Starts false, so a ParseException from the validator leaves the card counted as
                // invalid and shows its error label.
                boolean cardLegitimate = false;
                // An empty or blank name is rejected here.
                if ("".equals(nameEtv.getText().toString().trim())) {
                    nameNotNull = false;
                    nameMistake.setVisibility(View.VISIBLE);
                } else {
                    nameMistake.setVisibility(View.INVISIBLE);
                }
                try {
                    cardLegitimate = IDCard.IDCardValidate(cardEtv.getText().toString());
                } catch (ParseException e) {
                }
                if (cardLegitimate) {
                    cardMistake.setVisibility(View.INVISIBLE);
                } else {
                    //显示身份证号错误信息
                    cardMistake.setVisibility(View.VISIBLE);
                }
                // Both error labels are updated before this check, so the user sees every problem
                // at once; nothing is sent unless both pass.
                if (cardLegitimate && nameNotNull) {
                    Map<String, Object> map = new HashMap<String, Object>();
                    map.put("name", nameEtv.getText().toString());
                    map.put("idcard", cardEtv.getText().toString());
                    // The result comes back to changeUI case EDIT_USER_INFO.
                    new UserCenterPresenterImpl(ExamCenterFragment.this).editUserInfo(map, ConstantValues.Request.EDIT_USER_INFO);
                }
            }
        });
    }

    @Override
    public void showNetErrorUI() {
        initNetError();
    }

    @Override
    public void showProcess() {
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    /**
     * Only a toast; the page that was visible stays as it was.
     */
    @Override
    public void showFailUI(int what, String message) {
        showToastSafe(message);
    }

    @Override
    public void changeUI(Object object, int what) {
        // This runs for every result, including EDIT_USER_INFO. A later showNoExam call hides the list
        // again.
        initExamCenterPage();
        switch (what) {
            case ConstantValues.Request.GET_EXAM_LIST:
                // A null or non-ExamCenter result falls to the else branch, which picks the empty
                // page from the cached MainApp.userInfo and so needs it non-null.
                if (object != null && object instanceof ExamCenter) {
                    ExamCenter examCenter = (ExamCenter) object;
                    UserInfo user = examCenter.getUser();
                    if (user != null) {
                        MainApp.userInfo = user;
                        userPref.userJson().put((new Gson()).toJson(MainApp.userInfo));
                        // Company id "0" shows the bind-institution page: showNoExam(2) sets the
                        // page, and the break leaves the switch with dataList still holding its
                        // previous contents.
                        if ("0".equals(user.getCompany_id())) {
                            showNoExam(2);
                            break;
                        }
                    }
                    List<Exam> exams = examCenter.getExams();
                    dataList.clear();
                    if (exams != null) {
                        dataList.addAll(exams);
                    }
                    // With exams null or empty the list stays hidden behind the no-exam page (case
                    // 1); otherwise the adapter is told to redraw the refilled list.
                    if (dataList.isEmpty()) {
                        showNoExam(1);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    if ("0".equals(MainApp.userInfo.getCompany_id())) {
                        showNoExam(2);
                    } else {
                        showNoExam(1);
                    }
                }
                break;

            case ConstantValues.Request.EDIT_USER_INFO:
                // Copies the trimmed dialog text into the cached user and preferences, then closes
                // the dialog and opens the exam stored by doClick. This reads the dialog's views,
                // so it needs a dialog built since the last login change.
                MainApp.userInfo.setIdcard(cardEtv.getText().toString().trim());
                MainApp.userInfo.setName(nameEtv.getText().toString().trim());
                userPref.userJson().put((new Gson()).toJson(MainApp.userInfo));
                dialog.dismiss();
                if (exam != null) {
                    SkillCheckoutActivity_.intent(ExamCenterFragment.this).id(exam.getId()).type(1).exam(exam).start();
                }
                break;
        }
    }

    // On the main thread: a session expiry posts from an io thread.
    public void onEventMainThread(Object event) {
        if (event != null) {
            if (event instanceof LoginStateChangeEvent) {
                LoginStateChangeEvent state = (LoginStateChangeEvent) event;
                // The next user gets a dialog filled from their own data.
                dialog = null;
                if (state.state == 1) {
                    presenter.getExamList(ConstantValues.Request.GET_EXAM_LIST);
                } else {
                    initLogin();
                }
            } else if (event instanceof ExamFinishEvent) {
                presenter.getExamList(ConstantValues.Request.GET_EXAM_LIST);
            }
        }
    }

    /**
     * which 1 shows the no-open-exam tip with the bind button hidden; 2 shows the not-bound tip
     * with the bind button. Any other value leaves the tips as they were but still shows this
     * page.
     */
    private void showNoExam(int which) {
        if (noExam.getParent() != null) {
            View view = noExam.inflate();
            bindMechanism = view.findViewById(R.id.bind_mechanism);
            // Same sizing as the login button: a third of the screen width by 40dp.
            int width = getResources().getDisplayMetrics().widthPixels / 3;
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(width, ABTextUtil.dip2px(context, 40));
            bindMechanism.setLayoutParams(layoutParams);
            noOpenTip = view.findViewById(R.id.no_open_tip);
            noBindTip = view.findViewById(R.id.no_bind_tip);
            bindMechanism.setOnClickListener(this);
        }
        switch (which) {
            case 1:
                noOpenTip.setVisibility(View.VISIBLE);
                noBindTip.setVisibility(View.GONE);
                bindMechanism.setVisibility(View.GONE);
                break;

            case 2:
                noOpenTip.setVisibility(View.GONE);
                noBindTip.setVisibility(View.VISIBLE);
                bindMechanism.setVisibility(View.VISIBLE);
                break;
        }
        noExam.setVisibility(View.VISIBLE);
        examCenter.setVisibility(View.GONE);
        loginBtn.setVisibility(View.GONE);
        noNet.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View view) {
        // The three ids come from the login, network-error and no-exam pages, each registered with
        // this listener when its stub is inflated.
        switch (view.getId()) {
            case R.id.btn:
                //点击跳转到登录页面(LoginActivity)
                LoginActivity_.intent(this).start();
                break;

            case R.id.container:
                //刷新
                presenter.getExamList(ConstantValues.Request.GET_EXAM_LIST);
                break;

            case R.id.bind_mechanism:
                //绑定培训机构
                String token = userPref.token().get();
                if (!TextUtils.isEmpty(token)) {
                    BindMechanismActivity_.intent(this).start();
                } else {
                    LoginActivity_.intent(this).start();
                }
                break;
        }
    }
}
