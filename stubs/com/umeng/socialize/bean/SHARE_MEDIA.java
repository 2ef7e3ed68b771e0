/* Stand-in for the Umeng social sign-in SDK: the platforms the app signs in with. */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    QQ, WEIXIN, SINA
}
