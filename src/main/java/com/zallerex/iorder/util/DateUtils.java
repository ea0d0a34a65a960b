package com.zallerex.iorder.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DateUtils {
    /**
     * A shared SimpleDateFormat is not thread safe, so the background tasks take turns using it.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
    public static synchronized String format(Date d) {
        return dateFormat.format(d);
    }
    public static synchronized Date parse(String s) {
        try {
            // Turns ISO strings like "2020-01-02T10:00:00" into the space form; returns null on a
            // parse failure.
            return dateFormat.parse(s.replace('T', ' '));
        } catch (ParseException e) {
            return null;
        }
    }
}
