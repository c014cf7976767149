/*
 * Looks up the tag ids of questions with testType 1 that belong to a given report dimension. It
 * reads them through a question DAO held by one lazily created shared instance, and that DAO is
 * fetched only once, when the instance is built.
 */
package com.telvenor.ylyh.base.pregnant.util;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 维度和tag的映射关系
 */
public class DimensionTagRepository {

    private static final String TAG = LogUtil.getTag(DimensionTagRepository.class);

    Dao<YMQuestion, Integer> dao;
    YlyhApplication app;

    private DimensionTagRepository() {
        app = YlyhApplication.getInstance();
        try {
            dao = app.dbHelper.getYMQuestionDao();
        } catch (SQLException e) {
            // dao保持为null
        }
    }

    private static DimensionTagRepository instance;

    /**
     * Synchronized so that concurrent first calls create only one instance and fetch the DAO once.
     */
    public synchronized static DimensionTagRepository getInstance() {
        if (instance == null) {
            instance = new DimensionTagRepository();
        }
        return instance;
    }

    /**
     * If the DAO could not be obtained or the query throws, the exception is caught and the list
     * comes back empty. Matching questions that share a tagID add that id more than once.
     */
    public final List<Integer> getTagIdsByDimension(int dimension) {
        List<Integer> tags = new ArrayList<>();
        try {
            QueryBuilder<YMQuestion, Integer> qb = dao.queryBuilder();
            Where<YMQuestion, Integer> where = qb.where();
            where.eq("dimensionForYBReport", dimension);
            where.and();
            where.eq("testType", 1);
            List<YMQuestion> questions = qb.query();
            if (questions != null && questions.size() > 0) {
                for (YMQuestion question : questions) {
                    tags.add(question.tagID);
                }
            }
        } catch (Exception e) {
            // 查询失败时返回已收集的结果
        }
        return tags;
    }
}
