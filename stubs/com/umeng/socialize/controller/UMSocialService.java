/*
 * Stand-in for the Umeng social SDK's service (com.umeng.socialize.controller.UMSocialService),
 * which no registry serves. Only the members the app calls; UMServiceFactory gives the local
 * implementation.
 */
package com.umeng.socialize.controller;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

public interface UMSocialService {

    void setConfig(SocializeConfig config);

    void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener);

    void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener);

    void postShare(Context context, SHARE_MEDIA platform, UMShareMsg msg, SocializeListeners.SnsPostListener listener);
}
