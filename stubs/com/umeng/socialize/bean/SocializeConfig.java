/*
 * Stand-in for the Umeng social SDK's service settings (com.umeng.socialize.bean.SocializeConfig),
 * which no registry serves. Only the members the app calls; the settings are kept, and the local
 * sign-in of this stand-in needs none of them.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class SocializeConfig {

    public List<SHARE_MEDIA> platforms;
    public final Map<SHARE_MEDIA, String> follows = new EnumMap<>(SHARE_MEDIA.class);
    public SocializeListeners.MulStatusListener followListener;

    public void setPlatforms(SHARE_MEDIA... platforms) {
        this.platforms = Arrays.asList(platforms);
    }

    public void addFollow(SHARE_MEDIA platform, String uid) {
        follows.put(platform, uid);
    }

    public void setOauthDialogFollowListener(SocializeListeners.MulStatusListener listener) {
        followListener = listener;
    }
}
