/*
 * First step of changing the bound phone number. It shows the current mobile number, requests a
 * verification code of type "unbound" behind a 60-second countdown on the request button, and
 * passes the typed code to BindNewPhoneActivity_ as oldVerifyCode. init wires both throttled click
 * streams and creates the presenter once. getVerifyCode both sends the request, when its timer is
 * subscribed, and drives the button's countdown text. The presenter's reply arrives in changeUI,
 * which keeps the returned code.
 */
package com.velveto.ui.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.pojo.VerifyCodeBean;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

@EActivity(R.layout.activity_modify_phone)
public class ModifyPhoneActivity extends BaseActivity implements IView<VerifyCodeBean>{
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    TextView currentPhone;
    @ViewById
    TextView getVerifyCode;
    @ViewById
    EditText inputVerifyCode;
    @ViewById
    Button next;

    IUserCenterPresenter presenter;

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            setEvent();
            presenter = new UserCenterPresenterImpl(this);
            initPage();
        }
    }
    private void initPage(){
        String currentPhoneStr = getResources().getString(R.string.current_phone);
        // MainApp.userInfo must already be set; its mobile number fills the placeholder in the
        // current_phone string.
        currentPhone.setText(String.format(currentPhoneStr,MainApp.userInfo.getMobile()));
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
        // throttleFirst keeps only the first click in each one-second window, so a quick double
        // tap starts one countdown.
        RxView.clicks(getVerifyCode)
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
                        getVerifyCode(60);
                    }
                });
        RxView.clicks(next)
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
                        // Only emptiness is checked here. The code is handed to the next screen,
                        // and this one finishes so back does not return to it.
                        if (!TextUtils.isEmpty(inputVerifyCode.getText().toString())){
                            BindNewPhoneActivity_.intent(ModifyPhoneActivity.this).oldVerifyCode(inputVerifyCode.getText().toString()).start();
                            finish();
                        }else {
                            showToastSafe("输入的验证码有误");
                        }
                    }
                });
    }
    Subscription subscription;
    String verifyCode;

    private void getVerifyCode(final int seconds) {
        // Any earlier countdown is cancelled first, so repeated calls restart the timer instead of
        // running two at once.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // The interval emits 0, 1, 2 and so on, starting at once. take(seconds + 1) keeps 61
        // values for 60, and map turns them into 60 down to 0. The button therefore shows 60 to 0
        // and then completes.
        subscription = Observable.interval(0, 1, TimeUnit.SECONDS)
                .take(seconds + 1)
                .map(new Func1<Long, Long>() {
                    @Override
                    public Long call(Long aLong) {
                        return seconds - aLong;
                    }
                })
                .doOnSubscribe(new Action0() {
                    @Override
                    public void call() {
                        // This runs once, at subscription: the button is disabled and the code
                        // request goes out as the countdown starts.
                        getVerifyCode.setEnabled(false);
                        Map<String,String> map = new HashMap<String, String>();
                        map.put("type","unbound");
                        presenter.getVerifyCode(map,ConstantValues.Request.GET_VERIFY_CODE);
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Long>() {
                    @Override
                    public void onCompleted() {
                        // After the last tick the label returns to its request text and the button
                        // is enabled again.
                        getVerifyCode.setText(R.string.get_verify_code);
                        getVerifyCode.setEnabled(true);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(Long count) {
                        String formatStr = getResources().getString(R.string.retrieve_verify_code);
                        getVerifyCode.setText(String.format(formatStr, count));
                    }
                });
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unsubscribing stops the timer from updating views after the activity is gone.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
    }

    @Override
    public void stopProcess() {

    }

    @Override
    public void showFailUI(int code, String msg) {

    }

    @Override
    public void changeUI(VerifyCodeBean o, int which) {
        // A null reply leaves any code stored earlier unchanged.
        if (o != null){
            verifyCode = o.getCode();
        }
    }
}
