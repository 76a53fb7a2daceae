package cn.solsatix.util;

import android.util.Log;

/**
 * Log helper. Messages below the level set by setLogLevel (an android.util.Log priority) are
 * dropped; until it is called everything is logged.
 */
public class L {
    private static final String TAG = "HuiCui";
    private static int sLogLevel = Log.VERBOSE;

    public static void setLogLevel(int level) {
        sLogLevel = level;
    }

    public static void d(String tag, Object... parts) {
        if (sLogLevel <= Log.DEBUG) {
            StringBuilder message = new StringBuilder();
            for (Object part : parts) {
                message.append(part);
            }
            Log.d(tag, message.toString());
        }
    }

    public static void e(Throwable throwable) {
        if (sLogLevel <= Log.ERROR) {
            Log.e(TAG, String.valueOf(throwable.getMessage()), throwable);
        }
    }
}
