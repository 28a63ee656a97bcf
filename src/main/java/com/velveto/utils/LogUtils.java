/*
 * Offers info, error and debug logging calls, with and without a tag, whose bodies are all empty,
 * so no call produces any output.
 */
package com.velveto.utils;

/**
 * LogUtils
 * <p>
 * function：
 * 日志管理类（日志输出已关闭）
 */
public class LogUtils {

    private static final String TAG = "月嫂学院";

    public static void i(String msg) {
    }

    public static void i(String TAG, String msg) {
    }

    public static void e(String msg) {
    }

    public static void e(String TAG, String msg) {
    }

    public static void d(String msg) {
    }

    public static void d(String TAG, String msg) {
    }
}
