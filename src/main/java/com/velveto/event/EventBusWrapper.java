package com.velveto.event;

import de.greenrobot.event.EventBus;

/**
 * Static front for the default EventBus. There is one post overload per event class, so only these
 * classes can be sent through it.
 */
public class EventBusWrapper {
    private static EventBus eventBus = EventBus.getDefault();

    /**
     * Register and unRegister must be paired, or the default bus keeps a reference to the
     * subscriber.
     */
    public static void register(Object obj) {
        eventBus.register(obj);
    }

    public static void unRegister(Object obj) {
        eventBus.unregister(obj);
    }

    /**
     * 发送OperateFragmentEvent
     *
     * @param event 事件实体
     */
    public static void post(OperateFragmentEvent event) {
        eventBus.post(event);
    }

    /**
     * 发送LoginStateChangeEvent
     *
     * @param event 事件实体
     */
    public static void post(LoginStateChangeEvent event) {
        eventBus.post(event);
    }

    /**
     * 发送文件下载事件
     *
     * @param event 事件实体
     */
    public static void post(DownloadStateEvent event) {
        eventBus.post(event);
    }

    /**
     * 发送TokenInvalidateEvent
     *
     * @param event 事件实体
     */
    public static void post(TokenInvalidateEvent event) {
        eventBus.post(event);
    }

    /**
     * 发送ItemPositionEvent
     *
     * @param event 事件实体
     */
    public static void post(ItemPositionEvent event) {
        eventBus.post(event);
    }

    /**
     * 发送PhoneChangeEvent
     *
     * @param event 事件实体
     */
    public static void post(PhoneChangeEvent event) {
        eventBus.post(event);
    }

    /**
     * 考试结束时发送
     *
     * @param event
     */
    public static void post(ExamFinishEvent event) {
        eventBus.post(event);
    }
}
