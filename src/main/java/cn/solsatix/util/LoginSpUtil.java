/*
 * Keeps one boolean flag in the "login" preferences. isFirstLaunch is true until setLaunched has
 * stored the flag, and a missing key counts as not launched.
 */
package cn.solsatix.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Launch state kept in SharedPreferences.
 */
public class LoginSpUtil {
    private static final String SP_NAME = "login";
    private static final String KEY_LAUNCHED = "launched";

    private static SharedPreferences getSp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static boolean isFirstLaunch(Context context) {
        return !getSp(context).getBoolean(KEY_LAUNCHED, false);
    }

    public static void setLaunched(Context context) {
        // commit writes synchronously, so the flag is stored before the call returns.
        getSp(context).edit().putBoolean(KEY_LAUNCHED, true).commit();
    }
}
