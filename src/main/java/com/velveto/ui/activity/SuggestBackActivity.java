/*
 * Feedback form where the user types a suggestion, picks a direction from a bottom popup list and
 * submits both. On init the presenter fetches the direction list; changeUI copies it into
 * dataSource, marks the first entry selected and stores its id in typeId. Opening the popup copies
 * dataSource into the popup's own list. A tap there marks that row selected and reports its
 * position back, and the activity reads the matching entry's id and name. The submit handler sends
 * the text with the current typeId, and a successful submit closes the page.
 */
package com.velveto.ui.activity;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velveto.R;
import com.velveto.adapter.OnItemClickListener;
import com.velveto.adapter.SelectItemAdapter;
import com.velveto.pojo.CommonSelectBean;
import com.velveto.presenter.IOtherPresenter;
import com.velveto.presenter.OtherPresenterImpl;
import com.velveto.ui.view.TitleActionBar;
import com.velveto.utils.ConstantValues;
import com.velveto.view.IView;
import com.jakewharton.rxbinding.view.RxView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

import rx.Observer;

/**
 * 意见反馈页面
 */
@EActivity(R.layout.activity_suggest_back)
public class SuggestBackActivity extends BaseActivity implements View.OnClickListener, PopupWindow.OnDismissListener, IView {

    @ViewById
    TitleActionBar titleActionBar;
    @ViewById
    EditText suggestContentText;
    @ViewById
    RelativeLayout suggestDirectContainer;
    @ViewById
    TextView suggestDirectText;
    @ViewById
    Button submit;
    @ViewById
    ImageView arrow;

    /**
     * Created once in init with the screen width and reused for every opening.
     */
    MyPopupWindow pop;

    IOtherPresenter presenter;

    List<CommonSelectBean> dataSource = new ArrayList<>();

    /**
     * The direction id sent with the feedback. It stays 0 until the direction list has loaded or
     * the user picks an entry.
     */
    int typeId = 0;

    @AfterViews
    void init() {
        if (!isInit) {
            isInit = true;
            int w = getResources().getDisplayMetrics().widthPixels;
            pop = new MyPopupWindow(this, w);
            setEvent();
            presenter = new OtherPresenterImpl(this);
            presenter.getFeedBackList(ConstantValues.Request.GET_FEED_BACK_LIST);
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

        //意见方向
        suggestDirectContainer.setOnClickListener(this);

        //意见提交
        RxView.clicks(submit).throttleFirst(1, TimeUnit.SECONDS).subscribe(new Observer<Void>() {
            @Override
            public void onCompleted() {

            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onNext(Void aVoid) {
                // TextUtils.isEmpty only rejects zero-length text, so whitespace-only feedback is
                // still submitted. SUGGEST_BACK identifies the submit response in changeUI.
                if (!TextUtils.isEmpty(suggestContentText.getText().toString())) {
                    presenter.suggestBack(suggestContentText.getText().toString(), typeId, ConstantValues.Request.SUGGEST_BACK);
                } else {
                    showToastSafe(getResources().getString(R.string.suggest_input_tip));
                }
            }
        });

        //弹出菜单点击事件
        pop.setListener(new OnItemClickListener() {
            @Override
            public void doClick(int pos) {
                // The position indexes the activity's dataSource, which matches the popup's list
                // because onClick copies it in just before showing. Ids must be decimal integer
                // strings, or parseInt throws NumberFormatException.
                typeId = Integer.parseInt(dataSource.get(pos).getId());
                suggestDirectText.setText(dataSource.get(pos).getName());
                pop.dismiss();
            }
        });

        // The activity's onDismiss resets the arrow whenever the popup closes, including by an
        // outside touch, and not only after a pick.
        pop.setOnDismissListener(this);

    }

    private void initPage() {
    }

    @Override
    public void onClick(View v) {
        // Tapping the direction row toggles the popup. Each opening refreshes it from dataSource,
        // so an empty list still opens an empty popup.
        if (!pop.isShowing()) {
            pop.setDataSource(dataSource);
            pop.showAtLocation(pop.getContentView(), Gravity.BOTTOM, 0, 0);
            arrow.setImageResource(R.drawable.up_arraw);
        } else {
            pop.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here keeps the popup's window from outliving the activity.
        if (pop.isShowing()) {
            pop.dismiss();
        }
    }

    /**
     * pop消失的时候executive
     */
    @Override
    public void onDismiss() {
        arrow.setImageResource(R.drawable.down_arraw);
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
    public void showFailUI(int errorCode, String errorMsg) {
        // A failure of either request only shows the server's message, and the page stays open.
        showToastSafe(errorMsg);
    }

    /**
     * GET_FEED_BACK_LIST is the direction list loaded in init, and SUGGEST_BACK is the successful
     * submit.
     */
    @Override
    public void changeUI(Object result, int which) {
        switch (which) {
            case ConstantValues.Request.GET_FEED_BACK_LIST:
                // The instanceof test also rejects null. The cast is unchecked, so the elements
                // are taken to be CommonSelectBean. An empty list leaves the default typeId of 0
                // and leaves the direction text unchanged.
                if (result != null && result instanceof List) {
                    List<CommonSelectBean> list = (List<CommonSelectBean>) result;
                    if (list == null || list.isEmpty()) {
                        return;
                    }
                    // Only the first entry is flagged here. The flag lives on the bean objects
                    // themselves, and addAll copies references, so the popup's list later holds
                    // these same beans.
                    list.get(0).setSelected(1);
                    typeId = Integer.parseInt(list.get(0).getId());
                    dataSource.clear();
                    dataSource.addAll(list);
                    suggestDirectText.setText(dataSource.get(0).getName());
                }
                break;
            case ConstantValues.Request.SUGGEST_BACK:
                showToastSafe(getResources().getString(R.string.suggest_submit_success));
                finishSelf();
                break;
        }
    }

    /**
     * Full-width, content-height popup with a single-choice list. It keeps its own list, filled by
     * setDataSource, and passes the chosen position to the OnItemClickListener that the activity
     * sets.
     */
    class MyPopupWindow extends PopupWindow implements AdapterView.OnItemClickListener {

        private List<CommonSelectBean> dataSource = new ArrayList<>();
        private ListView listView;
        private OnItemClickListener listener;
        SelectItemAdapter adapter;
        private int width;

        public MyPopupWindow(Context context, int w) {
            super(context);
            width = w;
            initPop(context);
        }

        public void setListener(OnItemClickListener l) {
            listener = l;
        }

        public void setDataSource(List<CommonSelectBean> d) {
            dataSource.clear();
            dataSource.addAll(d);
            // An empty source leaves the copy empty without notifying the adapter.
            if (!dataSource.isEmpty()) {
                adapter.notifyDataSetChanged();
            }
        }

        private void initPop(Context context) {
            View view = LayoutInflater.from(context).inflate(R.layout.pop_select_item_view, null);
            listView = view.findViewById(R.id.listview);
            adapter = new SelectItemAdapter();
            adapter.initAdapter(context, R.layout.adapter_option_item, dataSource);
            listView.setAdapter(adapter);
            setWidth(width);
            setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            // Because it is focusable and touchable outside, a tap outside or the back key can
            // close it, and each such close reaches the OnDismissListener.
            setFocusable(true);
            setOutsideTouchable(true);
            setContentView(view);
            setBackgroundDrawable(new ColorDrawable(0xffffffff));
            setAnimationStyle(R.style.pop_from_bottom);
            listView.setOnItemClickListener(this);
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clears the flag on every other row so that only the tapped one is selected. Since
            // the beans are shared, this also updates the flags in the activity's dataSource.
            for (int i = 0; i < dataSource.size(); i++) {
                if (i == position) {
                    dataSource.get(i).setSelected(1);
                } else {
                    dataSource.get(i).setSelected(0);
                }
            }
            adapter.notifyDataSetChanged();
            // The listener is null until setListener runs; before then a tap only updates the
            // flags.
            if (listener != null) {
                listener.doClick(position);
            }
        }
    }

}
