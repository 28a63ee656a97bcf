package com.velveto.utils;

import java.util.Date;

/**
 * TimeUtils
 * <p>
 * function：
 * 时间工具类
 */
public class TimeUtils {

    /**
     * 将时间戳转换为时间
     */
    public static String timestampToString(long seconds,String format){

        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(format);
        // Date needs milliseconds, e.g. 60 seconds becomes 60000.
        Date date = new Date(seconds * 1000);

        return formatter.format(date);

    }
}
