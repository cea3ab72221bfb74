package com.jalleto.android.lib.base.core.tool.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date to text and back with a SimpleDateFormat pattern.
 */
public class DateUtil {

    /**
     * The date the text gives in the pattern, or null when it is null or does not parse.
     */
    public static Date getDateByFormat(String strDate, String format) {
        try {
            return new SimpleDateFormat(format).parse(strDate);
        } catch (Exception e) {
            return null;
        }
    }

    public static String getStringByFormat(Date date, String format) {
        return new SimpleDateFormat(format).format(date);
    }
}
