package com.velveto.event;

/**
 * 用户更换手机号事件
 */
public class PhoneChangeEvent {

    /**
     * 新的手机号
     */
    public String phone;
}
