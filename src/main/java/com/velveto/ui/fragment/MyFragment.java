/*
 * Shows the user's profile (avatar, name and gender, phone, training organization) and sends taps
 * to account screens, opening login first where a stored token is required. initPage requests the
 * profile through the presenter when MainApp.userInfo exists, and changeUI stores the reply in
 * MainApp.userInfo and preferences before rendering it through init. Login events, pull-down
 * refresh and a successful profile edit all reload the profile, while logout clears the stored
 * state and resets the view. The binding screen's result updates only boundMechanism and the
 * organization label.
 */
package com.velveto.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.event.PhoneChangeEvent;
import com.velveto.pojo.BoundMechanism;
import com.velveto.pojo.UserInfo;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.activity.AboutUsActivity_;
import com.velveto.ui.activity.BoundMechanismActivity_;
import com.velveto.ui.activity.EditUserInfoActivity_;
import com.velveto.ui.activity.ExamScoreActivity_;
import com.velveto.ui.activity.LoginActivity_;
import com.velveto.ui.activity.ModifyPhoneActivity_;
import com.velveto.ui.activity.ModifyPwdActivity_;
import com.velveto.ui.activity.MyCollectionActivity_;
import com.velveto.ui.activity.MyCourseActivity_;
import com.velveto.ui.activity.SuggestBackActivity_;
import com.velveto.ui.activity.SystemSettingActivity_;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;

import de.hdodenhof.circleimageview.CircleImageView;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

@EFragment(R.layout.fragment_my)
public class MyFragment extends BaseFragment implements View.OnClickListener
        , IView<UserInfo>, PullToRefreshBase.OnRefreshListener2 {

    //(头像，姓名性别，手机号)
    @ViewById CircleImageView myImage;
    @ViewById TextView nameSex, phone;

    //(我的考试成绩、我的收藏)
    @ViewById TextView myCollection, myScore, myCourse;
    @ViewById LinearLayout suggestBack;

    @ViewById LinearLayout userInfo;
    @ViewById TextView userInfoText;
    @ViewById LinearLayout modifyPhone, modifyPwd, trainingOrganization;
    @ViewById TextView trainingOrganizationText;
    @ViewById LinearLayout systemSetting, aboutUs;

    @ViewById TextView loginType;

    /**
     * Holds the token that decides login state and the cached user JSON written after each load.
     */
    @Pref UserPref_ userPref;

    private static final int REQUEST_CODE_EDIT_USER = 101;
    private static final int REQUEST_CODE_BIND_COMPANY = 102;

    @ViewById PullToRefreshScrollView scrollview;

    @AfterViews
    void initPage() {
        if (!isInit) {
            isInit = true;
            setEvent();
            scrollview.setOnRefreshListener(this);
            // Only pull-down is enabled; onPullUpToRefresh does nothing.
            scrollview.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            presenter = new UserCenterPresenterImpl(this);
            // Without a cached user there is no uid to request with, so the default avatar and
            // blank labels are shown.
            if (MainApp.userInfo != null) {
                //调用接口，请求数据
                presenter.loadUserInfo(MainApp.userInfo.getUid(), ConstantValues.Request.LOAD_USER_INFO);
            } else {
                //调用接口拿不到数据，直接展示默认值，MainApp.userInfo 是空
                init(null);
            }
        }

    }

    private void setEvent() {
        myCollection.setOnClickListener(this);
        myScore.setOnClickListener(this);
        suggestBack.setOnClickListener(this);
        myCourse.setOnClickListener(this);
        userInfo.setOnClickListener(this);
        modifyPhone.setOnClickListener(this);
        modifyPwd.setOnClickListener(this);
        trainingOrganization.setOnClickListener(this);
        systemSetting.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        myImage.setOnClickListener(this);
    }

    /**
     * Most entries go through isLogin, which opens login and skips the screen when no token is
     * stored; about and system settings open without that check.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.my_image:
                // The else branch opens the login screen, so isLogin (which opens it too) is not used.
                if (!TextUtils.isEmpty(userPref.token().get())) {
                    EditUserInfoActivity_.intent(this).startForResult(REQUEST_CODE_EDIT_USER);
                } else {
                    LoginActivity_.intent(this).start();
                }
                break;
            case R.id.my_course:
                if (isLogin()) {
                    MyCourseActivity_.intent(this).start();
                }
                break;
            case R.id.my_score:
                if (isLogin()) {
                    ExamScoreActivity_.intent(this).start();
                }
                break;
            case R.id.my_collection:
                if (isLogin()) {
                    MyCollectionActivity_.intent(this).start();
                }
                break;

            case R.id.modify_phone:
                if (isLogin()) {
                    ModifyPhoneActivity_.intent(this).start();
                }
                break;
            case R.id.modify_pwd:
                if (isLogin()) {
                    ModifyPwdActivity_.intent(this).start();
                }
                break;
            case R.id.user_info:
                if (isLogin()) {
                    // Started for a result so that onEditResult can reload the profile after a
                    // successful edit.
                    EditUserInfoActivity_.intent(this).startForResult(REQUEST_CODE_EDIT_USER);
                }
                break;
            case R.id.training_organization:
                //跳转到绑定机构界面
                if (isLogin()) {
                    // Passes the current organization in; the chosen one comes back in
                    // onBindCompany.
                    BoundMechanismActivity_.intent(this).bound(boundMechanism).startForResult(REQUEST_CODE_BIND_COMPANY);
                }
                break;
            case R.id.suggest_back:
                if (isLogin()) {
                    SuggestBackActivity_.intent(this).start();
                }
                break;
            case R.id.about_us:
                AboutUsActivity_.intent(this).start();
                break;
            case R.id.system_setting:
                SystemSettingActivity_.intent(this).start();
                break;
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
        scrollview.onRefreshComplete();
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {
        showToastSafe(msg);
    }

    /**
     * Each successful load replaces the global user and its cached JSON before rendering, so other
     * screens read the same values.
     */
    @Override
    public void changeUI(UserInfo userInfo, int which) {
        //用户信息加载成功的回调
        MainApp.userInfo = userInfo;
        userPref.userJson().put(new Gson().toJson(userInfo));
        init(userInfo);
    }

    private void init(UserInfo info) {
        // Filled details need both a user object and a stored token; otherwise the default avatar
        // is shown and the labels are emptied.
        if (info != null && !TextUtils.isEmpty(userPref.token().get())) {
            Glide.with(context).load(info.getAvatar()).asBitmap()
                    .placeholder(R.drawable.my_default_).fitCenter().into(new BitmapImageViewTarget(myImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    // Wraps the loaded bitmap in a circular drawable before setting it on the
                    // image view.
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    myImage.setImageDrawable(circularBitmapDrawable);
                }

            });
            String nameSexStr = getResources().getString(R.string.my_name_and_sex);
            // Gender "0" shows 保密, "1" shows 男, and any other value shows 女.
            nameSex.setText(String.format(nameSexStr, info.getName(), "0".equals(info.getGender()) ? "保密" : "1".equals(info.getGender()) ? "男" : "女"));
            phone.setText(info.getMobile());

            // Kept so the binding screen receives the current organization when opened.
            boundMechanism = info.getCompany();
            trainingOrganizationText.setText(info.getCompany().getName());
        } else {
            Glide.with(context).load(R.drawable.my_default).asBitmap().fitCenter().into(new BitmapImageViewTarget(myImage) {
                @Override
                protected void setResource(Bitmap resource) {
                    RoundedBitmapDrawable circularBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), resource);
                    circularBitmapDrawable.setCircular(true);
                    myImage.setImageDrawable(circularBitmapDrawable);
                }

            });
            nameSex.setText("");
            phone.setText("");
            trainingOrganizationText.setText("");
        }
    }

    //登录和注销的通知
    public void onEventMainThread(Object event) {
        // State 0 clears the global user, token and cached JSON and resets the view; any other
        // state reloads the profile by MainApp.userInfo's uid, and a phone change only updates the
        // phone label.
        if (event != null) {
            if (event instanceof LoginStateChangeEvent) {
                LoginStateChangeEvent loginEvent = (LoginStateChangeEvent) event;
                if (loginEvent.state == 0) { //退出登录的回调
                    MainApp.userInfo = null;
                    userPref.token().put("");
                    userPref.userJson().put("");
                    init(null);
                } else { //重新登录的回调
                    presenter.loadUserInfo(MainApp.userInfo.getUid(), ConstantValues.Request.LOAD_USER_INFO);
                }
            } else if (event instanceof PhoneChangeEvent) {
                //修改手机号后的通知
                PhoneChangeEvent phoneChangeEvent = (PhoneChangeEvent) event;
                phone.setText(phoneChangeEvent.phone);
            }
        }
    }


    /**
     * Only RESULT_OK reloads; a canceled edit leaves the view unchanged.
     */
    @OnActivityResult(REQUEST_CODE_EDIT_USER)
    void onEditResult(int code, Intent intent) {
        if (code == Activity.RESULT_OK) {
            if (MainApp.userInfo != null) {
                presenter.loadUserInfo(MainApp.userInfo.getUid(), ConstantValues.Request.LOAD_USER_INFO);
            } else {
                init(null);
            }
        }

    }

    BoundMechanism boundMechanism;

    //绑定机构回调
    @OnActivityResult(REQUEST_CODE_BIND_COMPANY)
    void onBindCompany(int code, Intent intent) {
        if (code == Activity.RESULT_OK) {
             // The binding screen returns the chosen organization under the "company" extra.
             boundMechanism = intent.getParcelableExtra("company");
            trainingOrganizationText.setText(boundMechanism.getName());
        }
    }



    /**
     * Returns false and opens login when no token is stored, so callers only have to skip their
     * own action.
     */
    private boolean isLogin() {
        boolean loggedIn = true;
        if (TextUtils.isEmpty(userPref.token().get())) {
            loggedIn = false;
            LoginActivity_.intent(this).start();
        }
        return loggedIn;
    }

    IUserCenterPresenter presenter;
    @Override
    public void onPullDownToRefresh(PullToRefreshBase refreshView) {
        String lastUpdated = DateUtils.formatDateTime(context, System.currentTimeMillis(),
                DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);

        refreshView.getLoadingLayoutProxy().setReleaseLabel(getString(R.string.pull_to_refresh_pull_label));
        refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(lastUpdated);

        // With no user the view is reset and the indicator is closed here, because no request will
        // reach stopProcess.
        if (MainApp.userInfo != null) {
            presenter.loadUserInfo(MainApp.userInfo.getUid(), ConstantValues.Request.LOAD_USER_INFO);
        } else {
            init(null);
            refreshView.onRefreshComplete();
        }
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase refreshView) {
    }
}
