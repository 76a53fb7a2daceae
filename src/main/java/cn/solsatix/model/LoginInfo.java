/*
 * Login result for a SHARE_MEDIA platform: login name, header icon and uid.
 */
package cn.solsatix.model;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class LoginInfo implements BaseAttr{
    public SHARE_MEDIA type;
    public String loginName;
    public String headerIcon;
    public String uid;
}
