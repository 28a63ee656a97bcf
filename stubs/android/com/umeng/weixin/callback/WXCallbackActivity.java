// Stand-in for the Umeng WeChat callback (not served on Maven Central): WeChat, which would call it
// back, can't be had here, so it shows nothing and closes.
package com.umeng.weixin.callback;

import android.app.Activity;
import android.os.Bundle;

public class WXCallbackActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
