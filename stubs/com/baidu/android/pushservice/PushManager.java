// Stand-in for the Baidu push SDK (a push service, not served by any registry here): it logs.
package com.baidu.android.pushservice;

import android.content.Context;
import android.util.Log;

public class PushManager {

    public static void startWork(Context context, int loginType, String apiKey) {
        Log.d("PushManager", "startWork " + loginType);
    }
}
