/*
 * On each connectivity change it restarts the alarm service and, if Baidu push is off, starts push
 * with the API key read from the app's meta-data and tags the device with its id.
 */
package com.telvenor.ylyh.base.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.baidu.android.pushservice.PushManager;
import com.telvenor.ylyh.base.service.RestartAlarmService;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.AppMetaDataReader;

import java.util.ArrayList;
import java.util.List;

public class NetworkReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
            Intent startServiceIntent = new Intent(context, RestartAlarmService.class);
            context.startService(startServiceIntent);

            // Push is started and tagged only while it is disabled, so a push session that is
            // already running is left alone.
            if (!PushManager.isPushEnabled(context)) {
                PushManager.startWork(context.getApplicationContext(),
                        0,
                        AppMetaDataReader.getMetaDataString(context, "baidu_push_apikey"));
                List<String> tags = new ArrayList<>();
                tags.add(DeviceUtil.getDeviceId(context));
                PushManager.setTags(context, tags);
            }
        }
    }
}
