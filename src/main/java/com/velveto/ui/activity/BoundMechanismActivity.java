/*
 * Shows the organisation the signed-in user is bound to, a not-bound panel, or a no-network panel,
 * and opens the binding screen. On first view setup it wires listeners, creates the presenter and
 * asks it for the bound organisation. The presenter answers through the IView callbacks: changeUI
 * with a result, showFailUI, or showNetErrorUI. Each answer inflates one of three ViewStubs on
 * first use, then toggles which one is visible along with the bind button. The request is repeated
 * on restart and when the no-network panel is tapped.
 */
package com.velveto.ui.activity;

import android.Manifest;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.pojo.BoundMechanism;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.bumptech.glide.Glide;
import com.jakewharton.rxbinding.view.RxView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

/**
 * 已绑定机构
 */

@EActivity(R.layout.activity_bound_mechanism)
public class BoundMechanismActivity extends BaseActivity implements IView<BoundMechanism>,TitleActionBar.OnClickListener,View.OnClickListener {

    @ViewById TitleActionBar titleActionBar;
    @ViewById ViewStub notBoundMechanism;
    @ViewById ViewStub boundMechanism;
    @ViewById ViewStub noNet;
    @Pref UserPref_ pref;
    /**
     * Filled from the launching intent and overwritten by each non-null result in changeUI, which
     * is the only caller of initPage, so it is set whenever initPage reads it.
     */
    @Extra BoundMechanism bound;

    /**
     * Looked up inside the inflated bound layout; these stay null until initPage first inflates
     * that stub.
     */
    ImageView image;
    TextView orgName,linkMan,linkPhone;
    @ViewById Button bindNewMechanism;


    IUserCenterPresenter presenter;

    /**
     * The isInit flag makes listener wiring, presenter creation and the first request happen once;
     * onRestart and the retry tap rely on presenter having been set here.
     */
    @AfterViews
    void init(){
        if (!isInit){
            isInit = true;
            setEvent();
            presenter = new UserCenterPresenterImpl(this);
            presenter.getBoundMechanism(ConstantValues.Request.GET_BOUND_MECHANISM);
        }
    }

    /**
     * A ViewStub loses its parent once inflated, so the parent check limits inflation and the view
     * lookups to the first call; later calls reuse the cached views, and setVisibility on the
     * inflated stub applies to the inflated layout.
     */
    private void initPage(){
        if (boundMechanism.getParent()!=null){
            View view = boundMechanism.inflate();
            image  = view.findViewById(R.id.image);
            orgName = view.findViewById(R.id.org_name);
            linkMan = view.findViewById(R.id.link_man);
            linkPhone = view.findViewById(R.id.link_phone);
        }
        if (bound!=null) {
            // Glide shows the dl drawable while loading and when the image fails; the link_man and
            // link_phone strings are format patterns that take the contact name and phone.
            Glide.with(this).load(bound.getImage()).placeholder(R.drawable.dl).error(R.drawable.dl).into(image);
            orgName.setText(bound.getName());
            String linkManStr = getResources().getString(R.string.link_man);
            linkMan.setText(String.format(linkManStr,bound.getHead_name()));
            String linkPhoneStr = getResources().getString(R.string.link_phone);
            linkPhone.setText(String.format(linkPhoneStr,bound.getHead_mobile()));
        }
        boundMechanism.setVisibility(View.VISIBLE);
        notBoundMechanism.setVisibility(View.GONE);
        bindNewMechanism.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
    }

    /**
     * The bind button stays visible here so a user with no organisation can start binding one.
     */
    private void showNoData(){
        if (notBoundMechanism.getParent()!=null){
            notBoundMechanism.inflate();
        }
        boundMechanism.setVisibility(View.GONE);
        notBoundMechanism.setVisibility(View.VISIBLE);
        bindNewMechanism.setVisibility(View.VISIBLE);
        noNet.setVisibility(View.GONE);
    }

    /**
     * The retry listener is attached only on first inflation; the bind button is hidden while this
     * panel is shown.
     */
    private void initNetError(){
        if (noNet.getParent()!=null){
            View view = noNet.inflate();
            LinearLayout container = view.findViewById(R.id.container);
            container.setOnClickListener(this);
        }
        boundMechanism.setVisibility(View.GONE);
        notBoundMechanism.setVisibility(View.GONE);
        bindNewMechanism.setVisibility(View.GONE);
        noNet.setVisibility(View.VISIBLE);
    }


    private void setEvent(){
        titleActionBar.setListener(this);
        // throttleFirst passes the first click and drops further clicks for one second, so a
        // double tap opens one screen. With no token the user goes to login; with one, camera
        // permission is checked, and requested if missing, before the binding screen opens.
        RxView.clicks(bindNewMechanism).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                if (!TextUtils.isEmpty(pref.token().get()))
                    if (checkPermission()) {
                        BindMechanismActivity_.intent(BoundMechanismActivity.this).start();
                    } else {
                        requestPermission();
                    }
                else
                    LoginActivity_.intent(BoundMechanismActivity.this).start();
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

    @Override
    public void showFailUI(int code, String msg) {
        // Only code -1 switches to the not-bound panel; any other failure code leaves the current
        // panel unchanged.
        if (code==-1) {
            showNoData();
        }
    }

    @Override
    public void changeUI(BoundMechanism boundMechanism, int which) {
        // The parameter shadows the ViewStub field of the same name; initPage uses the field, and
        // the result reaches it through bound.
        if (boundMechanism!=null){
            bound = boundMechanism;
            // The "my" tab reads the organisation shown from this result (request 102).
            setResult(RESULT_OK, new Intent().putExtra("company", boundMechanism));
            initPage();
        }else{
            showNoData();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Back from binding: shows the organisation bound now.
        presenter.getBoundMechanism(ConstantValues.Request.GET_BOUND_MECHANISM);
    }

    @Override
    public void onBackClick() {
        finish();
    }

    @Override
    public void onRightClick() {

    }

    @Override
    public void onClick(View v) {
        // container is the no-network panel's root, so tapping anywhere on it retries the same
        // request.
        switch (v.getId()){
            case R.id.container:
                presenter.getBoundMechanism(ConstantValues.Request.GET_BOUND_MECHANISM);
                break;
        }
    }


    /**
     * 动态权限申请
     */
    private PermissionListener listener = new PermissionListener() {
        // Both outcomes open the binding screen; the toast only reports whether camera access was
        // granted.
        @Override
        public void onSucceed(int requestCode, List<String> grantPermissions) {
            // 200 is the request code set in requestPermission.
            if (requestCode == 200) {
                Toast.makeText(BoundMechanismActivity.this,"获取相机权限",Toast.LENGTH_SHORT).show();
                BindMechanismActivity_.intent(BoundMechanismActivity.this).start();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(BoundMechanismActivity.this,"禁止相机权限",Toast.LENGTH_SHORT).show();
                BindMechanismActivity_.intent(BoundMechanismActivity.this).start();
            }
        }
    };

    /**
     * 检测权限
     */
    private boolean checkPermission(){
        return AndPermission.hasPermission(BoundMechanismActivity.this,Manifest.permission.CAMERA);
    }

    /**
     * 请求动态权限
     */
    private void requestPermission(){
        // Request code 200 is what both listener callbacks check before acting.
        AndPermission.with(BoundMechanismActivity.this).requestCode(200).permission(Manifest.permission.CAMERA).callback(listener).start();
    }
}
