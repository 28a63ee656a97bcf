/*
 * Binds the user to a training organization by verification code in two presenter round trips. A
 * throttled button click sends the entered code as a GET_COMPANY_INFO request. changeUI receives
 * the BoundMechanism result and opens a confirmation dialog. Its confirm button sends a
 * BIND_COMPANY request, and a success for that request shows a toast and finishes the hosting
 * activity. The presenter calls back through the IView methods for progress dialogs and failure
 * toasts.
 */
package com.velveto.ui.fragment;

import android.app.Dialog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.BoundMechanism;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

@EFragment(R.layout.fragment_verify_code_bind)
public class VerifyCodeBindFragment extends BaseFragment implements IView {

    @ViewById
    EditText inputVerifyCode;
    @ViewById
    Button confirmBind;

    IUserCenterPresenter presenter;

    @AfterViews
    void init(){
        if(!isInit) {
            isInit = true;
            // Integer division: on a 1080-pixel-wide screen the button is set to 540 pixels.
            confirmBind.setWidth(getResources().getDisplayMetrics().widthPixels / 2);
            presenter = new UserCenterPresenterImpl(this);
            // throttleFirst lets through only the first click in any one-second window, so rapid
            // taps send one request.
            RxView.clicks(confirmBind).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
                @Override
                public void onCompleted() {
                }

                @Override
                public void onError(Throwable e) {
                }

                @Override
                public void onNext(Void aVoid) {
                    // Empty input only shows a toast; any non-empty text, including spaces, is
                    // sent as the code.
                    if (TextUtils.isEmpty(inputVerifyCode.getText().toString()))
                        showToastSafe("输入实训机构验证码");
                    else
                        presenter.getCompanyInfo(inputVerifyCode.getText().toString(), ConstantValues.Request.GET_COMPANY_INFO);
                }
            });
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
    }

    @Override
    public void changeUI(Object o, int which) {
        switch (which){
            // Results that are null or not a BoundMechanism are ignored, so no dialog opens.
            case ConstantValues.Request.GET_COMPANY_INFO:
                if(o !=null && o instanceof BoundMechanism){
                    initDialog((BoundMechanism) o);
                }
                break;
            // Finishing the activity assumes the fragment is still attached; getActivity() is not
            // checked here.
            case ConstantValues.Request.BIND_COMPANY:
                showToastSafe(getResources().getString(R.string.bind_company_success));
                getActivity().finish();
                break;
        }
    }

    private void initDialog(final BoundMechanism bind) {

        // Also returns when the fragment is detached, since inflation and the Dialog both need the
        // activity context.
        if(bind == null || getActivity() == null ) return;
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_bind_company, null);
        TextView orgName = view.findViewById(R.id.org_name);
        TextView linkPhone = view.findViewById(R.id.link_phone);
        orgName.setText(bind.getName());
        String linkPhoneStr = getResources().getString(R.string.link_mobile);
        linkPhone.setText(String.format(linkPhoneStr ,bind.getHead_mobile()));
        TextView cancelTv = view.findViewById(R.id.cancel);
        TextView confirmTv = view.findViewById(R.id.confirm);
        // Divides before multiplying in integer arithmetic: 1080 / 10 = 108, times 9 gives 972
        // pixels.
        int width = getResources().getDisplayMetrics().widthPixels / 10 * 9;
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width,  LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog dialog = new Dialog(getActivity(), R.style.dialogStyle);
        dialog.addContentView(view, params);
        // Not cancelable, so back presses do not close it; only the cancel or confirm buttons
        // dismiss it.
        dialog.setCancelable(false);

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

        RxView.clicks(confirmTv).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {
            }

            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(Void aVoid) {
                // Sends the selected organization's id with the fixed value 1; the dialog closes
                // at once while the presenter's own callbacks report progress and the result.
                presenter.bindCompany(bind.getId(), 1, ConstantValues.Request.BIND_COMPANY);
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
