/*
 * Runs the settings screen: it shows the cache size, the mobile-network playback and push switches
 * from UserPref_, and a logout button only for a logged-in user. Taps reach onClick, which flips
 * stored preferences or starts presenter requests. The presenters report back through the IView
 * methods, and changeUI chooses between the update dialog and logout cleanup by request tag.
 * Clearing the cache is confirmed in a dialog, runs on a worker thread, and reports to
 * ClearCacheHandler. init must run before clearing, because it creates that handler.
 */
package com.velveto.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveto.ActivityCollector;
import com.velveto.MainApp;
import com.velveto.R;
import com.velveto.download.DownloadHelper;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.pojo.VersionUpdate;
import com.velveto.prefs.UserPref_;
import com.velveto.presenter.OtherPresenterImpl;
import com.velveto.presenter.UserCenterPresenterImpl;
import com.velveto.ui.view.ForceUpdateDialog;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.utils.FileUtils;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;
import com.umeng.message.IUmengCallback;

import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.sharedpreferences.Pref;

import rx.Observer;

@EActivity(R.layout.activity_system_setting)
public class SystemSettingActivity extends BaseActivity implements View.OnClickListener,IView {
    /**
     * Persisted user settings. init reads them for the starting switch states, onClick flips them,
     * and the LOGIN_OUT branch of changeUI empties the token and user JSON.
     */
    @Pref
    UserPref_ pref;
    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    RelativeLayout versionContainer;
    @ViewById
    RelativeLayout notifySettingContainer;
    @ViewById
    TextView switchBtn,notifySetting,versionText;
    @ViewById
    TextView clearCache;
    @ViewById
    Button loginOut;

    /**
     * Values of Message.what that the cache-clearing worker sends to ClearCacheHandler, one for
     * each outcome.
     */
    private final static int CLEAN_SUC = 1001;
    private final static int CLEAN_FAIL = 1002;
    /**
     * Created once in init. The worker thread in showClearDialog posts to it, so a clear started
     * before init would have no handler.
     */
    ClearCacheHandler handler;
    @AfterViews
    void init(){
        // The isInit guard from BaseActivity limits the handler, listeners and initial view states
        // to a single setup per instance.
        if (!isInit){
            isInit = true;
            handler = new ClearCacheHandler(this);
            // A total of zero is shown as the literal "0" rather than through formatFileSize. Any
            // other total is measured again and then formatted, which means both cache directories
            // are walked twice.
            clearCache.setText(calculateCacheSize()==0?"0":FileUtils.formatFileSize(calculateCacheSize()));
            setEvent();
            versionText.setText("当前版本：1.5.0");
            // A view's selected state stands for the switch being on, so each starts from its
            // stored boolean.
            switchBtn.setSelected(pref.playInMoveNet().get());
            notifySetting.setSelected(pref.openPush().get());
            // The logout button appears only when a non-empty token is stored. Logout later
            // empties that token.
            if (!TextUtils.isEmpty(pref.token().get())){
                loginOut.setVisibility(View.VISIBLE);
            }else {
                loginOut.setVisibility(View.GONE);
            }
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
        // All four views send taps to onClick, which tells them apart by view id. The cache label
        // has no listener here; clearing goes through clearCache(View).
        notifySettingContainer.setOnClickListener(this);
        switchBtn.setOnClickListener(this);
        versionContainer.setOnClickListener(this);
        loginOut.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.notify_setting_container:
                // The old value is read, its negation is stored and its negation is shown. The
                // read below therefore sees the new value: old false stores true and enables push,
                // old true stores false and disables it.
                boolean isOpenPush = pref.openPush().get();
                pref.openPush().put(!isOpenPush);
                notifySetting.setSelected(isOpenPush?false:true);
                if (pref.openPush().get()){
                    // Both callbacks are empty. The preference and the view have already changed
                    // before this call, whatever the push agent reports.
                    MainApp.pushAgent.enable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                }else {
                    MainApp.pushAgent.disable(new IUmengCallback() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure(String s, String s1) {

                        }
                    });
                }
                break;
            case R.id.switch_btn:
                // This uses the same flip as push, but the view is updated before the preference
                // is written. Old true becomes false in both.
                boolean isPlayInMoveNet = pref.playInMoveNet().get();
                switchBtn.setSelected(!isPlayInMoveNet);
                pref.playInMoveNet().put(isPlayInMoveNet?false:true);
                break;
            case R.id.version_container:
                // GET_NEW_VERSION is the tag that changeUI receives with the version-check result.
                new OtherPresenterImpl(this).getNewVersion(ConstantValues.Request.GET_NEW_VERSION);
                break;
            case R.id.login_out:
                // LOGIN_OUT is the tag that changeUI receives once logout completes.
                new UserCenterPresenterImpl(this).loginOut(ConstantValues.Request.LOGIN_OUT);
                break;
        }
    }

    /**
     * Only opens the confirmation dialog. Deletion starts from that dialog's confirm button.
     */
    public void clearCache(View v){
        showClearDialog();
    }

    /**
     * Adds the internal cache directory to the external one, and counts the external one only
     * while external storage is mounted. These are the same directories clearAllCache deletes.
     */
    private long calculateCacheSize() {
        long fileSize = FileUtils.getFileSize(MainApp.getInstance().getCacheDir()); // data/data/packageName/cache
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果有外置存储卡
            fileSize += FileUtils.getFileSize(getExternalCacheDir()); // sdcard/android/data/packageName/cache
        }

        return fileSize;
    }

    /**
     * Deletes exactly what calculateCacheSize measures, so a measured size of 0 afterwards means
     * both directories are empty.
     */
    private void clearAllCache(Context context) {
        FileUtils.deleteFileOrDir(context.getCacheDir());
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) { // 如果有外置存储卡
            FileUtils.deleteFileOrDir(context.getExternalCacheDir());
        }
    }
    /**
     * Created in init on the main thread, so handleMessage runs there. The worker thread in
     * showClearDialog reports through CLEAN_SUC or CLEAN_FAIL instead of touching views, which
     * are reached through the activity.
     */
    static class ClearCacheHandler extends Handler{
        /**
         * handleMessage casts this to SystemSettingActivity and BaseActivity, so it must be given
         * a SystemSettingActivity.
         */
        private Activity activity;
        public ClearCacheHandler(Activity activity){
            this.activity = activity;
        }
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case CLEAN_SUC:
                    ((SystemSettingActivity) activity).clearCache.setText("0");
                    ((BaseActivity) activity).showToastSafe("清除成功");
                    break;
                case CLEAN_FAIL:
                    ((BaseActivity) activity).showToastSafe("清除失败");
                    break;
            }
        }
    }
    @Override
    public void showNetErrorUI() {

    }

    @Override
    public void showProcess() {
        // showProcess and stopProcess map the presenter's progress calls onto BaseActivity's
        // loading dialog.
        startDialog();
    }

    @Override
    public void stopProcess() {
        stopDialog();
    }

    @Override
    public void showFailUI(int code, String msg) {
        // Failures from the version check and from logout both show the server message as a toast.
        // The code is ignored.
        showToastSafe(msg);
    }

    /**
     * which is the tag passed to the presenter: GET_NEW_VERSION is the version check and LOGIN_OUT
     * is logout. A null or non-VersionUpdate result for GET_NEW_VERSION is treated as already being
     * on the latest version.
     */
    @Override
    public void changeUI(Object o, int which) {
        switch (which) {
            case ConstantValues.Request.GET_NEW_VERSION:
                if (o != null && o instanceof VersionUpdate) {
                    VersionUpdate versionUpdate = (VersionUpdate) o;
                    //提示用户更新
                    showUpdateDialog(versionUpdate);
                }else {
                    //当前已经是最新版本
                    showToastSafe(getResources().getString(R.string.current_is_latest_version));
                }
                break;
            case ConstantValues.Request.LOGIN_OUT:
                // Stored credentials and the in-memory user are cleared before the event is
                // posted, so subscribers that read them already see a logged-out state.
                pref.token().put("");
                pref.userJson().put("");
                MainApp.userInfo = null;
                LoginStateChangeEvent event = new LoginStateChangeEvent();
                // State 0 marks logout. ValuableBookDetailActivity reloads its data only for state
                // 1.
                event.state = 0;
                EventBusWrapper.post(event);
                // Opens the login screen and closes settings, so Back does not return to a screen
                // for a logged-out user.
                LoginActivity_.intent(this).start();
                finish();
                break;
        }
    }
    private void showUpdateDialog(final VersionUpdate versionUpdate){
        // Read as 0 for no update, 1 for optional and 2 for forced. Code 0 only shows a toast. Any
        // other value still shows the dialog, with the cancel label left as the layout defines it.
        final int code = versionUpdate.getUpdate_code();
        if (code == 0){
            showToastSafe(getResources().getString(R.string.current_is_latest_version));
            return;
        }
        View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_version_update, null);
        TextView title = view.findViewById(R.id.title);
        TextView content = view.findViewById(R.id.contents);
        title.setText(versionUpdate.getTitle());
        content.setText(versionUpdate.getContent());
        final TextView cancelTv = view.findViewById(R.id.cancel);
        final TextView confirmTv = view.findViewById(R.id.confirm);
        if (code == 1){//选择性更新
            cancelTv.setText(getResources().getString(R.string.later_update));
        }
        if (code == 2){//强制更新
            cancelTv.setText(getResources().getString(R.string.exit_app));
        }
        confirmTv.setText(getResources().getString(R.string.update_right_now));
        // The dialog is 85% of the screen width. For example, 1080 px gives (int)(1080*0.85f) =
        // 918 px.
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.addContentView(view, params);
        // Back and outside taps cannot close the dialog, so the user must press cancel or confirm.
        // For a forced update those lead only to exiting or updating.
        dialog.setCancelable(false);
        dialog.show();
        // throttleFirst ignores further taps within one second of a handled tap, so dismiss and
        // exit run once per press.
        RxView.clicks(cancelTv)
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
                                   dialog.dismiss();
                                   if (code == 2){
                                      // Refusing a forced update closes every activity tracked by
                                      // ActivityCollector and then ends the process.
                                      ActivityCollector.removeAllActivity();
                                       System.exit(0);
                                   }
                               }
                           }
                );
        RxView.clicks(confirmTv)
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
                                   dialog.dismiss();
                                   // With an empty download URL, confirm only closes the dialog,
                                   // even for a forced update.
                                   if (!TextUtils.isEmpty(versionUpdate.getDownload_url())){
                                       if (code == 1){//选择性更新
                                           showToastSafe(getResources().getString(R.string.download_tip));
                                           // The md5 is written with commit, which is synchronous,
                                           // so it is stored under "md5" before the download
                                           // starts.
                                           SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SystemSettingActivity.this);
                                           prefs.edit().putString("md5",versionUpdate.getMd5()).commit();
                                           DownloadHelper.downloadUrl(SystemSettingActivity.this,versionUpdate.getDownload_url());
                                       }else if (code == 2){//强制更新
                                           // A forced update hands the URL and md5 to
                                           // ForceUpdateDialog instead of DownloadHelper. This
                                           // local dialog hides the already-dismissed outer one.
                                           ForceUpdateDialog dialog = new ForceUpdateDialog(SystemSettingActivity.this,R.style.dialogStyle);
                                           dialog.setUrl(versionUpdate.getDownload_url(),versionUpdate.getMd5());
                                           dialog.show();
                                       }
                                   }
                               }
                           }
                );
    }
    /**
     * Builds its dialog the same way as the update dialog: 85% width and not cancelable. Cancel
     * only dismisses it.
     */
    private void showClearDialog(){
        View view = LayoutInflater.from(this).
                inflate(R.layout.dialog_clear_cache, null);
        final TextView cancelTv = view.findViewById(R.id.cancel);
        final TextView confirmTv = view.findViewById(R.id.confirm);
        int width = (int)(getResources().getDisplayMetrics().widthPixels*0.85f);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
        final Dialog dialog = new Dialog(this, R.style.dialogStyle);
        dialog.addContentView(view, params);
        dialog.setCancelable(false);
        dialog.show();
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        confirmTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Deletion and re-measuring run off the main thread. The result reaches the label
                // only through handler messages.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            clearAllCache(SystemSettingActivity.this);
                            // After a 300 ms pause the cache is measured again. Exactly 0 counts
                            // as success and anything left counts as failure. An exception is only
                            // printed and sends no message, so the user sees no toast.
                            Thread.sleep(300);
                            if (calculateCacheSize() == 0){
                                handler.sendEmptyMessage(CLEAN_SUC);
                            }else {
                                handler.sendEmptyMessage(CLEAN_FAIL);
                            }

                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }).start();

            }
        });
    }
}
