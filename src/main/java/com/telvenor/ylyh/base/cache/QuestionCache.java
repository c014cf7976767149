package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.util.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Test questions (YMQuestion) looked up by tag id.
 */
public class QuestionCache {

    private static final String TAG = LogUtil.getTag(QuestionCache.class);
    static QuestionCache instance;
    YlyhApplication application = YlyhApplication.getInstance();

    public static synchronized QuestionCache getInstance() {
        if (instance == null) {
            instance = new QuestionCache();
        }
        return instance;
    }

    /** The questions of the given tag ids, keyed by tag id; unknown ids are left out. */
    public Map<Integer, YMQuestion> getQuestionsByTags(int[] tags) {
        Map<Integer, YMQuestion> questions = new HashMap<Integer, YMQuestion>();
        List<Integer> ids = new ArrayList<Integer>();
        for (int tag : tags) {
            ids.add(tag);
        }
        try {
            for (YMQuestion question : application.dbHelper.getYMQuestionDao().queryBuilder()
                    .where().in("tagID", ids).query()) {
                questions.put(question.tagID, question);
            }
        } catch (SQLException e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
        return questions;
    }

    /** The pregnancy explanation of one question, or null. */
    public String getByTagId(int tagId) {
        YMQuestion question = getQuestionsByTags(new int[] { tagId }).get(tagId);
        return question != null ? question.pregnantexp : null;
    }
}
