/*
 * Singleton kept in a nested holder class, so the instance is built on the first getInstance call.
 */
package com.velveto.event;

/**
 * 全局事件处理类
 */
public class GlobalEventHandler {
    private GlobalEventHandler() {

    }

    public static GlobalEventHandler getInstance() {
        return GlobalEvent.instance;
    }

    private static class GlobalEvent {
        private static GlobalEventHandler instance = new GlobalEventHandler();
    }
}
