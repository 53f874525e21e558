/*
 * Formats dates with a new SimpleDateFormat on each call, so no formatter instance is shared
 * between threads. getNow fixes the pattern to yyyy-MM-dd HH:mm:ss.
 */
package com.evtetec.util;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtil {

    public static String getNow() {
        return formatDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
    }

    public static String formatDateTime(Date date, String pattern) {
        return new SimpleDateFormat(pattern).format(date);
    }
}
