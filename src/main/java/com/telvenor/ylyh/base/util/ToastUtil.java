/*
 * Creates and shows a short toast in one call; makeText needs a thread with a Looper.
 */
package com.telvenor.ylyh.base.util;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a short toast.
 */
public final class ToastUtil {

    private ToastUtil() {
    }

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
