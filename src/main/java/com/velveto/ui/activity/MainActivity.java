/*
 * Hosts four tab fragments switched by four RadioButtons, and asks an IOtherPresenter for version
 * info once during setup. Checking a tab unchecks the others. Their unchecking callbacks hide
 * their fragments, while the checked tab's fragment is shown or created under its tag, and the
 * exam tab is rebuilt on each selection. A version result with update_code 1 or 2 shows an update
 * dialog whose confirm button needs storage permission first. Back must be pressed twice within
 * two seconds to finish.
 */
package com.velveto.ui.activity;

import android.Manifest;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.ActivityCollector;
import com.velveto.R;
import com.velveto.download.DownloadHelper;
import com.velveto.pojo.VersionUpdate;
import com.velveto.presenter.IOtherPresenter;
import com.velveto.presenter.OtherPresenterImpl;
import com.velveto.ui.fragment.ExamCenterFragment_;
import com.velveto.ui.fragment.HomeFragment_;
import com.velveto.ui.fragment.MotherChildFragment_;
import com.velveto.ui.fragment.MyFragment_;
import com.velveto.ui.view.ForceUpdateDialog;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.PermissionListener;

import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

@EActivity(R.layout.activity_main)
public class MainActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener, IView<VersionUpdate> {

    @ViewById
    RadioButton tabOne;
    @ViewById
    RadioButton tabTwo;
    @ViewById
    RadioButton tabThree;
    @ViewById
    RadioButton tabFour;
    @ViewById
    FrameLayout fragmentContainer;

    /**
     * Time of the last back press that only showed the toast. It is 0 until then, so the first
     * press never finishes.
     */
    long lastBackPressedTime;

    IOtherPresenter presenter;

    @AfterViews
    void init(){
        if(!isInit) {
            isInit = true;
            setEvent();
            // performClick checks the first tab, and its onCheckedChanged shows the home fragment,
            // so the listeners must be set before this call.
            tabOne.performClick();
            // The version answer arrives later in changeUI.
            presenter = new OtherPresenterImpl(this);
            presenter.getNewVersion(ConstantValues.Request.GET_NEW_VERSION);
        }
    }

    private void setEvent() {
        tabOne.setOnCheckedChangeListener(this);
        tabTwo.setOnCheckedChangeListener(this);
        tabThree.setOnCheckedChangeListener(this);
        tabFour.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Handles both directions. On a check, it sets every tab's checked state, which fires this
        // callback with false for the tab that was checked before. Example: with tab one checked,
        // tapping tab two unchecks tab one, which hides fragment first, and then shows second.
        // setChecked on a tab already in that state fires nothing.
        final int checkId = buttonView.getId();
        if(isChecked){
            tabOne.setChecked(checkId == R.id.tab_one ? true : false);
            tabTwo.setChecked(checkId == R.id.tab_two ? true : false);
            tabThree.setChecked(checkId == R.id.tab_three ? true : false);
            tabFour.setChecked(checkId == R.id.tab_four ? true : false);
            showFragment(checkId);
        }
        else {
            // Hiding keeps the fragment in the manager under its tag, so showFragment can show it
            // again.
            String tag = getTagById(checkId);
            Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
            if(fragment != null){
                getSupportFragmentManager().beginTransaction()
                        .hide(fragment)
                        .commit();
            }
        }
    }

    /**
     * Looks the fragment up by tag. If none is found, it builds the tab's fragment and adds it
     * under that tag; otherwise it shows the existing one.
     */
    private void showFragment(int checkId) {
        String tag = getTagById(checkId);
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(tag);
        // The exam tab ("second") is never reshown. The old one is removed, and a new fragment is
        // built and added each time it is selected.
        if("second".equals(tag)){
            if(fragment != null){
                getSupportFragmentManager().beginTransaction().remove(fragment).commit();
            }
            fragment = null;
        }
        if(fragment == null){
            switch (checkId){
                case R.id.tab_one:
                    fragment = HomeFragment_.builder().build();
                    break;
                case R.id.tab_two:
                    fragment = ExamCenterFragment_.builder().build();
                    break;
                case R.id.tab_three:
                    fragment = MotherChildFragment_.builder().build();
                    break;
                case R.id.tab_four:
                    fragment = MyFragment_.builder().build();
                    break;
            }
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, tag)
                    .commit();
        }
        else {
            getSupportFragmentManager().beginTransaction()
                    .show(fragment)
                    .commit();
        }
    }

    /**
     * Maps a tab id to its fragment tag. Any other id gives an empty string.
     */
    private String getTagById(int checkId) {
        String tag = "";
        switch (checkId){
            case R.id.tab_one:
                tag = "first";
                break;
            case R.id.tab_two:
                tag = "second";
                break;
            case R.id.tab_three:
                tag = "third";
                break;
            case R.id.tab_four:
                tag = "fourth";
                break;
        }
        return tag;
    }

    @Override
    public void onBackPressed() {
        // Example: presses at 10000 ms and 11500 ms are 1500 ms apart, under 2000, so the second
        // press finishes. A second press at 12500 ms instead only shows the toast and resets the
        // time.
        if(System.currentTimeMillis() - lastBackPressedTime < 2000) {
            finish();
        }
        else {
            lastBackPressedTime = System.currentTimeMillis();
            Toast.makeText(this, "再按一次退出", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void showNetErrorUI() {
        showToastSafe(getResources().getString(R.string.no_net_tip));
    }

    @Override
    public void showProcess() {
        // Every request shows the loading dialog, and this screen only sends the version check.
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {

    }

    @Override
    public void changeUI(VersionUpdate versionUpdate, int which) {
        // Any non-null result goes to the dialog, whatever which is.
        if(versionUpdate != null){
            showUpdateDialog(versionUpdate);
        }
    }

    /**
     * update_code 0 shows nothing. Codes 1 and 2 set the cancel text, and any other value keeps
     * the layout's own cancel text but still shows the dialog.
     */
    private void showUpdateDialog(final VersionUpdate versionUpdate) {
        final int code = versionUpdate.getUpdate_code();
        if(code == 0){
            return;
        }
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_version_update, null);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.contents);
        title.setText(versionUpdate.getTitle());
        content.setText(versionUpdate.getContent());

        TextView cancelTv = view.findViewById(R.id.cancel);
        TextView confirmTv = view.findViewById(R.id.confirm);
        if(code == 1){
            cancelTv.setText(getResources().getString(R.string.later_update));
        }
        if(code == 2) {
            cancelTv.setText(getResources().getString(R.string.exit_app));
        }
        confirmTv.setText(getResources().getString(R.string.update_right_now));

        DisplayMetrics dm = getResources().getDisplayMetrics();
        // The content width is 85% of the screen, for example 918 px on a screen 1080 px wide.
        int width = (int)(dm.widthPixels * 0.85f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT);
        final Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.addContentView(view, params);
        // Not cancelable, so back presses and outside taps do not close the dialog, and only its
        // two buttons do.
        dialog.setCancelable(false);
        dialog.show();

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
                        // For code 2, cancel removes all tracked activities and ends the process.
                        dialog.dismiss();
                        if(code == 2) {
                            ActivityCollector.removeAllActivity();
                            System.exit(0);
                        }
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
                        // Without storage permission the dialog stays and only the permission
                        // request runs. No download starts from this tap, only from the next one.
                        if(checkPermission()) {
                            dialog.dismiss();
                            if(!TextUtils.isEmpty(versionUpdate.getDownload_url())) {
                                if(code == 1){//普通版本更新
                                    showToastSafe(getResources().getString(R.string.download_tip));
                                    //存储md5值
                                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(MainActivity.this);
                                    // commit writes synchronously, so the md5 is stored under the
                                    // key md5 before the download starts.
                                    prefs.edit().putString("md5", versionUpdate.getMd5()).commit();

                                    DownloadHelper.downloadUrl(MainActivity.this, versionUpdate.getDownload_url());
                                }
                                else if(code == 2){ //强制版本更新
                                    // This local dialog shadows the update dialog. It receives the
                                    // url and md5 directly rather than through preferences.
                                    ForceUpdateDialog dialog = new ForceUpdateDialog(MainActivity.this, R.style.dialogStyle);
                                    dialog.setUrl(versionUpdate.getDownload_url(), versionUpdate.getMd5());
                                    dialog.show();
                                }
                            }
                        }
                        else {
                            requestPermission();
                        }
                    }
                });
    }

    /**
     * Only write-external-storage permission is checked.
     */
    private boolean checkPermission(){
        return AndPermission.hasPermission(MainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    private void requestPermission(){
        // The listener checks request code 200. Its callbacks only show a toast, so the user must
        // tap update again after granting.
        AndPermission.with(this)
                .requestCode(200)
                .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .callback(listener)
                .start();
    }

    private PermissionListener listener = new PermissionListener() {
        @Override
        public void onSucceed(int requestCode, List<String> grantedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(MainActivity.this, "获取存储权限", Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void onFailed(int requestCode, List<String> deniedPermissions) {
            if (requestCode == 200) {
                Toast.makeText(MainActivity.this, "禁止存储权限", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
