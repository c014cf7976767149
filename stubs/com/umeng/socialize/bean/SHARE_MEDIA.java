/*
 * Stand-in for the Umeng social SDK's platform list (com.umeng.socialize.bean.SHARE_MEDIA), which
 * no registry serves. Only the platforms the app uses; toString() is the lower-case name that the
 * app stores and compares ("sina", "qzone").
 */
package com.umeng.socialize.bean;

import java.util.Locale;

public enum SHARE_MEDIA {
    SINA, QZONE, TENCENT;

    @Override
    public String toString() {
        return name().toLowerCase(Locale.US);
    }
}
