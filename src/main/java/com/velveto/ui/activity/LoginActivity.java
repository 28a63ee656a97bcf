/*
 * Runs a login screen with two modes, phone number plus SMS code and username plus password,
 * switched by toggling two ViewStubs and the int state. Login taps and code-request taps are
 * throttled to one per second and sent to an IUserCenterPresenter. The presenter answers through
 * the IView callbacks, and showProcess and stopProcess only show the loading dialog when the last
 * action was a login tap. On a successful login, changeUI stores the token and user JSON in
 * preferences, sets MainApp.userInfo, posts a LoginStateChangeEvent with state 1 and closes the
 * screen.
 */
package com.velveto.ui.activity;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.LoginResult;
import com.velveto.pojo.VerifyCodeBean;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.google.gson.Gson;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observable;
import rx.Observer;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

@EActivity(R.layout.activity_login)
public class LoginActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, IView {
    @Pref
    UserPref_ userPref;

    @ViewById
    LinearLayout close;
    @ViewById
    TextView pwdLogin;
    @ViewById
    TextView phoneLogin;
    @ViewById
    Button loginBtn;
    @ViewById
    CheckBox agree;
    @ViewById
    TextView protocol;
    @ViewById
    ViewStub phoneType;
    @ViewById
    ViewStub pwdType;

    /**
     * Starts at 0 because init inflates the phone stub. onClick only acts when the tapped mode
     * differs from this value.
     */
    int state;//0 手机登陆 1密码登陆
    IUserCenterPresenter presenter;

    /**
     * userEt and pwdEt stay null until the password stub is first inflated in onClick. login only
     * reads them when state is 1, which is set in that same branch.
     */
    EditText userEt, pwdEt, phoneEt, verifyEt;
    Button getVerifyCode;

    /**
     * Holds the running countdown so that a new code request or onDestroy can unsubscribe it.
     */
    Subscription subscription;

    boolean isClickLoginBtn;//仅在点击登录按钮时显示加载弹框

    String verifyCode;

    @AfterViews
    void init(){
        // isInit guards the setup so that listeners and the phone stub are not set up twice if
        // init runs again.
        if(!isInit) {
            isInit = true;
            presenter = new UserCenterPresenterImpl(this);
            setEvent();
            // Phone mode is the default: its tab is marked selected and its stub is inflated,
            // matching state 0.
            phoneLogin.setSelected(true);
            initPhoneLogin();
            initAgree();
        }
    }

    private void setEvent() {
        close.setOnClickListener(this);
        pwdLogin.setOnClickListener(this);
        phoneLogin.setOnClickListener(this);
        agree.setOnCheckedChangeListener(this);
        // throttleFirst drops further taps for one second after a tap, so a double tap sends one
        // login request.
        RxView.clicks(loginBtn).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Setting the flag lets showProcess and stopProcess show the loading
                        // dialog for this request.
                        isClickLoginBtn = true;
                        login();
                    }
                });
    }

    private void initPhoneLogin(){
        // inflate replaces the ViewStub with its layout and returns the inflated root, so the
        // inputs are looked up in that root.
        View view = phoneType.inflate();
        phoneEt = view.findViewById(R.id.phone_et);
        verifyEt = view.findViewById(R.id.code_et);
        getVerifyCode = view.findViewById(R.id.get_verify_code);
        RxView.clicks(getVerifyCode).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Subscriber<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Cleared so that the code request runs without the loading dialog.
                        isClickLoginBtn = false;
                        if(phoneEt.getText().toString() != null && !TextUtils.isEmpty(phoneEt.getText().toString().trim())){
                            // Starts a 60-second countdown, and the request itself is sent when
                            // getVerifyCode subscribes. A phone field that is empty after trimming
                            // gives a toast instead.
                            getVerifyCode(60);
                        }
                        else {
                            showToastSafe("请输入手机号码");
                        }
                    }
                });
    }

    /**
     * Sends the code request and counts down on the button. interval emits 0, 1, 2 and so on each
     * second, starting at once. take(count + 1) keeps 61 values for count 60, and map turns them
     * into 60, 59 down to 0. onCompleted then restores the label and re-enables the button.
     */
    private void getVerifyCode(final int count) {
        // Cancels an earlier countdown so that two timers never write to the button.
        if(subscription != null){
            subscription.unsubscribe();
        }
        // doOnSubscribe runs when subscribe is called, here on the main thread from the click, so
        // the button is disabled before the first tick. observeOn moves the timer ticks to the
        // main thread for the button updates.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                        .take(count + 1)
                        .map(new Func1<Long, Long>() {
                            @Override
                            public Long call(Long aLong) {
                                return count - aLong;
                            }
                        })
                        .doOnSubscribe(new Action0() {
                            @Override
                            public void call() {
                                getVerifyCode.setEnabled(false);
                                presenter.getLoginVerifyCode(
                                        phoneEt.getText().toString(),
                                        ConstantValues.Request.GET_LOGIN_VERIFY_CODE);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Long>() {
                            @Override
                            public void onCompleted() {
                                getVerifyCode.setText(R.string.get_verify_code);
                                getVerifyCode.setEnabled(true);
                            }

                            @Override
                            public void onError(Throwable e) {

                            }

                            @Override
                            public void onNext(Long count) {
                                // retrieve_verify_code is a format string that takes the remaining
                                // seconds, which are 60 on the first tick and 0 on the last.
                                String formatStr = getResources().getString(R.string.retrieve_verify_code);
                                getVerifyCode.setText(String.format(formatStr, count));
                            }
                        });
    }

    /**
     * Switches between the two modes. Tapping the tab that is already active does nothing because
     * of the state checks.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.phone_login:
                if(state != 0) {
                    phoneLogin.setSelected(true);
                    pwdLogin.setSelected(false);
                    state = 0;
                    // After inflation, setVisibility on a ViewStub is forwarded to its inflated
                    // layout, so hiding a mode keeps its views and typed text.
                    pwdType.setVisibility(View.GONE);
                    phoneType.setVisibility(View.VISIBLE);
                }
                break;
            case R.id.pwd_login:
                if(state != 1) {
                    phoneLogin.setSelected(false);
                    pwdLogin.setSelected(true);
                    state = 1;
                    // getParent becomes null once the stub has been inflated and replaced, so
                    // later switches to password mode only change visibility.
                    if (pwdType.getParent() != null) {  //ViewStub 只能 inflate 一次
                        View view = pwdType.inflate();
                        userEt = view.findViewById(R.id.user_et);
                        pwdEt = view.findViewById(R.id.pwd_et);
                    }
                    pwdType.setVisibility(View.VISIBLE);
                    phoneType.setVisibility(View.GONE);
                }
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Login is enabled only while the agreement is checked, and login checks the box again
        // before sending.
        if(isChecked){
            loginBtn.setEnabled(true);
        }
        else {
            loginBtn.setEnabled(false);
        }
    }

    /**
     * Colors characters 4 to 11 of agree_protocol (the end index 12 is exclusive) and makes them
     * clickable. The string must be at least 12 characters long, or setSpan throws.
     */
    private void initAgree(){
        String protocolStr = getResources().getString(R.string.agree_protocol);
        SpannableString spannable = new SpannableString(protocolStr);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(
                ContextCompat.getColor(this, R.color.app_color));
        spannable.setSpan(colorSpan, 4, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        LoginClickableSpan clickSpan = new LoginClickableSpan(this);
        spannable.setSpan(clickSpan, 4, 12, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        protocol.setText(spannable);
        protocol.setMovementMethod(LinkMovementMethod.getInstance());  //设置超链接可用
        protocol.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));  //去掉点击事件后的高亮
    }

    /**
     * Span for the agreement link: it shows no underline, and a tap opens the agreement page in
     * BaseWebActivity.
     */
    class LoginClickableSpan extends ClickableSpan {
        private Context context;

        public LoginClickableSpan(Context context){
            this.context = context;
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            // Not calling super keeps the color from the ForegroundColorSpan instead of the
            // default link color and underline.
            ds.setUnderlineText(false);
        }

        @Override
        public void onClick(View widget) {
            // Launches the web page through the intent builder that AndroidAnnotations generates
            // for the activity.
            BaseWebActivity_.intent(LoginActivity.this).url("https://app.example/html/arguments.html").start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so that its callbacks no longer update the button after the activity
        // is gone.
        if(subscription != null){
            subscription.unsubscribe();
        }
    }

    /**
     * Checks the agreement, then the active mode's fields after trimming, and calls the matching
     * presenter login with its request number. Each empty field gives its own toast and stops. The
     * result arrives later through changeUI or showFailUI.
     */
    private void login(){
        if(!agree.isChecked()){
            showToastSafe("请先阅读并同意协议");
            return;
        }
        if(state == 0){
            if(phoneEt.getText().toString() != null && !TextUtils.isEmpty(phoneEt.getText().toString().trim())) {
                if(verifyEt.getText().toString() != null && !TextUtils.isEmpty(verifyEt.getText().toString().trim())) {
                    presenter.loginUseMobile(phoneEt.getText().toString().trim(),
                            verifyEt.getText().toString().trim(),
                            ConstantValues.Request.LOGIN_USE_MOBILE);
                }
                else {
                    showToastSafe("请输入验证码");
                }
            }
            else {
                showToastSafe("请输入登陆的手机号");
            }
        }
        else {
            if(userEt.getText().toString() != null && !TextUtils.isEmpty(userEt.getText().toString().trim())) {
                if(pwdEt.getText().toString() != null && !TextUtils.isEmpty(pwdEt.getText().toString().trim())) {
                    // Password mode checks the trimmed text but sends the raw text, so surrounding
                    // spaces reach the presenter. Phone mode sends trimmed values.
                    presenter.loginUsePwd(userEt.getText().toString(),
                            pwdEt.getText().toString(),
                            ConstantValues.Request.LOGIN_USE_PWD);
                }
                else {
                    showToastSafe("请输入密码");
                }
            }
            else {
                showToastSafe("请输入用户名");
            }
        }
    }


    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        // The flag stays set after a login tap until a code request clears it.
        if(isClickLoginBtn) {
            startDialog();
        }
    }

    @Override
    public void stopProcess() {
        if(isClickLoginBtn) {
            stopDialog();
        }
    }

    @Override
    public void showFailUI(int code, String msg) {
        // Shows the returned message for any failed request, code requests included.
        showToastSafe(msg);
    }

    /**
     * which carries the number passed with the request: LOGIN_USE_MOBILE and LOGIN_USE_PWD for the
     * two login calls, GET_LOGIN_VERIFY_CODE for the code request.
     */
    @Override
    public void changeUI(Object data, int which) {
        switch (which){
            case ConstantValues.Request.LOGIN_USE_MOBILE:
            case ConstantValues.Request.LOGIN_USE_PWD:
                // Data of any other type leaves the screen open and stores nothing.
                if(data != null && data instanceof LoginResult) {
                    LoginResult result = (LoginResult)data;
                    // The token and user JSON are persisted through UserPref, and MainApp.userInfo
                    // holds the same user in memory.
                    userPref.token().put(result.getToken());

                    MainApp.userInfo = result.getUser();
                    //保存本地用户信息
                    Gson gson = new Gson();
                    userPref.userJson().put(gson.toJson(result.getUser()));

                    LoginStateChangeEvent event = new LoginStateChangeEvent();
                    // The event is posted after the preference writes, so subscribers that read
                    // them see the new token.
                    event.state = 1;
                    EventBusWrapper.post(event);
                    finish();
                }
                break;
            case ConstantValues.Request.GET_LOGIN_VERIFY_CODE:
                if(data != null && data instanceof VerifyCodeBean){
                    VerifyCodeBean bean = (VerifyCodeBean)data;
                    verifyCode = bean.getCode();
                }
                break;
        }
    }
}
