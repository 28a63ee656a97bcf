/*
 * Collects a new password twice and submits it together with the verification code passed in as an
 * extra. The submit button's throttled click handler validates both fields and, when they pass,
 * calls the presenter. The presenter reports back through the IView callbacks: changeUI closes the
 * screen and showFailUI toasts the returned message. isClickSubmitBtn ties the progress dialog to
 * requests the user started.
 */
package com.velveto.ui.activity;

import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.velveto.R;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

/**
 * Description: 确认密码界面
 */
@EActivity(R.layout.activity_modify_pwd_submit)
public class ModifyPwdSubmitActivity extends BaseActivity implements IView {

    IUserCenterPresenter presenter;

    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    EditText inputPwd;
    @ViewById
    EditText inputPwdAgain;
    @ViewById
    Button next;

    @Extra
    String verifyCode;

    /**
     * Set on the first submit tap. showProcess and stopProcess only touch the dialog once it is
     * true, so progress calls before any tap show nothing.
     */
    boolean isClickSubmitBtn;

    @AfterViews
    void init() {
        // isInit stops the setup from running twice, which would add a second click subscription
        // and replace the presenter.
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

        // throttleFirst passes the first tap and drops further taps within the following second,
        // which limits duplicate modifyPwd requests.
        RxView.clicks(next).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                isClickSubmitBtn = true;

                // Checks run in order and stop at the first failure: the first field is non-empty
                // and exactly 6 characters, the second is non-empty and 6 characters, then both
                // are equal. For example, "123456" and "123465" pass the length checks and end at
                // the mismatch toast.
                if (!TextUtils.isEmpty(inputPwd.getText().toString())) {
                    if (inputPwd.getText().toString().length() == 6) {
                        if (TextUtils.isEmpty(inputPwdAgain.getText().toString())) {
                            showToastSafe("请再次输入密码");
                        } else {
                            if (inputPwdAgain.getText().toString().length() != 6) {
                                showToastSafe("输入密码格式不正确");
                            } else {
                                if (!inputPwd.getText().toString().equals(inputPwdAgain.getText().toString())) {
                                    showToastSafe("两次输入的密码不一致");
                                } else {
                                    // verifyCode comes from the launching intent, and the first
                                    // field's text is sent as the new password.
                                    presenter.modifyPwd(verifyCode, inputPwd.getText().toString(), ConstantValues.Request.MODIFY_PWD);
                                }
                            }
                        }
                    } else {
                        showToastSafe("输入密码格式不正确");
                    }
                } else {
                    showToastSafe("输入密码格式不正确");
                }
            }
        });
    }

    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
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
    public void showFailUI(int id, String msg) {
        showToastSafe(msg);
    }

    @Override
    public void changeUI(Object data, int which) {
        // The result data is not read, so any changeUI call counts as success.
        showToastSafe("修改成功");
        finish();
    }
}
