/*
 * Reads test questions from the YMQuestion table through ORMLite and groups them by their type
 * field. loadQuestionsByType runs the query and the grouping, then hands the map to sortGroups,
 * which orders each group by orderId. The result is a SparseArray keyed by type.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.util.SparseArray;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description：怀孕设计测试题 加载
 */

public class PregnantQuestionLoader {
    private final static String TAG = LogUtil.getTag(PregnantQuestionLoader.class);

    public static SparseArray<List<YMQuestion>> loadQuestionsByType(YlyhApplication application) {

        Map<Integer, List<YMQuestion>> groups = new HashMap<>();
        try {
            QueryBuilder<YMQuestion, Integer> queryBuilder = application.dbHelper.getYMQuestionDao().queryBuilder();
            // Keeps rows with testType 1 whose type is not 1, whose tag is not an empty string and
            // whose tagID is not 217.
            queryBuilder.where().eq("testType", 1).and().ne("type", 1).and().ne("tag", "").and().ne
                ("tagID", 217);

            List<YMQuestion> list = queryBuilder.query();
            if (list != null && list.size() > 0) {
                // 按题目类型分组
                for (YMQuestion ymQuestion : list) {
                    // A fresh list is used only for the first question of a type; later questions
                    // are appended to the list already stored under that type.
                    List<YMQuestion> ymQuestions = new ArrayList<>();
                    int orderType = ymQuestion.type;
                    if (groups.containsKey(orderType)) {
                        ymQuestions = groups.get(orderType);
                    }
                    ymQuestions.add(ymQuestion);
                    groups.put(ymQuestion.type, ymQuestions);
                }
                return sortGroups(groups);
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        // Null is returned both when the query yields no rows and when it throws SQLException, so
        // callers must handle null.
        return null;
    }

    private static SparseArray<List<YMQuestion>> sortGroups(Map<Integer, List<YMQuestion>>
                                                                    groups) {
        SparseArray<List<YMQuestion>> groupSort = new SparseArray<>();
        for (Map.Entry<Integer, List<YMQuestion>> entry : groups.entrySet()) {
            List<YMQuestion> value = entry.getValue();
            // 根据orderID排序
            Collections.sort(value, new Comparator<YMQuestion>() {
                @Override
                public int compare(YMQuestion o1, YMQuestion o2) {
                    return o1.orderId - o2.orderId;
                }
            });
            groupSort.put(entry.getKey(), value);
        }
        return groupSort;
    }
}
