/*
 * Holds shared constants: request parameter names, the protocol version sent with requests,
 * page-load flags and third-party keys.
 */
package cn.solsatix.home;

import android.util.Log;

import cn.solsatix.util.L;

/**
 * Const variables for all logic classes.
 * 
 */
public class Constants {

    public static final boolean DEBUG = false;

    static {
        // Every field here is a compile-time constant that Java inlines where it is used, so
        // reading the fields does not initialize this class. This block runs, lowering L's log
        // level to errors, only when the class is initialized some other way, such as new
        // Constants() or reflection.
        L.setLogLevel(Log.ERROR);
    }

    public static final int DEVICE_TYPE = 1;

    public static final String KEY_SIGN = "sign";
    public static final String KEY_DEVICE_TYPE = "deviceType";
    public static final String KEY_NETWORK_TYPE = "networkType";
    public static final String KEY_LOCATION = "location";
    public static final String KEY_SCREEN_SIZE = "screenSize";
    public static final String KEY_UID = "userId";
    public static final String KEY_TIMESTAMP = "timestamp";
    public static final String KEY_OS_VERSION = "osVersion";
    public static final String KEY_VERSION = "version";
    public static final String KEY_CHANNEL = "channel";
    public static final String KEY_PROTOCOL_VERSION = "protocolVersion";

    public static final String PROTOCOL_VERSION = "1.0.1";

    public static final String DESCRIPTOR = "com.umeng.share";
    public static final String REFRESH_PAGE = "0";
    public static final String LOAD_NEXT_PAGE = "1";

    public static final String WEIXIN_APPID = "YOUR_WEIXIN_APPID";
    public static final String WEIXIN_APP_SECRET = "YOUR_WEIXIN_APP_SECRET";

    public static final String BAIDU_KEY = "YOUR_BAIDU_KEY";

    public static final String QQZONE_APPID = "YOUR_QQZONE_APPID";
    public static final String QQZONE_APP_KEY = "YOUR_QQZONE_APP_KEY";

    public static final String PUGONGYING_APPIDS = "YOUR_PUGONGYING_APPIDS";
}
