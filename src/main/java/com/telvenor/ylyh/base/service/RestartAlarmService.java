package com.telvenor.ylyh.base.service;

import android.app.IntentService;
import android.content.Intent;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * Sets the reminders again (started on boot and on connectivity changes, when the system may have
 * dropped them). The reminders are the stored user's, so nothing happens without one.
 */
public class RestartAlarmService extends IntentService {
    private static final String TAG = LogUtil.getTag(RestartAlarmService.class);

    public RestartAlarmService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        YlyhApplication application = YlyhApplication.getInstance();
        if (application.user == null) {
            return;
        }
        AlarmScheduler.rescheduleAlarms(this, application);
    }
}
