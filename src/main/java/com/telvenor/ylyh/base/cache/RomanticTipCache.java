/*
 * Supplies one romantic tip per day as a FeedData item, chosen from RomanticContent rows by
 * recommend period and the user's gender. The chosen tip, its date and its period are stored in
 * application.preferences. A later call on the same day for the same period reuses that stored
 * text instead of querying again. New tips are taken in rotation, using an index also kept in
 * preferences.
 */
package com.telvenor.ylyh.base.cache;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.datamodel.FeedData;
import com.telvenor.ylyh.base.datamodel.RomanticContent;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 浪漫小贴士缓存
 *
 */
public class RomanticTipCache {
    private static final String TAG = LogUtil.getTag(RomanticTipCache.class);
    static RomanticTipCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<RomanticContent, Integer> tipDao;

    private RomanticTipCache() {
        try {
            tipDao = application.dbHelper.getRomanticContentDao();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
    }

    public synchronized static RomanticTipCache getInstance() {
        if (instance == null) {
            instance = new RomanticTipCache();
        }
        return instance;
    }

    public final FeedData getFeedData(int recommendPeriod) {
        // For non-male users, periods 1 and 3 are treated as period 5 before both the lookup and
        // the caching.
        if (!DeviceUtil.isMale()) {
            if (recommendPeriod == 1 || recommendPeriod == 3) {
                recommendPeriod = 5;
            }
        }
        FeedData feedData = new FeedData();
        String content = null;
        boolean hasLoadtip = false;
        String currentDate = AppConstants.DATE_FORMAT.format(new Date());
        // 今天已载入过同一时期的小贴士
        if (TextUtils.equals(currentDate, application.preferences.getRomanticTipDate()) && application.preferences.getRomanticTipPeriod() == recommendPeriod && !TextUtils.isEmpty(application.preferences.getRomanticTip())) {
            // Reuse needs all three stored values to match: today's date, the same period and
            // non-empty tip text.
            hasLoadtip = true;
        }

        if (hasLoadtip) {
            content = application.preferences.getRomanticTip();
        } else {
            content = queryRandomTip(recommendPeriod);
        }
        // Written back on every call, including reuse and the case where content is null.
        application.preferences.setRomanticTipDate(AppConstants.DATE_FORMAT.format(new Date()));
        application.preferences.setRomanticTipPeriod(recommendPeriod);
        application.preferences.setRomanticTip(content);
        feedData.created_at = AppConstants.DATE_TIME_FORMAT.format(new Date());
        feedData.detail_text = content;
        feedData.type = "romatictips";
        return feedData;
    }

    /**
     * 按顺序轮流载入对应浪漫小贴士
     */
    private String queryRandomTip(int recommendPeriod) {
        try {
            QueryBuilder<RomanticContent, Integer> romanticQb = tipDao.queryBuilder();
            if (DeviceUtil.isMale()) {
                // Rows for the given period or for period 4 are included; gender 1 is used for
                // male users and 2 for everyone else.
                romanticQb.where().in("recommend_period", recommendPeriod, 4).and().eq("gender", 1);
            } else {
                romanticQb.where().in("recommend_period", recommendPeriod, 4).and().eq("gender", 2);
            }
            List<RomanticContent> romanticContents = romanticQb.query();
            if (romanticContents != null && romanticContents.size() > 0) {
                int x = 0;
                int size = romanticContents.size();
                x = application.preferences.getRomanticTipIndex();
                // Wraps to the first tip once the stored index is past the list: with 3 tips and a
                // stored index of 3, tip 0 is returned and 1 is stored.
                if (x >= size) {
                    x = 0;
                }
                // The next index is saved before returning, so each query moves the rotation on by
                // one.
                application.preferences.setRomanticTipIndex(x + 1);
                return romanticContents.get(x).content;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Reached on an empty result or on any exception.
        return null;
    }
}
