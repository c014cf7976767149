/*
 * Reads explanation text for the current user's ymType from the cached MCNews table. Each getter
 * queries the MCType column with that value and uses only the first matching row. getMcExplain and
 * getYmExplain return null when no row matches; getMcExplainList returns an empty list.
 */
package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MCNews;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class MCNewsCache {
    private static final String TAG = LogUtil.getTag(MCNewsCache.class);
    static MCNewsCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<MCNews, String> mcNewsDao;

    private MCNewsCache() {
        try {
            mcNewsDao = application.dbHelper.getMcNewsDao();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
    }

    public static synchronized MCNewsCache getInstance() {
        if (instance == null) {
            instance = new MCNewsCache();
        }
        return instance;
    }

    public String getMcExplain() {
        String explain = null;
        try {
            // The lookup value is read from application.user at call time, so a change of ymType
            // takes effect on the next call.
            List<MCNews> results = mcNewsDao.queryForEq("MCType", application.user.ymType);
            if (null != results && results.size() > 0) {
                explain = results.get(0).mcexplain;
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return explain;
    }

    public List<String> getMcExplainList() {
        List<String> mcexplains = new ArrayList<>();
        try {
            List<MCNews> results = mcNewsDao.queryForEq("MCType", application.user.ymType);
            if (null != results && results.size() > 0) {
                String explain = results.get(0).mcexplain;
                // The stored text may hold several entries joined by a fixed delimiter. For
                // example, "a" + delimiter + "b" splits into two entries; split drops trailing
                // empty pieces.
                if (explain.contains("亖兲")) {
                    String[] strings = explain.split("亖兲");
                    if (null != strings && strings.length > 0) {
                        mcexplains = DeviceUtil.toStringList(strings);
                    }
                } else {
                    // Text without the delimiter becomes a single-entry list.
                    mcexplains.add(explain);
                }

            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return mcexplains;
    }

    public String getYmExplain() {
        String explain = null;
        try {
            List<MCNews> results = mcNewsDao.queryForEq("MCType", application.user.ymType);
            if (null != results && results.size() > 0) {
                explain = results.get(0).ymExplain;
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        return explain;
    }
}
