/*
 * Stand-in for the Umeng analytics SDK (com.umeng.analytics.MobclickAgent), which no registry
 * serves. Only the members the app calls. Nothing is sent anywhere: page sessions are ignored and
 * each event is kept in EVENTS, in the order it was logged.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {

    /** Events logged so far, as "id" or "id:label". */
    public static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<String>());

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onEvent(Context context, String eventId) {
        EVENTS.add(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        EVENTS.add(eventId + ":" + label);
    }
}
