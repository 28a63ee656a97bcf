/*
 * Gives each fragment a context, toasts and a progress dialog. showToastSafe shows the toast at
 * once when called on the thread that ran onAttach, and otherwise posts it to the handler made
 * there. A text and time kept in static fields drop a repeat of the same text within two seconds.
 * One toast view and one dialog are built on first use and then reused.
 */
package com.velveto.ui.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.velveto.R;
import com.velveto.event.EventBusWrapper;

/**
 * Shared base for the app's fragments: subscribes to the event bus while its view exists,
 * rate-limits toasts, and owns one reusable progress dialog.
 */
public class BaseFragment extends Fragment {
    protected Context context;
    /**
     * Static, so the two-second check spans every fragment: the same text sent by two fragments in
     * quick succession is shown once.
     */
    private static String lastToastText = "";
    private static long lastToastTime = 0;
    private static final long TOAST_INTERVAL = 2000;
    ProgressDialog dialog;
    TextView msgTv;
    Toast toast;
    /**
     * Set in onAttach; showToastSafe compares it with the caller's thread to choose between
     * showing directly and posting.
     */
    private int tid; // thread id
    private Handler handler;
    protected boolean isInit;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
        tid = android.os.Process.myTid();
        // A no-argument Handler binds to the looper of the thread running onAttach, so posted
        // toasts run on that thread.
        handler = new Handler();
    }

    public void showToastSafe(final String text) {
        if (text != null) {
            long deltaTime = System.currentTimeMillis() - lastToastTime;
            // Shows when two seconds have passed or the text differs: "A" at 0 ms then "A" at 1500
            // ms is dropped, while "B" at 1500 ms is shown.
            if (deltaTime >= TOAST_INTERVAL || !text.equals(lastToastText)) {
                if (tid == android.os.Process.myTid()) {
                    createToast(text, false).show();
                } else {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            createToast(text, false).show();
                        }
                    });
                }
                // Recorded when the toast is shown or queued, not when a posted toast actually
                // appears.
                lastToastTime = System.currentTimeMillis();
                lastToastText = text;
            }
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with onDestroyView, so a view created again (back stack, pager) subscribes again.
        EventBusWrapper.register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBusWrapper.unRegister(this);
    }

    public void onEvent(Object obj) {
    }

    private Toast createToast(String msg, boolean longShow) {
        // The toast and msgTv are built once, so the first call's longShow fixes the duration and
        // later calls only change the text.
        if (toast == null) {
            View view = LayoutInflater.from(context).inflate(R.layout.toast_base_tip, null);
            msgTv = view.findViewById(R.id.toast_msg);
            toast = new Toast(context);
            toast.setDuration(longShow ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
        }
        msgTv.setText(msg);
        return toast;
    }

    protected void startDialog() {
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            }
        } else {
            dialog = new ProgressDialog(getActivity(), R.style.dialogStyle);
            // show() runs the dialog's own creation first, so the custom layout set after it
            // replaces the default progress content rather than being overwritten.
            dialog.show();
            View view = LayoutInflater.from(getActivity()).inflate(R.layout.progress_dialog_view, null);
            dialog.setContentView(view);
        }
    }

    protected void stopDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
