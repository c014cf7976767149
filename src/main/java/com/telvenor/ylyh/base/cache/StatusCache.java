package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * The current user's pregnancy-preparation state: the plan (Userybinfo: start, expected date,
 * ready days) and the readiness test (Userybtest), with their changes pending upload.
 */
public class StatusCache {

    private static final String TAG = LogUtil.getTag(StatusCache.class);
    static StatusCache instance;
    YlyhApplication application = YlyhApplication.getInstance();

    public static synchronized StatusCache getInstance() {
        if (instance == null) {
            instance = new StatusCache();
        }
        return instance;
    }

    /** The user's plan; a new, unsaved one (starting today) when none is stored. */
    public Userybinfo getUserYbInfo() {
        Userybinfo info = null;
        try {
            info = application.dbHelper.getUserYbInfoDao().queryForId(application.user.suid);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        if (info == null) {
            info = new Userybinfo();
            info.uid = application.user.suid;
            info.start_time = AppConstants.DATE_FORMAT.format(new Date());
        }
        return info;
    }

    /** The user's latest readiness test, or null before the first one. */
    public Userybtest getUserYbTest() {
        try {
            return application.dbHelper.getUserYbTestDao().queryBuilder().orderBy("id", false)
                    .where().eq("uid", application.user.suid).queryForFirst();
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }

    /** Stores the test's selected question tags and the body figures, to be uploaded. */
    public void saveTestResult(int[] ids, double height, double weight) {
        Userybtest test = getUserYbTest();
        if (test == null) {
            test = new Userybtest();
            test.uid = application.user.suid;
        }
        test.detail = ids;
        test.height = height;
        test.weight = weight;
        test.has_local_change = 1;
        try {
            application.dbHelper.getUserYbTestDao().createOrUpdate(test);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /** Sets the expected date (yyyyMMdd) and the days to get ready. */
    public void setExpectDate(String date, int days) {
        Userybinfo info = getUserYbInfo();
        info.readyDays = days;
        saveExpectTime(info, date);
    }

    /** Sets the expected date (yyyyMMdd). */
    public void setExpectTime(String date) {
        saveExpectTime(getUserYbInfo(), date);
    }

    private void saveExpectTime(Userybinfo info, String date) {
        info.expect_time = date;
        info.has_local_change = 1;
        try {
            application.dbHelper.getUserYbInfoDao().createOrUpdate(info);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    /** The plan as JSON when it has changes to upload, else null. */
    public String getYbInfoJson() {
        Userybinfo info = getUserYbInfo();
        return info.has_local_change == 1 ? JsonUtil.getInstance().toJson(info) : null;
    }

    /** The tests with changes to upload as a JSON list, else null. */
    public String getYbTestJson() {
        try {
            Dao<Userybtest, Integer> dao = application.dbHelper.getUserYbTestDao();
            List<Userybtest> tests = dao.queryBuilder().where().eq("uid", application.user.suid)
                    .and().eq("has_local_change", 1).query();
            return tests.isEmpty() ? null : JsonUtil.getInstance().toJson(tests);
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
            return null;
        }
    }
}
