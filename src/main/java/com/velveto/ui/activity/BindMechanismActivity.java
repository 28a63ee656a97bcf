/*
 * Lets a user bind to an organization through either a verification-code tab or a QR-code tab in a
 * ViewPager. A QR code is read either live by the CaptureFragment or from a gallery image, which
 * is resolved on a worker thread and decoded through MyHandler; the text then goes to the
 * presenter for organization info. changeUI opens a result screen for the returned BoundMechanism,
 * and when that screen returns OK with type 2 the presenter binds the company, after which
 * changeUI shows a toast and finishes. The static presenter and filePath are shared with the
 * static MyHandler, so presenter must be set in initPage before any decode callback runs.
 */
package com.velveto.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.BoundMechanism;
import com.velveto.presenter.IUserCenterPresenter;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.fragment.VerifyCodeBindFragment_;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;
import com.uuzuche.lib_zxing.IBindOrganize;
import com.uuzuche.lib_zxing.activity.CaptureFragment;
import com.uuzuche.lib_zxing.activity.CodeUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.OnActivityResult;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

/**
 * 绑定机构
 */
@EActivity(R.layout.activity_bind_mechanism)
public class BindMechanismActivity extends BaseActivity implements IView, ViewPager.OnPageChangeListener, View.OnClickListener, IBindOrganize {
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    ViewPager viewPager;
    @ViewById
    TabLayout tab;
    @ViewById
    RelativeLayout operateLiner;
    @ViewById
    TextView selectImg, openLight;

    /**
     * The two request codes route activity results to onSelectResult and onScanResult
     * respectively.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 0; //打开相册
    private static final int REQUEST_CODE_SHOW_SCAN_RESULT = 1; //扫描二维码后
    private MyHandler handler;
    private List<Fragment> tabFragments = new ArrayList<>();
    MyFragmentPagerAdapter adapter;
    List<String> tabs = new ArrayList<>();
    /**
     * Static so the static MyHandler's decode callback can reach it; each new instance replaces it
     * in initPage.
     */
    static IUserCenterPresenter presenter;
    /**
     * Written by the worker thread in onSelectResult and read by MyHandler after message 1011, so
     * it holds the last picked image's path, or null if none could be resolved.
     */
    static String filePath;
    /**
     * Static flash flag kept in step with every CodeUtils.isLightEnable call here; toggled by the
     * open_light click and cleared when page 0 is selected.
     */
    public static boolean isOpen = false;
    /**
     * Last organization returned for GET_COMPANY_INFO; onScanResult reads its id, so it is set
     * before the result screen that answers REQUEST_CODE_SHOW_SCAN_RESULT is opened.
     */
    BoundMechanism bind;
    /**
     * Current tab index, first supplied as an extra, then updated in onPageSelected and returned
     * by getPosition.
     */
    @Extra
    int pos;

    /**
     * Runs before views are bound, so the titles exist when initPage builds one fragment per
     * title; this order fixes index 0 as code binding and index 1 as QR binding.
     */
    @AfterInject
    void tabInject() {
        tabs.clear();
        tabs.add(getResources().getString(R.string.verify_code_bind));
        tabs.add(getResources().getString(R.string.qr_code_bind));
    }

    @AfterViews
    void initPage() {
        // isInit is set here so the setup below runs once per instance even if this method is
        // called again.
        if (!isInit) {
            isInit = true;
            setEvent();
            presenter = new UserCenterPresenterImpl(this);
            tab.setTabMode(TabLayout.MODE_FIXED);
            tab.setSelectedTabIndicatorColor(ContextCompat.getColor(this, R.color.app_color));
            ViewCompat.setElevation(tab, 10);
            tab.setupWithViewPager(viewPager);
            // Fragments are added by index so tabFragments lines up with tabs; a title without a
            // matching case would get no fragment, and getItem would then fail on ArrayList.get.
            for (int i = 0; i < tabs.size(); i++) {
                switch (i) {
                    case 0:
                        tabFragments.add(VerifyCodeBindFragment_.builder().build());
                        break;
                    case 1: //扫描二维码//自定义扫描fragment
                        CaptureFragment captureFragment = new CaptureFragment();
                        CodeUtils.setFragmentArgs(captureFragment, R.layout.fragment_scan_qr_code);
                        captureFragment.setAnalyzeCallback(analyzeCallback); // 设置扫描成功之后的操作
                        tabFragments.add(captureFragment);
                        break;
                }
            }
            adapter = new MyFragmentPagerAdapter(getSupportFragmentManager());
            viewPager.setAdapter(adapter);
            // Page 0 is the code tab, so the scan tools start hidden; onPageSelected shows them on
            // page 1.
            operateLiner.setVisibility(View.GONE);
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
        viewPager.addOnPageChangeListener(this);
        selectImg.setOnClickListener(this);
        openLight.setOnClickListener(this);
    }

    /**
     * Only RESULT_OK with a type extra of 2 binds, using the id of the bind saved in changeUI; any
     * other type, including the default 0 when the extra is absent, does nothing.
     */
    @OnActivityResult(REQUEST_CODE_SHOW_SCAN_RESULT)
    void onScanResult(int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK) {
            int type = data.getIntExtra("type", 0);
            switch (type) {
                case 2: //绑定二维码提示
                    presenter.bindCompany(bind.getId(), 2, ConstantValues.Request.BIND_COMPANY);
                    break;
            }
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

    /**
     * Every failed request, whether lookup or bind, opens the error screen with the returned
     * message; requestCode is not checked.
     */
    @Override
    public void showFailUI(int requestCode, String msg) {
        ShowScanResultErrorActivity_.intent(this).tip(msg).start();
    }

    @Override
    public void changeUI(Object object, int requestCode) {
        // GET_COMPANY_INFO opens the result screen and continues in onScanResult; BIND_COMPANY
        // ends the whole flow.
        switch (requestCode) {
            case ConstantValues.Request.GET_COMPANY_INFO: //获取扫描二维码返回的结果
                // A result that is not a BoundMechanism is ignored, so no result screen opens.
                if (object != null && object instanceof BoundMechanism) {
                    bind = (BoundMechanism) object;
                    ShowScanResultActivity_.intent(this).boundMechanism(bind).startForResult(REQUEST_CODE_SHOW_SCAN_RESULT);
                }
                break;
            case ConstantValues.Request.BIND_COMPANY: //绑定机构
                showToastSafe(getResources().getString(R.string.bind_company_success));
                finishSelf();
                break;
        }
    }

    /*
        * 显示对话框
        * */
    private void initDialog(BoundMechanism bind) {
        // A null organization shows nothing; otherwise the dialog lists the name and the contact
        // number formatted into the link_mobile string.
        if (bind != null) {
            View view = LayoutInflater.from(BindMechanismActivity.this).inflate(R.layout.dialog_bind_company, null);
            final TextView org_name = view.findViewById(R.id.org_name);
            TextView link_phone = view.findViewById(R.id.link_phone);
            org_name.setText(bind.getName());
            String linkPhoneStr = getResources().getString(R.string.link_mobile);
            link_phone.setText(String.format(linkPhoneStr, bind.getHead_mobile()));
            TextView cancelTv = view.findViewById(R.id.cancel);
            TextView confirmTv = view.findViewById(R.id.confirm);
            // The width is 90% of the screen, with integer division applied first: on a 1080 px
            // screen 1080/10*9 = 972, and on 1085 px it is also 108*9 = 972.
            int px = getResources().getDisplayMetrics().widthPixels / 10 * 9;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(px, ViewGroup.LayoutParams.WRAP_CONTENT);
            final Dialog dialog = new Dialog(this, R.style.dialogStyle);
            dialog.addContentView(view, params);
            dialog.setCancelable(false);
            // Clicks are throttled to the first one per second, so a double tap dismisses or binds
            // only once.
            RxView.clicks(cancelTv).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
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
            RxView.clicks(confirmTv).throttleFirst(1, TimeUnit.SECONDS)
                    .subscribe(new Observer<Void>() {
                        @Override
                        public void onCompleted() {

                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onNext(Void aVoid) {
                            // Confirm does not dismiss the dialog; a successful bind finishes the
                            // activity through changeUI.
                            presenter.bindCompany(bind.getId(), 2, ConstantValues.Request.BIND_COMPANY);
                        }
                    });
            dialog.show();
        }
    }

    /**
     * Serves fragments from tabFragments and titles from tabs by position; getCount uses
     * tabs.size, so both lists must have the same length.
     */
    class MyFragmentPagerAdapter extends FragmentPagerAdapter {

        public MyFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return tabFragments.get(position);
        }

        @Override
        public int getCount() {
            return tabs.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return tabs.get(position);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
                               int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // pos follows the visible tab so getPosition reports it.
        pos = position;
        // The cast relies on initPage placing the CaptureFragment at index 1; its onResume is
        // called directly whenever page 1 is selected.
        if (tabFragments.get(1) != null) {
            CaptureFragment captureFragment = (CaptureFragment) tabFragments.get(1);
            if (position == 1) {
                captureFragment.onResume();
            }
        }
        // Leaving for page 0 hides the scan tools and switches the flash off if it was on, keeping
        // isOpen consistent with the light.
        if (position == 0) {
            operateLiner.setVisibility(View.GONE);
            if (isOpen) { //如果开启闪光灯，则关闭并且关闭图标
                CodeUtils.isLightEnable(false);
                isOpen = false;
            }
        } else {
            operateLiner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_img: //相册选取二维码
                // A fresh MyHandler is created on the main thread for each pick, so it exists
                // before onSelectResult posts to it and delivers on the main looper.
                handler = new MyHandler(this);
                Intent innerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                innerIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                startActivityForResult(innerIntent, REQUEST_CODE_PICK_IMAGE);
                break;
            case R.id.open_light: //开启关闭闪光灯图标
                // Each click flips both the light and isOpen together, so the flag always mirrors
                // the last isLightEnable call.
                if (!isOpen) {
                    CodeUtils.isLightEnable(true);
                    isOpen = true;
                } else {
                    CodeUtils.isLightEnable(false);
                    isOpen = false;
                }
                break;
        }
    }

    @OnActivityResult(REQUEST_CODE_PICK_IMAGE)
    void onSelectResult(int resultCode, Intent data) {
        // A cancelled pick or missing data leaves uri null, and nothing further happens.
        Uri uri = null;
        if (data != null && resultCode == Activity.RESULT_OK)
            uri = data.getData();
        if (null != uri) {
            final Uri picResult = uri;
            // The content-resolver lookup runs off the main thread; its path is stored in the
            // static filePath before message 1011 is posted, so the handler reads the fresh value.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    filePath = getRealFilePath(BindMechanismActivity.this, picResult);
                    handler.sendEmptyMessage(1011);
                }
            }).start();
        }
    }

    //获取图片的绝对路径
    private static String getRealFilePath(Context context, Uri contentUri) {
        // Scheme-less and file URIs return their path directly; content URIs read the DATA column
        // of the first row, giving null if the cursor is null or empty or lacks the column. Any
        // other scheme gives null.
        if (null == contentUri) return null;
        String filePath = null;
        String scheme = contentUri.getScheme();
        if (scheme == null)
            filePath = contentUri.getPath();
        else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            filePath = contentUri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(contentUri, new String[]{MediaStore.Images.ImageColumns.DATA}, null, null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        filePath = cursor.getString(index);
                    }
                }
                // The cursor is closed whenever the query returned one, whether or not a row was
                // read.
                cursor.close();
            }
        }
        return filePath;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any pending 1011 message so no decode starts after the activity is destroyed.
        if (handler != null)
            handler.removeMessages(1011);
    }

    /*
     * 分析图片回调
     */
    CodeUtils.AnalyzeCallback analyzeCallback = new CodeUtils.AnalyzeCallback() {
        @Override
        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
            // The decoded text is sent as the lookup key; a successful lookup continues in
            // changeUI under GET_COMPANY_INFO.
            presenter.getCompanyInfo(result, ConstantValues.Request.GET_COMPANY_INFO);
        }

        @Override
        public void onAnalyzeFailed() {
            ShowScanResultErrorActivity_.intent(BindMechanismActivity.this).tip("不能识别的二维码").start();
        }
    };

    @Override
    public int getPosition() {
        // Returns the tab index held in pos to IBindOrganize callers.
        return pos;
    }

    /**
     * Static, with only a weak reference to the activity, so queued messages do not hold it; the
     * decode itself uses the static filePath and presenter.
     */
    static class MyHandler extends Handler {
        private WeakReference<Activity> weakReference;

        public MyHandler(Activity activity) {
            this.weakReference = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1011:
                    // Decodes the image at filePath; a success follows the same presenter lookup
                    // as a live scan, and a failure opens the error screen.
                    CodeUtils.analyzeBitmap(filePath, new CodeUtils.AnalyzeCallback() {
                        @Override
                        public void onAnalyzeSuccess(Bitmap mBitmap, String result) {
                            presenter.getCompanyInfo(result, ConstantValues.Request.GET_COMPANY_INFO);
                        }

                        @Override
                        public void onAnalyzeFailed() {
                            ShowScanResultErrorActivity_.intent(weakReference.get()).tip("不能识别的二维码").start();
                        }
                    });
                    break;
            }
        }
    }
}
