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
    public static String timestampToString(long cc_time,String format){

        // cc_time is in seconds; Date needs milliseconds, e.g. 60 becomes 60000.
        long temp = cc_time * 1000;

        java.text.SimpleDateFormat formatter = new java.text.SimpleDateFormat(format);
        Date date = new Date(temp);

        return formatter.format(date);

    }
}
