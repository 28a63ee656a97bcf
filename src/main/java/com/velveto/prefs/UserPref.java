package com.velveto.prefs;

import org.androidannotations.annotations.sharedpreferences.DefaultBoolean;
import org.androidannotations.annotations.sharedpreferences.DefaultString;
import org.androidannotations.annotations.sharedpreferences.SharedPref;

/**
 * 全局变量的SharedPreferences
 */
@SharedPref(mode = 0, value = SharedPref.Scope.UNIQUE)
public interface UserPref {
    /** 用户名 **/
    @DefaultString("")
    String userName();
    /** 是否首次进入 **/
    @DefaultBoolean(true)
    boolean isFirstVisit();
    /** TOKEN **/
    @DefaultString("")
    String token();
    /** 用户JSON **/
    @DefaultString("")
    String userJson();
    /** 是否在移动网络下播放 **/
    @DefaultBoolean(false)
    boolean playInMoveNet();
    /** 是否打开推送 **/
    @DefaultBoolean(true)
    boolean openPush();
}
