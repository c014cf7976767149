/*
 * Stand-in for the Umeng social SDK's entry point (com.umeng.socialize.controller.UMServiceFactory),
 * which no registry serves. Sign-in and sharing are services out of reach here, so the service it
 * gives works locally: a sign-in completes at once with a local identity (an account id made on
 * first sign-in and kept per platform), and a share to a signed-in platform is accepted and kept
 * in SHARES; to any other platform it answers -101.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class UMServiceFactory {

    /** Accepted shares: platform and text, in the order they were posted. */
    public static final List<Map.Entry<SHARE_MEDIA, String>> SHARES =
            Collections.synchronizedList(new ArrayList<Map.Entry<SHARE_MEDIA, String>>());

    public static UMSocialService getUMSocialService(String descriptor, RequestType type) {
        return new LocalSocialService(new SocializeEntity(descriptor));
    }

    private static final class LocalSocialService implements UMSocialService {
        final SocializeEntity entity;
        SocializeConfig config;

        LocalSocialService(SocializeEntity entity) {
            this.entity = entity;
        }

        @Override
        public void setConfig(SocializeConfig config) {
            this.config = config;
        }

        @Override
        public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
            listener.onStart(platform);
            SharedPreferences accounts = UMInfoAgent.accounts(context);
            String uid = accounts.getString(platform.toString(), null);
            if (uid == null) {
                uid = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
                accounts.edit().putString(platform.toString(), uid).commit();
            }
            Bundle value = new Bundle();
            value.putString("uid", uid);
            listener.onComplete(value, platform);
        }

        @Override
        public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
            listener.onStart();
            Map<String, Object> info = new HashMap<>();
            String uid = UMInfoAgent.accounts(context).getString(platform.toString(), null);
            if (uid == null) {
                listener.onComplete(-101, info);
                return;
            }
            info.put("uid", uid);
            info.put("screen_name", platform + "_" + uid.substring(0, 6));
            info.put("profile_image_url", "");
            listener.onComplete(200, info);
        }

        @Override
        public void postShare(Context context, SHARE_MEDIA platform, UMShareMsg msg, SocializeListeners.SnsPostListener listener) {
            listener.onStart();
            if (!UMInfoAgent.isOauthed(context, platform)) {
                listener.onComplete(platform, -101, entity);
                return;
            }
            SHARES.add(new AbstractMap.SimpleEntry<>(platform, msg.text));
            listener.onComplete(platform, 200, entity);
        }
    }
}
