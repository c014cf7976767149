/*
 * Stand-in for the WeChat SDK's entry point (com.tencent.mm.sdk.openapi.WXAPIFactory), which no
 * registry serves under this package. The WeChat app is a host program out of reach here, so the
 * API it gives plays an installed WeChat recent enough for every share the app makes: a request
 * sent after registerApp is accepted and kept in SENT. INSTALLED = false plays a device without
 * WeChat.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class WXAPIFactory {

    /** Requests accepted by the stand-in WeChat, in the order they were sent. */
    public static final List<SendMessageToWX.Req> SENT =
            Collections.synchronizedList(new ArrayList<SendMessageToWX.Req>());
    /** Whether the stand-in WeChat counts as installed. */
    public static volatile boolean INSTALLED = true;
    /** API level the stand-in WeChat reports: one above the highest level the app turns away. */
    static final int SUPPORT_API = 553779202;

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI();
    }

    private static final class LocalWXAPI implements IWXAPI {
        String appId;

        @Override
        public boolean registerApp(String appId) {
            this.appId = appId;
            return INSTALLED;
        }

        @Override
        public boolean isWXAppInstalled() {
            return INSTALLED;
        }

        @Override
        public int getWXAppSupportAPI() {
            return INSTALLED ? SUPPORT_API : 0;
        }

        @Override
        public boolean sendReq(SendMessageToWX.Req req) {
            if (!INSTALLED || TextUtils.isEmpty(appId)) {
                return false;
            }
            SENT.add(req);
            return true;
        }
    }
}
