/*
 * Shows a short message, passed in as the tip extra, in a small centred window and closes itself
 * after about 1.5 seconds. onCreate sets the window to wrap its content, init fills the text once
 * the views are injected, and killSelf schedules the finish. A touch outside closes it sooner.
 */
package com.velveto.ui.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velveto.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.UiThread;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Description: 显示扫描到错误结果
 */
@EActivity(R.layout.toast_base_tip)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShowScanResultErrorActivity extends FragmentActivity {

    @ViewById
    TextView toastMsg;
    @Extra
    String tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
        this.setFinishOnTouchOutside(true); // 区域外关闭
        initActivityDialogPosition();
    }

    /**
     * 初始化窗口位置
     */
    private void initActivityDialogPosition() {
        WindowManager.LayoutParams mWindowAttributes = getWindow().getAttributes();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // Both dimensions wrap the content, so the window's size follows the length of the
        // message.
        mWindowAttributes.width = WindowManager.LayoutParams.WRAP_CONTENT;// 设置宽度
        mWindowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        mWindowAttributes.alpha = 1f;
        getWindow().setAttributes(mWindowAttributes);
        getWindow().setGravity(Gravity.CENTER);
    }

    @AfterViews
    void init() {
        toastMsg.setText(tip);
        // init returns at once; the @UiThread delay posts finish to the main thread 1500 ms later
        // instead of blocking here.
        killSelf();
    }

    @UiThread(delay = 1500)
    void killSelf() {
        finish();
    }
}
