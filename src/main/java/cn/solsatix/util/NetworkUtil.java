package cn.solsatix.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

    /**
     * The active network's type name, e.g. "WIFI" or "MOBILE", or "" when there is none.
     */
    public static String getCurrentAvailableNetworkType(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected() && info.getTypeName() != null ? info.getTypeName() : "";
    }
}
