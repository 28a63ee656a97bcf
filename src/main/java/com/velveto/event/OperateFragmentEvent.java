/*
 * Event that says whether a fragment should be added or removed, using one of the two constants
 * below.
 */
package com.velveto.event;

/**
 * 操作fragment事件
 */
public class OperateFragmentEvent {
    public static final int REMOVE_FRAGMENT = 0x00000001;
    public static final int ADD_FRAGMENT = 0x00000002;

    /**
     * 类型见{@link OperateFragmentEvent#REMOVE_FRAGMENT} or
     * {@link OperateFragmentEvent#ADD_FRAGMENT}
     */
    public int operateType;
}
