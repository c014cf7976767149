/*
 * Stand-in for the Umeng social SDK's sign-in state (com.umeng.socialize.controller.UMInfoAgent),
 * which no registry serves. A platform counts as signed in once this stand-in's local sign-in has
 * given it an account id, kept in the app's shared preferences.
 */
package com.umeng.socialize.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.socialize.bean.SHARE_MEDIA;

public class UMInfoAgent {

    static SharedPreferences accounts(Context context) {
        return context.getSharedPreferences("umeng_socialize", Context.MODE_PRIVATE);
    }

    public static boolean isOauthed(Context context, SHARE_MEDIA platform) {
        return accounts(context).contains(platform.toString());
    }
}
