/*
 * Looks up and updates the current user's daily Record rows through an ORMLite DAO keyed by a
 * string id. Rows are scoped by application.user.suid. getRecord builds the primary key by joining
 * that suid with a date string, and endPeriod reads through getRecord and writes back with
 * createOrUpdate.
 */
package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;

/**
 * 记录DAO缓存
 *
 */
public class RecordCache {
    private static final String TAG = LogUtil.getTag(RecordCache.class);
    static RecordCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<Record, String> recordDao;

    private RecordCache() {
        try {
            recordDao = application.dbHelper.getRecordDao();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public synchronized static RecordCache getInstance() {
        if (instance == null) {
            instance = new RecordCache();
        }
        return instance;
    }

    public final Record findRecordAfter(String date) {
        Record record = null;
        try {
            String currentData = AppConstants.DATE_FORMAT.format(new Date());
            // 查找date之后且不晚于今天的最新一条ymStatus为1的记录
            QueryBuilder<Record, String> recordQb = recordDao.queryBuilder();
            // The date bounds compare the stored date column with strings; the upper bound is made
            // with AppConstants.DATE_FORMAT, so the date argument is expected in that same format.
            recordQb.where().eq("uid", application.user.suid).and().eq("ymStatus", 1)
                    .and().gt("date", date).and().le("date", currentData);
            // Sorted by date in descending order, so queryForFirst returns the latest match, or
            // null when none matches.
            recordQb.orderBy("date", false);
            record = recordQb.queryForFirst();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return record;
    }

    public final Record getRecord(String date) {
        Record record = null;
        try {
            // Retries the DAO lookup in case the constructor's attempt failed. endPeriod depends
            // on this, because it writes only after this method has found a record.
            if (recordDao == null) {
                recordDao = application.dbHelper.getRecordDao();
            }
            // The primary key is the suid followed directly by the date string, with no separator.
            record = recordDao.queryForId(application.user.suid + date);
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return record;
    }

    public final Record getTodayRecord() {
        return getRecord(DateUtil.getTodayDate());
    }

    /**
     * 结束经期
     */
    public final void endPeriod(String date) {
        Record record = getRecord(date);
        // 正在来月经
        if (record != null && (record.ymStatus == 2 || record.ymStatus == 3)) {
            // Only a record with ymStatus 2 or 3 is changed; any other status, or no record,
            // leaves the database untouched.
            record.ymPeriodState = 0;
            record.haslocalchange = 1;
            record.recordYMEnd = true;
            try {
                recordDao.createOrUpdate(record);
            } catch (SQLException e) {
                e.getLocalizedMessage();
            }
        }
    }
}
