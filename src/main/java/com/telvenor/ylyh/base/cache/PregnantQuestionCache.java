/*
 * Reads question rows through one shared ORMLite DAO and turns them into result content and advice
 * (matter) ids for the current user. The user's test record from StatusCache supplies a list of
 * tag ids. Each question whose tagID is in that list contributes the matter ids in its matters
 * array. getMatterCounts merges those per-id counts with suggestion ids from
 * MenstrualContentManager and BmiAgeSuggestions, and both getMatterIds and getCountsForIds rebuild
 * that merge on every call. The DAO is fetched once in the private constructor; failures inside
 * the methods are caught and give empty, partial or null results.
 */
package com.telvenor.ylyh.base.cache;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.pregnant.util.BmiAgeSuggestions;
import com.telvenor.ylyh.base.pregnant.util.MenstrualContentManager;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 问答题缓存
 *
 */
public class PregnantQuestionCache {
    private static final String TAG = LogUtil.getTag(PregnantQuestionCache.class);
    /**
     * Created lazily by getInstance and null until the first call.
     */
    static PregnantQuestionCache instance;
    YlyhApplication application = YlyhApplication.getInstance();
    Dao<YMQuestion, Integer> questionDao;

    private PregnantQuestionCache() {
        try {
            // If this lookup throws, questionDao stays null, and each later query throws an
            // exception that its own method catches.
            questionDao = application.dbHelper.getYMQuestionDao();
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
    }

    /**
     * Synchronized so that concurrent first calls still create a single instance.
     */
    public synchronized static PregnantQuestionCache getInstance() {
        if (instance == null) {
            instance = new PregnantQuestionCache();
        }
        return instance;
    }

    /**
     * 根据问卷结果取出相应的问答内容
     */
    public final PregnantResultContent buildResultContent(int questionId) {
        // Returned even on failure, so callers get an object whose fields stay unset when the
        // question is missing or the query throws.
        PregnantResultContent pregnantResultContent = new PregnantResultContent();
        try {
            // queryForId returns null for an unknown id; the next line then throws, and the catch
            // leaves the content empty.
            YMQuestion ymQuestion = questionDao.queryForId(questionId);
            pregnantResultContent.title = ymQuestion.shortTag;
            pregnantResultContent.desc = ymQuestion.explain;
            if (ymQuestion.matters != null && ymQuestion.matters.length > 0) {
                // advices is set only when the question lists at least one matter id; otherwise it
                // keeps its default.
                pregnantResultContent.advices = MatterCache.getInstance().getGoalText(ymQuestion.matters);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return pregnantResultContent;
    }


    /**
     * 获取用户的相关建议的id
     */
    public static ArrayList<Integer> getUserMatterIds() {
        // Returned as is when the user has no test record, so callers get an empty list rather
        // than null.
        ArrayList<Integer> matterIds = new ArrayList<>();
        Userybtest userybtest = StatusCache.getInstance().getUserYbTest();
        if (userybtest != null) {
            // The detail field of the test record is converted into the tag ids used to match
            // questions.
            List<Integer> targetIds = DeviceUtil.toIntegerList(userybtest.detail);
            matterIds = getInstance().collectMatterIds(targetIds);
        }
        return matterIds;
    }

    public final List<Integer> getMatterIds() {
        List<Integer> matterIds = new ArrayList<>();
        // Only the keys of the merged count map reach the result, in HashMap iteration order.
        HashMap<Integer, Integer> detailCount = getMatterCounts();
        if (detailCount != null && detailCount.size() > 0) {
            for (Map.Entry<Integer, Integer> integerIntegerEntry : detailCount.entrySet()) {
                int id = integerIntegerEntry.getKey().intValue();
                int count = integerIntegerEntry.getValue().intValue();
                matterIds.add(id);
            }
        }
        return matterIds;
    }

    public final HashMap<Integer, Integer> getMatterCounts() {
        // 根据孕问卷的结果中的问题id获取相关联的建议id
        HashMap<Integer, Integer> detailCount = new HashMap<>();
        // Each call reads the current test record again, so counts follow whatever StatusCache
        // holds at that moment.
        Userybtest userybtest = StatusCache.getInstance().getUserYbTest();
        if (userybtest != null) {
            List<Integer> targetIds = DeviceUtil.toIntegerList(userybtest.detail);
            if (targetIds != null && targetIds.size() > 0) {
                // 通过问题标签列表查询建议id,并统计
                detailCount = countMattersByTags(targetIds);
            }
        }

        // 根据经期的内容的所有建议id并统计添加在这里
        HashMap<Integer, Integer> menstrualSuggeton = MenstrualContentManager.getInstance().getSuggestionCounts();
        // Each menstrual id adds exactly one to its count, whatever count the menstrual map holds.
        // With {7:2} from the questions and {7:5, 9:1} here, the map becomes {7:3, 9:1}.
        if (menstrualSuggeton != null && menstrualSuggeton.size() > 0) {
            for (Map.Entry<Integer, Integer> menstruals : menstrualSuggeton.entrySet()) {
                int key = menstruals.getKey();
                int value = detailCount.containsKey(key) ? detailCount.get(key) : 0;
                value++;
                detailCount.put(key, value);
            }
        }


        // BMI和年龄增加建议
        HashMap<Integer, Integer> bmiAndAgeCounts = BmiAgeSuggestions.getInstance().countSuggestions();
        // BMI and age ids are merged the same way, one per id; continuing the example, {9:4} turns
        // the map into {7:3, 9:2}.
        if (bmiAndAgeCounts != null && bmiAndAgeCounts.size() > 0) {
            for (Map.Entry<Integer, Integer> ageandbmiSuggestion : bmiAndAgeCounts.entrySet()) {
                int key = ageandbmiSuggestion.getKey();
                int value = detailCount.containsKey(key) ? detailCount.get(key) : 0;
                value++;
                detailCount.put(key, value);
            }
        }
        return detailCount;
    }


    /**
     * 通过问题标签列表查询建议id, 并统计建议id出现的次数
     *
     * @param tags 题目标签
     */
    public final HashMap<Integer, Integer> countMattersByTags(List<?> tags) {
        // Every occurrence of an id is counted, including repeats across questions: matters [3,5]
        // and [5] give {3:1, 5:2}.
        HashMap<Integer, Integer> detailCount = new HashMap<>();
        // 查询所有匹配标签的问题
        List<YMQuestion> ymQuestions = queryQuestionsByTags(tags);
        // 查询所有建议id,并统计
        if (ymQuestions != null && ymQuestions.size() > 0) {
            // A null list from a failed query counts as no questions and leaves the map empty.
            for (YMQuestion ymQuestion : ymQuestions) {
                if (ymQuestion.matters != null && ymQuestion.matters.length > 0) {
                    int[] matters = ymQuestion.matters;
                    for (int id : matters) {
                        int value = 0;
                        if (detailCount.containsKey(id)) {
                            value = detailCount.get(id);
                        }
                        value++;
                        detailCount.put(id, value);
                    }
                }
            }
        }
        return detailCount;
    }

    /**
     * 通过问题标签列表查询问题列表
     *
     * @param tags 题目标签
     */
    public final List<YMQuestion> queryQuestionsByTags(List<?> tags) {
        List<YMQuestion> ymQuestions = null;
        try {
            QueryBuilder<YMQuestion, Integer> questionQb = questionDao.queryBuilder();
            // Matches rows whose tagID column equals any of the given tags.
            questionQb.where().in("tagID", tags);
            ymQuestions = questionQb.query();
        } catch (Exception e) {
            // On any failure, including a null DAO, the method returns null rather than an empty
            // list.
            e.getLocalizedMessage();
        }
        return ymQuestions;
    }

    /**
     * 获取给定建议id的建议列表中对应建议的出现次数(没有的默认显示为null)
     *
     * @param matterIds 建议id列表
     */
    public final HashMap<Integer, Integer> getCountsForIds(List<Integer> matterIds) {
        HashMap<Integer, Integer> detailCount = new HashMap<>();
        // Recomputes the full merge, so every call queries the database again.
        HashMap<Integer, Integer> totalMatterCounts = getMatterCounts();
        // When the merged map is empty, the result is empty even for a non-empty id list.
        if (totalMatterCounts != null && totalMatterCounts.size() > 0) {
            for (Integer id : matterIds) {
                // get returns null for an id absent from the merged map and that null is stored,
                // so unboxing such a value throws.
                detailCount.put(id, totalMatterCounts.get(id));
            }
        }
        return detailCount;
    }


    /**
     * 在给定的标签列表中查询相关问题
     *
     * @param targetIds 目标标签列表
     */
    private ArrayList<Integer> collectMatterIds(List<Integer> targetIds) {

        ArrayList<Integer> matterIds = new ArrayList<>();
        // 记录Bmi和经期中需要填写的建议id
        //经期,BMI,年龄的建议
        ArrayList<Integer> bmiAndAgeSuggetions = BmiAgeSuggestions.getInstance().getSuggestionIds();
        ArrayList<Integer> menstrualIds = MenstrualContentManager.getInstance().getSuggestionIds();
        if (menstrualIds != null && menstrualIds.size() > 0) {
            for (Integer menstrual : menstrualIds) {
                if (!bmiAndAgeSuggetions.contains(menstrual)) {
                    bmiAndAgeSuggetions.add(menstrual);
                }
            }
        }

        // With no target tags, only the BMI, age and menstrual ids are returned.
        if (targetIds != null && targetIds.size() > 0) {
            try {
                QueryBuilder<YMQuestion, Integer> questionQb = questionDao.queryBuilder();
                questionQb.where().in("tagID", targetIds);
                List<YMQuestion> ymQuestions = questionQb.query();
                if (ymQuestions != null && ymQuestions.size() > 0) {

                    for (YMQuestion ymQuestion : ymQuestions) {
                        if (ymQuestion.matters != null && ymQuestion.matters.length > 0) {
                            int[] ids = ymQuestion.matters;
                            for (int id : ids) {
                                if (!bmiAndAgeSuggetions.contains(id)) {
                                    bmiAndAgeSuggetions.add(id);
                                }

                            }
                        }
                    }
                }
            } catch (Exception e) {
                // A failed query keeps whatever ids were gathered before it.
                e.getLocalizedMessage();
            }

        }
        return bmiAndAgeSuggetions;
    }

    /**
     * 根据标签id查询建议id
     */
    public final ArrayList<Integer> queryMatterIdsByTag(int tagId){
        ArrayList<Integer> matterIds = new ArrayList<>();
        try {
            QueryBuilder<YMQuestion, Integer> questionQb = questionDao.queryBuilder();
            // Matches one tag exactly, unlike the IN queries above.
            questionQb.where().eq("tagID", tagId);
            List<YMQuestion> ymQuestions = questionQb.query();
            if (ymQuestions != null && ymQuestions.size() > 0) {
                for (YMQuestion ymQuestion : ymQuestions) {
                    if (ymQuestion.matters != null && ymQuestion.matters.length > 0) {
                        for (int id : ymQuestion.matters) {
                            // Deduplicated with contains, so the order is first appearance across
                            // the matching questions.
                            if (!matterIds.contains(id)) {
                                matterIds.add(id);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // On failure, the ids collected so far are returned, possibly none.
            e.getLocalizedMessage();
        }
        return matterIds;
    }
}
