/*
 * Shows a scanned organisation's name and contact mobile in a centred, dialog-style window and
 * reports the user's choice back to the caller. Both buttons return RESULT_OK, and the caller
 * tells them apart by the int extra "type": 1 for cancel, 2 for confirm. Closing by a touch
 * outside sends no result. The boundMechanism extra must be present before init runs, because init
 * reads its fields directly.
 */
package com.velveto.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.pojo.BoundMechanism;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

/**
 * Description: 只展示扫描结果
 */
@EActivity(R.layout.activity_bind_company_result)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class ShowScanResultActivity extends FragmentActivity {

    @ViewById
    TextView cancel;
    @ViewById
    TextView confirm;
    @ViewById
    TextView orgName;
    @ViewById
    TextView linkPhone;

    @Extra
    BoundMechanism boundMechanism;

    boolean isInit;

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
        // Width is 90% of the screen in integer pixels, for example 1080 * 9 / 10 = 972, and the
        // height wraps the content.
        mWindowAttributes.width = getResources().getDisplayMetrics().widthPixels * 9 / 10;// 设置宽度
        mWindowAttributes.height = WindowManager.LayoutParams.WRAP_CONTENT; // 设置高度
        mWindowAttributes.alpha = 1f;
        getWindow().setAttributes(mWindowAttributes);
        getWindow().setGravity(Gravity.CENTER);
    }

    @AfterViews
    void init() {
        // isInit makes the text setup run once per instance.
        if (!isInit) {
            isInit = true;
            orgName.setText(boundMechanism.getName());
            String linkPhoneStr = getResources().getString(R.string.link_mobile);
            // link_mobile is used as a format string whose placeholder is filled with the head
            // mobile number.
            linkPhone.setText(String.format(linkPhoneStr, boundMechanism.getHead_mobile()));
        }
    }

    @Click(R.id.cancel)
    void clickCancel() {
        Intent intent = new Intent();
        // Cancel still uses RESULT_OK, so the caller must check "type" rather than the result
        // code.
        intent.putExtra("type", 1);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Click(R.id.confirm)
    void clickConfirm() {
        Intent intent = new Intent();
        // Confirm sends type 2; together with cancel's 1, these are the only values the caller
        // receives.
        intent.putExtra("type", 2);
        setResult(RESULT_OK, intent);
        finish();
    }


}
