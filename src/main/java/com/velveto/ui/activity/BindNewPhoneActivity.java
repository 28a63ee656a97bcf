/*
 * Changes the account's phone number in two steps: requesting a code for the entered new number,
 * then submitting the code passed in as an extra together with the typed code and the new number.
 * The code button starts a 60-second countdown whose subscribe step also sends the request.
 * isClickSubmitBtn decides whether presenter callbacks show the progress dialog, so only the
 * submit request blocks the screen. On success a PhoneChangeEvent carrying the new number is
 * posted and the activity finishes.
 */
package com.velveto.ui.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.PhoneChangeEvent;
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
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Func1;

/**
 * 绑定新手机号
 */
@EActivity(R.layout.activity_bind_new_phone)
public class BindNewPhoneActivity extends BaseActivity implements IView {
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    EditText inputPhone;
    @ViewById
    TextView getVerifyCode;
    @ViewById
    EditText inputVerifyCode;
    @ViewById
    Button next;
    /**
     * Passed in by the caller and sent as the first code argument to modifyPhone.
     */
    @Extra
    String oldVerifyCode;
    /**
     * Set only when a code is requested, and null until then; submit sends this value, not the
     * current text of inputPhone, so edits made after the request are not submitted.
     */
    String phone;
    /**
     * Filled from the code request's response; submit reads inputVerifyCode rather than this
     * field.
     */
    String newVerifyCode;
    IUserCenterPresenter presenter;

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            setEvent();
            presenter = new UserCenterPresenterImpl(this);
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

            }
        });
        RxView.clicks(getVerifyCode).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Marks this as a code request, so showProcess and stopProcess skip the
                        // dialog for it.
                        isClickSubmitBtn = false;
                        // The number is trimmed before the empty check, so input made only of
                        // spaces is rejected.
                        if (TextUtils.isEmpty(inputPhone.getText().toString().trim())) {
                            showToastSafe("请输入新手机号");
                        } else {
                            phone = inputPhone.getText().toString().trim();
                            getVerifyCode(60);
                        }
                    }
                });
        RxView.clicks(next).throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Void>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Void aVoid) {
                        // Set before modifyPhone so the dialog appears for the submit request.
                        isClickSubmitBtn = true;
                        // Only emptiness is checked, without trimming, so input made only of
                        // spaces is still submitted.
                        if (!TextUtils.isEmpty(inputVerifyCode.getText().toString())) {
                            presenter.modifyPhone(oldVerifyCode, inputVerifyCode.getText().toString(), phone, ConstantValues.Request.MODIFY_PHONE);
                        } else {
                            showToastSafe("输入的验证码有误");
                        }
                    }
                });
    }

    Subscription subscription;
    boolean isClickSubmitBtn;

    /**
     * 获取验证码倒计时
     */
    private void getVerifyCode(final int seconds) {
        // Cancels any running countdown so a restart does not leave two timers writing the label.
        if (subscription != null) {
            subscription.unsubscribe();
        }
        // interval(0, 1 s).take(seconds + 1) emits ticks 0 through seconds, which are mapped to
        // seconds minus the tick; for 60 the label shows 60, 59, ... 0 over about 60 s, and then
        // onCompleted restores the text and re-enables the button.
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
                        // Runs once at subscription, before the first tick: it disables the button
                        // and sends the code request with the mobile number and type bound.
                        getVerifyCode.setEnabled(false);
                        Map<String, String> map = new HashMap<>();
                        map.put("mobile", phone);
                        map.put("type", "bound");
                        presenter.getVerifyCode(map, ConstantValues.Request.GET_VERIFY_CODE);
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
                    public void onNext(Long aLong) {
                        // Runs on the main thread through observeOn; the remaining seconds fill
                        // the format string.
                        String formatStr = getResources().getString(R.string.retrieve_verify_code);
                        getVerifyCode.setText(String.format(formatStr, aLong));
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so the label is not updated after the activity is destroyed.
        if (subscription != null) {
            subscription.unsubscribe();
        }
    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        // Both progress callbacks check the same flag, so a dialog opened for submit is also the
        // one closed.
        if (isClickSubmitBtn) {
            startDialog();
        }
    }

    @Override
    public void stopProcess() {
        if (isClickSubmitBtn) {
            stopDialog();
        }
    }

    @Override
    public void showFailUI(int requestCode, String msg) {
        // Failures from both requests are only toasted; the countdown keeps running.
        showToastSafe(msg);
    }

    @Override
    public void changeUI(Object object, int requestCode) {
        switch (requestCode) {
            case ConstantValues.Request.GET_VERIFY_CODE:
                if (object != null && object instanceof VerifyCodeBean) {
                    newVerifyCode = ((VerifyCodeBean) object).getCode();
                }
                break;
            case ConstantValues.Request.MODIFY_PHONE:
                // The event carries the number captured when the code was requested; finishing
                // right after posting ends the flow.
                showToastSafe("修改成功");
                PhoneChangeEvent event = new PhoneChangeEvent();
                event.phone = phone;
                EventBusWrapper.post(event);
                finish();
                break;
        }
    }
}
