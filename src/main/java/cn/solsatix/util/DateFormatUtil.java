package cn.solsatix.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatUtil {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    public static String format(long millis, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(millis));
    }

    /**
     * "just now" under a minute ago, "N minutes ago" under an hour, "N hours ago" under a day,
     * else the date as yyyy-MM-dd.
     */
    public static String getHumanReadiableDate(long millis) {
        long ago = System.currentTimeMillis() - millis;
        if (ago < MINUTE) {
            return "just now";
        } else if (ago < HOUR) {
            return ago / MINUTE + " minutes ago";
        } else if (ago < DAY) {
            return ago / HOUR + " hours ago";
        }
        return format(millis, "yyyy-MM-dd");
    }
}
