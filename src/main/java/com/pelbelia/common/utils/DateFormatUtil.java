package com.pelbelia.common.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Formats the current time as a digits-only stamp down to milliseconds.
 */
public class DateFormatUtil {

    public static String getCurTimeString() {
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }
}
