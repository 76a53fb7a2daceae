// Stand-in for the Umeng update SDK (not served by any registry here): the check finds no update.
package com.umeng.update;

import android.content.Context;
import android.util.Log;

public class UmengUpdateAgent {
    private static final String TAG = "UmengUpdateAgent";

    public static void setUpdateOnlyWifi(boolean onlyWifi) {
        Log.d(TAG, "setUpdateOnlyWifi " + onlyWifi);
    }

    public static void update(Context context) {
        Log.d(TAG, "update: no update found");
    }
}
