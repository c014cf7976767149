/*
 * Picks a short focus text for the current season and the given fourPhase value, and caches it in
 * preferences along with the season and phase it was built for. The database is queried only when
 * the cache is empty or the season or phase has changed. Otherwise the cached text is returned
 * unchanged.
 */
package com.telvenor.ylyh.base.util;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Focus;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class FocusUtil {
    private static final String tag = LogUtil.getTag(FocusUtil.class);

    @SuppressWarnings({"ConstantConditions", "unchecked"})
    public static String loadFocusText(YlyhApplication application, int fourPhase) {
        String str = "";
        Calendar calendar = Calendar.getInstance();
        // Calendar.MONTH is zero-based, so one is added first: January gives 0 + 1 = 1.
        int curSeason = SeasonUtil.getSeason(calendar.get(Calendar.MONTH) + 1);
        int lastSeason = 0;
        int lastFourPhase = 4;
        if (application.preferences.getSeason() != 0) {
            lastSeason = application.preferences.getSeason();
        }
        if (application.preferences.getFourPhase() != 4) {
            lastFourPhase = application.preferences.getFourPhase();
        }
        String tmpStr = application.preferences.getFocusText();
        // When the query finds no rows, the method returns before writing the cache, so the next
        // call queries again. A failed query caches an empty string, which also forces a new query
        // next time.
        if (TextUtils.isEmpty(tmpStr) || lastSeason != curSeason || lastFourPhase != fourPhase) {
            try {
                Dao<Focus, Integer> dao = application.dbHelper.getFocusDao();
                QueryBuilder<Focus, Integer> builder = dao.queryBuilder();
                // Takes at most two rows of the current season and phase, with the lowest orderid
                // first.
                builder.where().eq("season", curSeason).and().eq("fourphase", fourPhase);
                builder.orderBy("orderid", true);
                builder.limit(2L);
                List<Focus> focusList = builder.query();
                if (focusList == null || focusList.size() == 0) {
                    return "";
                }
                ArrayList<String> texts = new ArrayList<String>();
                for (Focus i : focusList) {
                    String t = i.content;
                    if (!TextUtils.isEmpty(t)) {
                        texts.add(t);
                    }
                    // Each picked row's orderid is raised by one and written back, which changes
                    // which rows later queries return first.
                    i.orderid += 1;
                    dao.update(i);
                }
                if (texts.size() > 0) {
                    // Empty contents are skipped, so two rows give 'a b', and one empty row plus
                    // 'a' gives 'a'.
                    str = DeviceUtil.join(texts, " ");
                }
            } catch (SQLException e) {
                LogUtil.e(tag, e.getLocalizedMessage());
            }
            application.preferences.setSeason(curSeason);
            application.preferences.setFourPhase(fourPhase);
            application.preferences.setFocusText(str);
            return str;
        }
        return tmpStr;
    }

}
