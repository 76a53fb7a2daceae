// Stand-in for the Umeng social SDK's platform enum (not served by any registry here).
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    WEIXIN, QZONE
}
