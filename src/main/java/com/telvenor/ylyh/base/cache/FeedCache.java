/*
 * Local caching of the signed-in user's feed items, backed by an ORMLite DAO. saveFeeds replaces
 * server-synced rows with a freshly parsed JSON payload, keeping rows flagged with pending local
 * changes. getLocalChangeJson serialises those pending rows for upload, and markUploaded clears
 * their flag once the server answers. Every query is scoped to application.user.suid, read at call
 * time.
 */
package com.telvenor.ylyh.base.cache;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.FeedData;
import com.telvenor.ylyh.base.model.FeedRootContent;
import com.telvenor.ylyh.base.model.ResultUploadContent;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.util.List;

public class FeedCache {

    private static final String TAG = LogUtil.getTag(FeedCache.class);
    /**
     * Created lazily by the synchronized getInstance, so concurrent first calls share one
     * instance.
     */
    static FeedCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    /**
     * Obtained once from the application's database helper; every method below goes through it.
     */
    Dao<FeedData, Integer> feedDao;

    private FeedCache() {
        try {
            feedDao = application.dbHelper.getFeedDataDao();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
    }

    public static synchronized FeedCache getInstance() {
        if (instance == null) {
            instance = new FeedCache();
        }
        return instance;
    }

    public FeedData findFeed(String info_time, String type) {
        FeedData feedData = null;
        try {
            QueryBuilder<FeedData, Integer> queryBuilder = feedDao.queryBuilder();
            // Matches only visible rows of the current user with an exact info_time and type;
            // queryForFirst yields null when nothing matches.
            queryBuilder.where().eq("suid", application.user.suid).and().eq("info_time", info_time).and().eq("type", type).and().eq("isShow", true);
            feedData = queryBuilder.queryForFirst();
            if (null != feedData) {
                // The flag is set only on the returned object and is not written to the database
                // here.
                feedData.has_local_change = 1;
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return feedData;
    }

    public void saveFeeds(String json) {
        try {
            if (!TextUtils.isEmpty(json)) {
                try {
                    DeleteBuilder<FeedData, Integer> deleteBuilder = feedDao.deleteBuilder();
                    // Only rows with has_local_change 0 are removed, so edits still waiting for
                    // upload survive the refresh; other users' rows are untouched.
                    deleteBuilder.where().eq("has_local_change", 0).and().eq("suid", application.user.suid);
                    deleteBuilder.delete();
                } catch (Exception e) {
                    e.getLocalizedMessage();
                }
                FeedRootContent contentRoot = JsonUtil.getInstance().fromJson(json, FeedRootContent.class);
                if (null != contentRoot && null != contentRoot.feeds && contentRoot.feeds.size() > 0) {
                    for (FeedData data : contentRoot.feeds) {
                        // The suid is stamped before saving so the suid-filtered queries in this
                        // class can find the row.
                        data.suid = application.user.suid;
                        // createOrUpdate inserts or overwrites by id; an SQLException here skips
                        // the remaining feeds in the payload.
                        feedDao.createOrUpdate(data);
                    }
                }
            }
        } catch (
                SQLException e
                )

        {
            e.getLocalizedMessage();
        }

    }

    public List<FeedData> getFeeds() {
        List<FeedData> feedDatas = null;
        try {
            feedDatas = queryTodayFeeds();
            // When both lists are non-empty, normal feeds come first and today feeds are appended
            // after them. If normal feeds are empty, today feeds are returned alone. With no today
            // feeds the normal list, possibly empty or null, is returned.
            if (null != feedDatas && feedDatas.size() > 0) {
                List<FeedData> normalFeeds = queryNormalFeeds();
                if (null != normalFeeds && normalFeeds.size() > 0) {
                    normalFeeds.addAll(feedDatas);
                    feedDatas = normalFeeds;
                }
            } else {
                feedDatas = queryNormalFeeds();
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            feedDatas = null;
        }

        return feedDatas;
    }

    private List<FeedData> queryTodayFeeds() {
        List<FeedData> feedDatas = null;
        try {
            QueryBuilder<FeedData, Integer> queryBuilder = feedDao.queryBuilder();
            // The three listed types form the "today" group; queryNormalFeeds uses the same list
            // with notIn, so the two queries split visible feeds without overlap.
            queryBuilder.where().eq("suid", application.user.suid).and().eq("isShow", true).and().in("type", "today_feel", "yiji",
                    "food_recommend");
            // false means descending, so the newest createtime comes first.
            queryBuilder.orderBy("createtime", false);
            feedDatas = queryBuilder.query();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return feedDatas;
    }

    private List<FeedData> queryNormalFeeds() {
        List<FeedData> feedDatas = null;
        try {
            QueryBuilder<FeedData, Integer> queryBuilder = feedDao.queryBuilder();
            queryBuilder.where().eq("suid", application.user.suid).and().eq("isShow", true).and().notIn("type", new String[]{"today_feel",
                    "yiji", "food_recommend"});
            queryBuilder.orderBy("createtime", false);
            feedDatas = queryBuilder.query();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return feedDatas;
    }

    public String getLocalChangeJson() {
        List<FeedData> feedDatas = null;
        try {
            QueryBuilder<FeedData, Integer> queryBuilder = feedDao.queryBuilder();
            queryBuilder.where().eq("suid", application.user.suid).and().eq("has_local_change", 1);
            feedDatas = queryBuilder.query();
            // Returns null instead of an empty JSON array when nothing is pending, so callers can
            // skip the upload.
            if (null != feedDatas && feedDatas.size() > 0) {
                return JsonUtil.getInstance().toJson(feedDatas);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return null;
    }

    public void markUploaded(ResultUploadContent content) {
        try {
            UpdateBuilder<FeedData, Integer> updateBuilder = feedDao.updateBuilder();
            // Resetting has_local_change to 0 makes these rows eligible for deletion by the next
            // saveFeeds.
            updateBuilder.where().in("localid", content.localid).and().eq("suid", application.user.suid);
            updateBuilder.updateColumnValue("has_local_change", 0);
            updateBuilder.update();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }
}
