package com.velveto.event;

/**
 * 用户登录状态改变事件实体
 */
public class LoginStateChangeEvent {

    /**
     * 用户登录状态
     */
    public int state;
}
