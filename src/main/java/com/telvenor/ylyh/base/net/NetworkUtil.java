package com.telvenor.ylyh.base.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Connectivity check, Volley request headers and the HTTP success check of a REST response.
 */
public final class NetworkUtil {

    private NetworkUtil() {
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    /**
     * Headers of a Volley request: the hashed device id as header "deviceid" (the server keeps a
     * tokenless user's data under it); with withToken the stored access token goes as header "token".
     */
    public static Map<String, String> getHeaders(Context context, boolean withToken) {
        Map<String, String> headers = new HashMap<>();
        headers.put("deviceid", CryptoUtil.encrypt(DeviceUtil.getDeviceId(context)));
        if (withToken) {
            String token = YlyhApplication.getInstance().preferences.getAccessToken();
            if (!TextUtils.isEmpty(token)) {
                headers.put("token", token);
            }
        }
        return headers;
    }

    public static boolean isSuccess(RESTLoader.RESTResponse response) {
        return response != null && response.getCode() == 200;
    }
}
