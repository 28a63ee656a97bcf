package com.velveto.event;

/**
 * item位置改变事件
 */
public class ItemPositionEvent {
}
