package cn.solsatix.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

/**
 * Reads the distribution channel from the manifest's application meta-data.
 */
public class ChannelUtil {
    private static final String KEY_CHANNEL = "UMENG_CHANNEL";

    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            // aapt stores a numeric value as an integer, so it is read as an Object.
            if (info.metaData != null && info.metaData.get(KEY_CHANNEL) != null) {
                return String.valueOf(info.metaData.get(KEY_CHANNEL));
            }
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
        }
        return "";
    }
}
