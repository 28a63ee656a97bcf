/*
 * Application entry point. It registers sharing platform keys when constructed, and in onCreate it
 * initializes QR scanning, the X5 web kernel, push, analytics, sharing and update checking. It
 * loads the saved user from preferences into the static userInfo. It keeps the push agent and the
 * application object in static fields for other code. onCreate assigns instance first and builds
 * userPref before reading the user JSON from it, and getInstance returns null until onCreate has
 * run.
 */
package com.velveto;

import android.support.multidex.MultiDexApplication;

import com.velveto.pojo.UserInfo;
import com.velveto.prefs.UserPref_;
import com.velveto.utils.LogUtils;
import com.google.gson.Gson;
import com.tencent.smtt.sdk.QbSdk;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.uuzuche.lib_zxing.activity.ZXingLibrary;
import com.xuexiang.xupdate.XUpdate;

public class MainApp extends MultiDexApplication {

    private static MainApp instance;
    public static PushAgent pushAgent;

    public static UserInfo userInfo;

    UserPref_ userPref;

    {
        // The instance initializer runs while the object is being constructed, so these sharing
        // platform keys are registered before onCreate starts any SDK.
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");
        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        // 初始化二维码扫描库
        ZXingLibrary.initDisplayOpinion(this);

        // ********************* TBS内核初始化代码 start ************
        //TBS内核加载回调实例，仅关注内核加载状态
        QbSdk.PreInitCallback cb = new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
            }

            @Override
            public void onViewInitFinished(boolean b) {
            }
        };
        //预初始化
        QbSdk.initX5Environment(this, cb);
        // ********************* TBS内核初始化代码 end   ************

        userPref = new UserPref_(this);

        Gson gson = new Gson();
        // userInfo is rebuilt from the stored JSON on every process start; Gson returns null when
        // the stored string is null, so readers must allow for a missing user.
        userInfo = gson.fromJson(userPref.userJson().get(), UserInfo.class);

        // 友盟推送基本设置
        pushAgent = PushAgent.getInstance(this);
        //注册推送服务，每次调用register都会回调该回调函数
        pushAgent.setResourcePackageName("com.velveto");
        pushAgent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回deviceToken deviceToken是推送消息的唯一标志
                LogUtils.e(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
            }
        });

        if (userPref.openPush().get()) {
        }

        // 手动模式打开
        MobclickAgent.openActivityDurationTrack(false);

        // 初始化分享的AppKey
        UMShareAPI.get(this);

        // 初始化版本检测
        initXUpdate();
    }

    /**
     * 初始化版本检测更新配置
     */
    private void initXUpdate() {
        XUpdate.get().init(this);
    }

    public static MainApp getInstance() {
        return instance;
    }
}
