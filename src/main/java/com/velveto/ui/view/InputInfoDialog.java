/*
 * Extends the platform Dialog without adding any behavior of its own. Each of its three
 * constructors passes the context, theme resource or cancel settings straight to the matching
 * Dialog constructor.
 */
package com.velveto.ui.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.StyleRes;

public class InputInfoDialog extends Dialog{
    public InputInfoDialog(@NonNull Context context) {
        super(context);
    }

    public InputInfoDialog(@NonNull Context context, @StyleRes int themeResId) {
        super(context, themeResId);
    }

    public InputInfoDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    private void initDialog(){

    }
}
