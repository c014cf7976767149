/*
 * Signs in a trial session against BackendRule's server and drives the push flow with broadcasts,
 * idling the main looper after each so the receivers run. A connectivity broadcast must add the
 * device's ANDROID_ID to PushManager.TAGS and start UploadService with "uploadpushdata". That
 * service is then run by hand, and the server's private accounts map is read by reflection to
 * compare the stored push ids with PushManager's. Finally, a notification_clicked broadcast must
 * set "has_new_message" in the app preferences.
 */
package com.telvenor.ylyh.base.receiver;

import android.provider.Settings;
import com.telvenor.ylyh.base.activity.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.baidu.android.pushservice.PushManager;
import com.baidu.frontia.api.FrontiaPushMessageReceiver;
import com.fasterxml.jackson.databind.JsonNode;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.service.RestartAlarmService;
import com.telvenor.ylyh.base.service.UploadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;

/**
 * A connectivity change starts the push stand-in and tags the device; the bind uploads the
 * push ids (UploadService "uploadpushdata"); a click on the new-message notice marks a new message.
 */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * Its server field is read by reflection below to inspect the stored account.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Runs after each test so the next one opens the database afresh.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void connectivityBindsPushAndUploadsItsIds() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();
        // Read after trialSession so that it is the uid under which the account is stored.
        String uid = YlyhApplication.getInstance().user.suid;
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // sendBroadcast only queues the intent, and idling the main looper delivers it to the
        // receivers.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(PushManager.TAGS.contains(Settings.Secure.getString(YlyhApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID)));

        Intent upload = null;
        // Drains every started service. Any service other than UploadService must be
        // RestartAlarmService, and the last UploadService intent seen is the one kept.
        for (Intent started; (started = shadowOf(app).getNextStartedService()) != null; ) {
            if (UploadService.class.getName().equals(started.getComponent().getClassName())) {
                upload = started;
            } else {
                assertEquals(RestartAlarmService.class.getName(), started.getComponent().getClassName());
            }
        }
        assertEquals("uploadpushdata", upload.getStringExtra("upload"));
        // handleIntent runs the service's work on the test thread, so the server holds the ids
        // once it returns.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        // "accounts" is keyed by uid, and each account's "push" field holds the uploaded JSON.
        Map<String, ?> accounts = ReflectionHelpers.getField(backend.server, "accounts");
        JsonNode push = ReflectionHelpers.getField(accounts.get(uid), "push");
        assertEquals(PushManager.channelId, push.get("baidu_channel_id").asText());
        assertEquals(PushManager.userId, push.get("baidu_user_id").asText());

        // setPackage limits delivery to this app's receivers. The extras name the method and the
        // notice text the receiver acts on.
        app.sendBroadcast(new Intent(FrontiaPushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra("method", "notification_clicked").putExtra("description", "收到一条新消息"));
        shadowOf(Looper.getMainLooper()).idle();
        // The flag is read straight from the "ylyh_preferences" file, with false as the default if
        // it was never written.
        assertTrue(app.getSharedPreferences("ylyh_preferences", Context.MODE_PRIVATE)
                .getBoolean("has_new_message", false));
    }
}
