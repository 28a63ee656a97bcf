/*
 * Presents a list of options as a bottom-anchored, dialog-style activity and returns the tapped
 * option to the caller. onCreate sizes and positions the window before the views are injected, and
 * onInitView binds the listData extra to the adapter once. A tap on a row stores that item under
 * the key "Item" with RESULT_OK and finishes. Tapping the finish view or outside the window closes
 * it without setting a result, and both paths go through finish, which plays the slide-out
 * animation.
 */
package com.velveto.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.adapter.SelectOptionAdapter;
import com.velveto.pojo.CommonSelectBean;

import java.util.ArrayList;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;
import org.androidannotations.annotations.WindowFeature;

@EActivity(R.layout.activity_single_list)
@WindowFeature(Window.FEATURE_NO_TITLE)
public class SelectSingleItemActivity extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    @ViewById(R.id.finish)
    TextView textView;

    @ViewById(R.id.list_view)
    ListView listView;

    @Extra
    ArrayList<CommonSelectBean> listData;

    private boolean isInit;
    private SelectOptionAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The enter animation slides this window in from the bottom; an exit of 0 leaves the
        // screen underneath unanimated.
        this.overridePendingTransition(R.anim.bottom_in, 0);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        getWindow().getDecorView().setBackgroundColor(getResources().getColor(android.R.color.transparent));
        this.setFinishOnTouchOutside(true); // 区域外关闭
        // These attributes overwrite the width and height set by setLayout above, so the window
        // ends up at full screen width and 80% of screen height.
        initActivityDialogPosition(this);
    }

    /**
     * 设置窗口位置(底部)
     */
    private void initActivityDialogPosition(Context context) {
        WindowManager.LayoutParams mWindowAttributes = getWindow().getAttributes();
        mWindowAttributes.width = context.getResources().getDisplayMetrics().widthPixels;
        // Integer math: on a 1920-pixel-tall screen, 1920 * 8 / 10 gives 1536 pixels.
        mWindowAttributes.height = context.getResources().getDisplayMetrics().heightPixels * 8 / 10;
        mWindowAttributes.alpha = 1f;
        getWindow().setAttributes(mWindowAttributes);
        getWindow().setGravity(Gravity.BOTTOM);
    }

    @AfterViews
    void onInitView() {
        if (!isInit) {
            init();
            setEvent();
            isInit = true;
        }
    }

    void setEvent() {
        textView.setOnClickListener(this);
        listView.setOnItemClickListener(this);
    }

    void init() {
        adapter = new SelectOptionAdapter();
        adapter.initAdapter(this, R.layout.adapter_option_item, listData);
        listView.setAdapter(adapter);
    }


    @Override
    public void onClick(View view) {
        finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        // position indexes listData directly because the adapter was built on the same list. The
        // caller reads the result back with the key "Item".
        bundle.putParcelable("Item", listData.get(position));
        intent.putExtras(bundle);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Called after super.finish so that the slide-out animation applies to this activity's
        // exit.
        overridePendingTransition(0, R.anim.bottom_out);
    }
}
