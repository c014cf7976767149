package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.MattersAndTagReviewHelper;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;

/**
 * The user's state shared between screens: the readiness-test selections held in memory, the
 * matter dimension text sent with plan requests, and the move of a guest's state to the uid
 * given at sign-in.
 */
public class AppEventBus {

    private static final String TAG = LogUtil.getTag(AppEventBus.class);
    /** The uid a user has before signing in (YMFirstTestListActivity). */
    static final String GUEST_UID = "t1001";
    static AppEventBus instance;
    YlyhApplication application = YlyhApplication.getInstance();
    int[] selections;

    public static synchronized AppEventBus getInstance() {
        if (instance == null) {
            instance = new AppEventBus();
        }
        return instance;
    }

    /** Hands the guest's plan, readiness tests, menstrual-type tests and day records to the signed-in uid. */
    public void setUid(String uid) {
        try {
            Dao<Userybinfo, String> infoDao = application.dbHelper.getUserYbInfoDao();
            Userybinfo info = infoDao.queryForId(GUEST_UID);
            if (info != null && infoDao.queryForId(uid) == null) {
                infoDao.updateId(info, uid);
            }
            Dao<Userybtest, Integer> testDao = application.dbHelper.getUserYbTestDao();
            testDao.updateRaw("UPDATE ZUSERYBTEST SET uid = ? WHERE uid = ?", uid, GUEST_UID);
            application.dbHelper.getMyTestRecordDao().updateRaw("UPDATE ZMYTESTRECORD SET uid = ? WHERE uid = ?", uid, GUEST_UID);
            Dao<Record, String> recordDao = application.dbHelper.getRecordDao();
            for (Record record : recordDao.queryForEq("uid", GUEST_UID)) {
                recordDao.updateId(record, uid + record.date);
                record.suid = uid;
                recordDao.update(record);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        refresh();
    }

    /** Drops the held state, so that it is read anew after a test. */
    public void refresh() {
        selections = null;
    }

    /** The readiness-test selections held in memory, or null. */
    public int[] getSelections() {
        return selections;
    }

    /** The user's matter review counts per dimension, as JSON. */
    public String getDimensionText() {
        return JsonUtil.getInstance().toJson(
                MattersAndTagReviewHelper.getReviewCountsByDimension(application, "matter"));
    }
}
