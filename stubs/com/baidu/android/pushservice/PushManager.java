/*
 * Stand-in for the Baidu push SDK (com.baidu.android.pushservice.PushManager), which no registry
 * serves. Only the members the app calls. The push service is out of reach here, so the bind is
 * local: startWork with an API key binds this install under a user id and channel id made once
 * per process, setTags keeps the tags of a bound install in TAGS, and each result goes to the
 * app's FrontiaPushMessageReceiver as the real service's would (see that class for the broadcast).
 * Error code 0 is success; 1 means no API key (bind) or not bound (setTags).
 */
package com.baidu.android.pushservice;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.baidu.frontia.api.FrontiaPushMessageReceiver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicLong;

public class PushManager {

    /** The bound install: API key, app id, user id and channel id; null until startWork binds. */
    public static volatile String apiKey, appId, userId, channelId;
    /** Tags set on the bound install. */
    public static final List<String> TAGS = Collections.synchronizedList(new ArrayList<String>());

    private static final Random RANDOM = new Random();
    private static final AtomicLong REQUESTS = new AtomicLong();

    public static boolean isPushEnabled(Context context) {
        return userId != null;
    }

    public static synchronized void startWork(Context context, int loginType, String apiKey) {
        Intent result = result(context, "bind");
        if (TextUtils.isEmpty(apiKey)) {
            result.putExtra("error_code", 1);
        } else {
            if (userId == null) {
                PushManager.apiKey = apiKey;
                appId = Integer.toString(apiKey.hashCode() & Integer.MAX_VALUE);
                channelId = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
                userId = Long.toString(RANDOM.nextLong() & Long.MAX_VALUE);
            }
            result.putExtra("appid", appId).putExtra("user_id", userId).putExtra("channel_id", channelId);
        }
        context.sendBroadcast(result);
    }

    public static void setTags(Context context, List<String> tags) {
        Intent result = result(context, "set_tags");
        ArrayList<String> none = new ArrayList<>();
        if (isPushEnabled(context)) {
            TAGS.addAll(tags);
            result.putStringArrayListExtra("success_tags", new ArrayList<>(tags)).putStringArrayListExtra("fail_tags", none);
        } else {
            result.putExtra("error_code", 1);
            result.putStringArrayListExtra("success_tags", none).putStringArrayListExtra("fail_tags", new ArrayList<>(tags));
        }
        context.sendBroadcast(result);
    }

    private static Intent result(Context context, String method) {
        return new Intent(FrontiaPushMessageReceiver.ACTION).setPackage(context.getPackageName())
                .putExtra("method", method).putExtra("request_id", Long.toString(REQUESTS.incrementAndGet()));
    }
}
