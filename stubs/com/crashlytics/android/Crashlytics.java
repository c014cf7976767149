/*
 * Stand-in for the Crashlytics crash-reporting SDK (com.crashlytics.android.Crashlytics), which
 * no registry serves. Only the member the app calls; no report is collected or sent.
 */
package com.crashlytics.android;

import android.content.Context;

public class Crashlytics {

    public static void start(Context context) {
    }
}
