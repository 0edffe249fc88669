/*
 * Formats dates as year-month-day text and checks whether such text is today's date in the
 * device's default time zone.
 */
package com.welbetec.gaeagame.base.android.utils;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期文本（yyyy-MM-dd）
 */
public class GaeaGameDateUtil {

    private static final String PATTERN = "yyyy-MM-dd";

    public static String dateToString(Context context, Date date) {
        // Creates a new formatter on each call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits Western whatever the device language.
        return new SimpleDateFormat(PATTERN, Locale.US).format(date);
    }

    /** True when the text is today's date. */
    public static boolean isToday(String date) {
        return date != null && date.equals(dateToString(null, new Date()));
    }
}
