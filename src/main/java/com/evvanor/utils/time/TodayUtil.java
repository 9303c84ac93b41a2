/*
 * Formats the current time and checks whether a formatted time falls on the current calendar day,
 * both using the default time zone and locale.
 */
package com.evvanor.utils.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具：getTime 返回当前时间，isToday 判断该时间是否在今天
 */
public class TodayUtil {
    private static final String PATTERN = "yyyy-MM-dd HH:mm:ss";

    public String getTime() {
        return new SimpleDateFormat(PATTERN, Locale.getDefault()).format(new Date());
    }

    public boolean isToday(String time) {
        try {
            SimpleDateFormat format = new SimpleDateFormat(PATTERN, Locale.getDefault());
            Date date = format.parse(time);
            SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            // Comparing only the day parts means any hour of today matches; unparseable or null
            // input returns false.
            return day.format(date).equals(day.format(new Date()));
        } catch (ParseException | NullPointerException e) {
            return false;
        }
    }
}
