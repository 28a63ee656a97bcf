/*
 * Declares no members, so all behavior is inherited from the Umeng WeChat callback activity.
 */
package com.eltario.aiwei.wxapi;

import com.umeng.weixin.callback.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
}
