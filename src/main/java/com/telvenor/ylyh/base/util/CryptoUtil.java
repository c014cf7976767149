package com.telvenor.ylyh.base.util;

import android.text.TextUtils;

import java.security.MessageDigest;

/**
 * The one-way hash the app and the server share for passwords, device ids and signs: MD5 as
 * lower-case hex. Null or empty input gives "".
 */
public final class CryptoUtil {

    private CryptoUtil() {
    }

    public static String encrypt(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (Exception e) {
            return "";
        }
    }
}
