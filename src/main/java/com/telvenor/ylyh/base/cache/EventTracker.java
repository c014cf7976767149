package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.AppIntegral;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import android.util.Log;

import java.util.Date;
import java.util.List;

/**
 * Counts point events (opening the app from a reminder, adding a method, ...) per user, day and
 * type in ZAPPINTEGRAL. UploadService sends the rows as "appinfo" and clears the table on
 * success.
 */
public class EventTracker {
    private static final String TAG = LogUtil.getTag(EventTracker.class);
    static EventTracker instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<AppIntegral, Integer> integralDao;

    private EventTracker() {
        try {
            integralDao = application.dbHelper.getAppIntegralDao();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public static synchronized EventTracker getInstance() {
        if (instance == null) {
            instance = new EventTracker();
        }
        return instance;
    }

    /**
     * Adds one to today's count of type for the current user.
     */
    public void trackEvent(String type) {
        try {
            String uid = application.user == null ? null : application.user.suid;
            String date = AppConstants.DATE_FORMAT.format(new Date());
            QueryBuilder<AppIntegral, Integer> builder = integralDao.queryBuilder();
            builder.where().eq(AppIntegral.UID, uid).and().eq(AppIntegral.DATE, date).and().eq(AppIntegral.TYPE, type);
            AppIntegral integral = builder.queryForFirst();
            if (integral == null) {
                integral = new AppIntegral();
                integral.uid = uid;
                integral.date = date;
                integral.type = type;
            }
            integral.num++;
            integralDao.createOrUpdate(integral);
        } catch (Exception e) {
            Log.e(TAG, "trackEvent(" + type + ") not stored", e);
        }
    }

    /**
     * Every stored row, as the whole table is cleared once they are sent. Null on failure.
     */
    public List<AppIntegral> getAppIntegralList() {
        try {
            return integralDao.queryForAll();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }
}
