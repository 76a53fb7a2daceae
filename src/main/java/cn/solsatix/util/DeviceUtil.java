/*
 * Gathers the values sent with each request: a per-install id kept in SharedPreferences, the app
 * and OS versions, the channel tag, the screen size and the last location from LocationManager.
 * Each value is read fresh on every call except the id, which is created once.
 */
package cn.solsatix.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.DisplayMetrics;

import cn.solsatix.home.LocationManager;

import com.baidu.location.BDLocation;

import java.util.UUID;

/**
 * Device and install facts sent with every request.
 */
public class DeviceUtil {
    private static final String SP_NAME = "device";
    private static final String KEY_UID = "uid";

    /**
     * A stable id of this install, made on first use.
     */
    public static String getUid(Context context) {
        SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
        String uid = sp.getString(KEY_UID, null);
        // No stored id means first use. A random UUID is written with commit, so it is on disk
        // before it is returned and every later call reads the same value.
        if (uid == null) {
            uid = UUID.randomUUID().toString();
            sp.edit().putString(KEY_UID, uid).commit();
        }
        return uid;
    }

    public static String getVersionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            L.e(e);
            // An empty string stands for an unknown version instead of null.
            return "";
        }
    }

    public static String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getChannelTag(Context context) {
        return ChannelUtil.getChannel(context);
    }

    public static String getScreenResolution(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // Width comes first, so a 1080 by 1920 portrait screen gives "1080x1920"; the order
        // follows the current orientation.
        return dm.widthPixels + "x" + dm.heightPixels;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The latest location as "latitude,longitude", or "" before any arrived.
     */
    public static String getLocation() {
        BDLocation location = LocationManager.getInstance().getLastLocation();
        // The two doubles are joined with a comma, so a fix at 31.23, 121.47 gives "31.23,121.47".
        return location == null ? "" : location.getLatitude() + "," + location.getLongitude();
    }
}
