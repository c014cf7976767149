/*
 * Looks up cached matter master rows by their integer code and turns them into display data.
 * getGoalText and getMatterNames share queryMatters, which runs an IN query over the given codes.
 * getMattersByCode runs the same query itself and indexes the rows by code. Failures and empty
 * results come back as null.
 */
package com.telvenor.ylyh.base.cache;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 事件缓存
 */
public class MatterCache {

    private static final String TAG = LogUtil.getTag(MatterCache.class);
    static MatterCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    /**
     * Declared with a String id type, while lookups below match the code column.
     */
    Dao<YBMatterMaster, String> matterDao;

    private MatterCache() {
        try {
            matterDao = application.dbHelper.getYBMatterMasterDao();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    public static synchronized MatterCache getInstance() {
        if (instance == null) {
            instance = new MatterCache();
        }
        return instance;
    }

    public String getGoalText(int[] mids) {
        // A null or empty mids array returns null without touching the database.
        if (mids != null && mids.length > 0) {
            try {
                List<YBMatterMaster> results = queryMatters(mids);
                if (null != results && results.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (YBMatterMaster master : results) {
                        // Rows with empty names are skipped, so a result with only nameless rows
                        // falls through to the null return.
                        if (!TextUtils.isEmpty(master.name)) names.add(master.name);
                    }
                    if (names.size() > 0) {
                        // Names are joined with a full-width comma after a fixed prefix. For
                        // example, names A and B give the prefix followed by "A，B".
                        return "你的努力目标：" + String.format("%s", DeviceUtil.join(names, "，"));
                    }
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return null;
    }

    public List<String> getMatterNames(int[] mids) {
        if (mids != null && mids.length > 0) {
            try {
                List<YBMatterMaster> results = queryMatters(mids);
                if (null != results && results.size() > 0) {
                    List<String> names = new ArrayList<>();
                    for (YBMatterMaster master : results) {
                        if (!TextUtils.isEmpty(master.name)) names.add(master.name);
                    }
                    // Unlike getGoalText, this can return an empty list when every matched row has
                    // an empty name.
                    return names;
                }
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
        }
        return null;
    }

    private List<YBMatterMaster> queryMatters(int[] mids) {
        List<YBMatterMaster> results = null;
        try {
            QueryBuilder<YBMatterMaster, String> queryBuilder = matterDao.queryBuilder();
            // The int array is turned into an Integer list for the IN clause. Codes with no
            // matching row are simply absent from the result.
            queryBuilder.where().in("code", DeviceUtil.toIntegerList(mids));
            results = queryBuilder.query();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return results;

    }

    public Map<Integer, YBMatterMaster> getMattersByCode(int[] mids) {
        try {
            QueryBuilder<YBMatterMaster, String> queryBuilder = matterDao.queryBuilder();
            queryBuilder.where().in("code", DeviceUtil.toIntegerList(mids));
            List<YBMatterMaster> results = queryBuilder.query();
            if (null != results && results.size() > 0) {
                Map<Integer, YBMatterMaster> maters = new HashMap<>();
                for (YBMatterMaster master : results) {
                    // If two rows share a code, the later one in the result replaces the earlier.
                    maters.put(master.code, master);
                }
                return maters;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        // Null is returned both when no row matches and when the query throws.
        return null;
    }
}
