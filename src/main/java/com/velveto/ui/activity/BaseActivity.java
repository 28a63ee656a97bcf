/*
 * Serves as the base for the app's activities. onCreate records the creating thread and a Handler,
 * registers with the event bus, the 1px receiver and ActivityCollector, and starts the push agent.
 * onDestroy dismisses the dialog and reverses the bus, collector and receiver registrations.
 * onEvent reacts to bus events: a DownloadStateEvent closes every collected activity and exits the
 * process. A TokenInvalidateEvent posts a logged-out LoginStateChangeEvent and clears the stored
 * token and user JSON. If this activity is on top, it also finishes (unless it is MainActivity_),
 * shows a toast and opens LoginActivity_. showToastSafe throttles repeated toasts and moves them
 * to the creating thread, and startDialog and stopDialog reuse one lazily built progress dialog.
 */
package com.velveto.ui.activity;

import android.app.ActivityManager;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Process;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.ActivityCollector;
import com.velveto.R;
import com.velveto.event.DownloadStateEvent;
import com.velveto.event.EventBusWrapper;
import com.velveto.event.LoginStateChangeEvent;
import com.velveto.event.TokenInvalidateEvent;
import com.velveto.prefs.UserPref_;
import com.velveto.receiver.OnepxReceiver;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;

import java.util.List;

import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.UiThread;

/**
 * 所有界面的基类，一些公用方法抽象在此
 */
@EActivity
public class BaseActivity extends AppCompatActivity {

    /**
     * Two seconds in milliseconds, the window within which showToastSafe suppresses a repeat of
     * the same text.
     */
    private static final long TOAST_INTERVAL = 2 * 1000;
    ProgressDialog dialog;
    Toast toast;
    TextView msgTv;

    private long lastToastTime = 0;
    private String lastToastText;
    private int tid;
    private Handler handler;

    /**
     * Subclasses check and set this in their setup so the setup runs only once per instance.
     */
    protected boolean isInit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Removes the window background, so only the layout's own backgrounds are drawn.
        getWindow().setBackgroundDrawable(null);

        // The thread id and the Handler both belong to the thread running onCreate. showToastSafe
        // compares against this id and, from any other thread, posts through this Handler back to
        // this thread.
        tid= Process.myTid();
        handler=new Handler();
        EventBusWrapper.register(this);

        OnepxReceiver.register1pxReceiver(this);
        ActivityCollector.addActivity(this,this.getClass());
        PushAgent.getInstance(this).onAppStart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopDialog();
        EventBusWrapper.unRegister(this);
        ActivityCollector.removeActivity(this);
        OnepxReceiver.unregister1pxReceiver(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 任何Activity接收任何事件
     * */
    public void onEvent(Object eventObj) {
        if (eventObj != null && eventObj instanceof DownloadStateEvent) {
            ActivityCollector.removeAllActivity();
            // The process exits right after all collected activities are finished.
            System.exit(0);
        }
        if (eventObj != null && eventObj instanceof TokenInvalidateEvent) {//如果token失效了，跳转到登录页
            LoginStateChangeEvent event = new LoginStateChangeEvent();
            event.state = 0;//用户没有登录
            EventBusWrapper.post(event);
            UserPref_ userPref = new UserPref_(this);
            userPref.token().put("");
            userPref.userJson().put("");
            // Of all the activities receiving the event, only the one on top finishes itself and
            // starts the login screen. MainActivity_ is the one exception: it stays open
            // underneath.
            if (isForeground(this, this.getClass().getName())) {
                if (!this.getClass().getName().endsWith("MainActivity_")) {
                    finish();
                }
                showToastSafe(getResources().getString(R.string.token_invalidate_tip));
                LoginActivity_.intent(BaseActivity.this).start();
            }
        }
    }

    protected void showToastSafe(final String text){
        if(text!=null){
            // The same text repeats only after 2000 ms have passed, while a different text always
            // shows. For example, "A" at 0 ms is shown, "A" at 1500 ms is skipped, "B" at 1600 ms
            // is shown, and "A" at 2100 ms is shown.
            if(System.currentTimeMillis()-lastToastTime>=TOAST_INTERVAL||!text.equals(lastToastText)){
                if(tid==Process.myTid()){
                    createToast(text,false).show();
                }else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createToast(text,false).show();
                        }
                    });
                }
                // The time and text are recorded when the toast is shown or posted, not when it
                // actually appears.
                lastToastTime=System.currentTimeMillis();
                lastToastText=text;
            }
        }
    }

    private Toast createToast(String msg, boolean longer) {
        // One Toast instance is reused per activity. Its duration is set only when it is first
        // created, so the longer flag matters only on the first call.
        if(toast==null){
            View v= LayoutInflater.from(this).inflate(R.layout.toast_base_tip, null);
            msgTv = v.findViewById(R.id.toast_msg);
            toast=new Toast(this);
            toast.setDuration(longer ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(v);
            toast.setGravity(Gravity.CENTER,0,0);
        }

        // Updating the shared text view means a newer message replaces the text of a toast that is
        // still visible.
        msgTv.setText(msg);
        return toast;
    }

    /**
     * The generated subclass runs this on the UI thread after 1500 ms.
     */
    @UiThread(delay = 1500)//延迟1500毫秒运行
    protected void finishSelf() {
        finish();
    }

    private boolean isForeground(Context context, String className) {
        if (context == null || TextUtils.isEmpty(className)) {
            return false;
        }
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the single most recent task is examined, and the check compares its top activity's
        // class name with this activity's class.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(1);
        if (list != null && list.size() > 0) {
            ComponentName cpn = list.get(0).topActivity;
            if (className.equals(cpn.getClassName())) {
                return true;
            }
        }
        return false;
    }

    protected void startDialog() {
        // The dialog is built on first use and kept. Later calls only re-show it if it is hidden.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = new ProgressDialog(this, R.style.dialogStyle);
            dialog.show();
            View v = LayoutInflater.from(this).inflate(R.layout.progress_dialog_view, null);
            // The custom view is set after show(), so it replaces the default content the dialog
            // installs when it is first shown.
            dialog.setContentView(v);
        }
    }

    protected void stopDialog() {
        // This does nothing when no dialog has been created or it is already hidden. The instance
        // is kept for the next startDialog.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

}
