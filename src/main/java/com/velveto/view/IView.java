/*
 * Callbacks a page implements so callers can drive progress, typed data updates and error display.
 */
package com.velveto.view;

/**
 * Fragment或Activity页面统一接口
 */

public interface IView<T> {
    void showProcess();

    void stopProcess();

    void changeUI(T t, int flag);

    void showNetErrorUI();

    void showFailUI(int code, String msg);
}
