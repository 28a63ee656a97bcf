package com.velveto.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

/**
 * Screen off/on receiver registered at run time, one per context (each BaseActivity registers in
 * onCreate and unregisters in onDestroy).
 */
public class OnepxReceiver extends BroadcastReceiver {

    private static final Map<Context, OnepxReceiver> receivers = new HashMap<>();

    public static void register1pxReceiver(Context context) {
        if (receivers.containsKey(context)) {
            return;
        }
        OnepxReceiver receiver = new OnepxReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        context.registerReceiver(receiver, filter);
        receivers.put(context, receiver);
    }

    public static void unregister1pxReceiver(Context context) {
        OnepxReceiver receiver = receivers.remove(context);
        if (receiver != null) {
            context.unregisterReceiver(receiver);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // No one-pixel activity exists in this app, so there is nothing to start or finish.
    }
}
