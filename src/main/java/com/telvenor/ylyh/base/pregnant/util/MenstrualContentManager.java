/*
 * Supplies menstrual-dimension content and suggestion ids for the current user, switching on
 * user.ymType, where "Z" marks a user with a stored symptom test. Display content comes from the
 * tested symptoms in both cases: the JSON in user.ymTest is reduced to the names scoring above 0,
 * and those names are looked up as question tags in PregnantQuestionCache. Advice text is attached
 * only for "Z". Suggestion counts come from the test for "Z" and from the user's MCNews database
 * row for any other type. Each call reads the user anew through the application held by the lazily
 * created singleton.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.datamodel.MCNews;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MenstrualContentManager {

    /**
     * 日志标签
     */
    private static final String TAG = LogUtil.getTag(MenstrualContentManager.class);

    /**
     * Created on the first getInstance call and shared afterwards.
     */
    static MenstrualContentManager instance = null;
    /**
     * 应用实例
     */
    YlyhApplication application;

    private MenstrualContentManager() {
        application = YlyhApplication.getInstance();
    }

    public static MenstrualContentManager getInstance() {
        if (instance == null) {
            instance = new MenstrualContentManager();
        }
        return instance;
    }

    /**
     * 根据症状获取描述内容展示
     */
    public final List<PregnantResultContent> getContents() {
        String testString = application.user.ymType;
        // 账户中的月经状态
        List<PregnantResultContent> mcContents = new ArrayList<>();
        // For "Z" the symptom entries also carry advice text. Other types get their advice text
        // from the MCNews row in MenstrualTypeDimension.buildContents.
        if (TextUtils.equals("Z", testString)) {
            // 基于测试结果内容
            return getTestedQuestionContentsWithAdvices();

        }  else {
            // 基于普通月经状态内容
            return getQuestionContents();
        }
    }

    public final HashMap<Integer, Integer> getSuggestionCounts() {
        String testString = application.user.ymType;
        HashMap<Integer, Integer> matterMap = new HashMap<Integer, Integer>();
        // The "Z" path returns null when no symptom scored above 0. The other path always returns
        // a map, possibly empty, so callers must handle both.
        if (TextUtils.equals("Z", testString)) {
            // Z 的问卷
            return countSuggestionsFromTest();

        }  else {
            // 基于普通月经状态内容
            return countSuggestionsForType(testString);
        }
    }

    /**
     * 根据 选择获取详细内容
     */
    private List<PregnantResultContent> getQuestionContents() {

        List<PregnantResultContent> mcContents = new ArrayList<>();
        // 获得测试结果出现不足的内容
        List<String> testgood = getTestedSymptoms();
        // A null or empty symptom list yields an empty content list, never null.
        if (testgood != null && testgood.size() > 0) {
            List<YMQuestion> tagQuestions = PregnantQuestionCache.getInstance().queryQuestionsByTags(testgood);
            if (tagQuestions != null && tagQuestions.size() > 0) {
                for (YMQuestion q : tagQuestions) {
                    // Questions without a pregnancy explanation are skipped, so fewer entries than
                    // matched tags can come back.
                    if (!TextUtils.isEmpty(q.pregnantexp)) {
                        // 此项有孕期解释,则展示
                        PregnantResultContent newResultContent = new PregnantResultContent();
                        newResultContent.title = q.shortTag;
                        newResultContent.desc = q.pregnantexp;
                        mcContents.add(newResultContent);
                    }

                }
            }
        }

        return mcContents;
    }

    /**
     * 基于检测包内容
     */
    private List<PregnantResultContent> getTestedQuestionContentsWithAdvices() {
        List<PregnantResultContent> mcContents = new ArrayList<>();
        // 获得测试结果出现不足的内容
        List<String> testgood = getTestedSymptoms();
        if (testgood != null && testgood.size() > 0) {
            List<YMQuestion> tagQuestions = PregnantQuestionCache.getInstance().queryQuestionsByTags(testgood);
            if (tagQuestions != null && tagQuestions.size() > 0) {
                for (YMQuestion q : tagQuestions) {
                    if (!TextUtils.isEmpty(q.pregnantexp)) {
                        // 此项有孕期解释,则展示
                        PregnantResultContent newResultContent = new PregnantResultContent();
                        newResultContent.title = q.shortTag;
                        newResultContent.desc = q.pregnantexp;
                        // 增加建议
                        if (q.matters != null && q.matters.length > 0) {
                            newResultContent.advices = MatterCache.getInstance().getGoalText(q.matters);
                        }

                        mcContents.add(newResultContent);
                    }

                }
            }
        }

        return mcContents;
    }

    public final ArrayList<Integer> getSuggestionIds() {
        ArrayList<Integer> matterIds;
        String testString = application.user.ymType;
        matterIds = new ArrayList<Integer>();
        // Mirrors getSuggestionCounts but keeps only the distinct ids. Both paths return a list,
        // which is empty when there are no counts.
        if (TextUtils.equals("Z", testString)) {
            return
                    getSuggestionIdsFromTest();

        }  else {
            // 基于普通月经状态内容
            return
                    getSuggestionIdsForType(testString);
        }
    }

    /**
     * 根据月经状态获取建议ID
     */
    private ArrayList<Integer> getSuggestionIdsForType(String mcType) {
        ArrayList<Integer> matterIds = new ArrayList<Integer>();
        HashMap<Integer, Integer> matterMap = countSuggestionsForType(mcType);
        if (matterMap != null && matterMap.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : matterMap.entrySet()) {
                matterIds.add(entry.getKey());
            }
        }
        return matterIds;
    }
    
    /**
     * Counts the matter ids of the first MCNews row whose MCType equals the type; an id repeated
     * in that row counts once per occurrence. Any exception, including get(0) on an empty query
     * result, is caught and leaves the map empty.
     */
    private HashMap<Integer, Integer> countSuggestionsForType(String mcType) {
        
        HashMap<Integer, Integer> matterMap = new HashMap<Integer, Integer>();
        
        try {
            List<MCNews> mcNewsList = application.dbHelper.getMcNewsDao().queryForEq("MCType", mcType);
            MCNews mcNews = mcNewsList.get(0);
            if (mcNews != null && mcNews.matters != null && mcNews.matters.length > 0) {
                for (int matterId : mcNews.matters) {
                    int matterCount = matterMap.containsKey(matterId) ? matterMap.get(matterId) : 0;
                    matterCount++;
                    matterMap.put(matterId, matterCount);
                }
            }
        } catch (Exception ex) {
            ex.getLocalizedMessage();
        }
        return matterMap;
    }
    /**
     * Z体质测试结果建议
     */
    private ArrayList<Integer> getSuggestionIdsFromTest() {
        ArrayList<Integer> matterIds = new ArrayList<Integer>();
        // countSuggestionsFromTest may return null, and this check turns that case into an empty
        // list.
        HashMap<Integer, Integer> matterMap = countSuggestionsFromTest();
        if (matterMap != null && matterMap.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : matterMap.entrySet()) {
                matterIds.add(entry.getKey());
            }
        }
        return matterIds;
    }

    /**
     * 统计测试的写症状建议
     */
    private HashMap<Integer, Integer> countSuggestionsFromTest() {
        // Delegates counting to countMattersByTags over the names that scored above 0. Returns
        // null, not an empty map, when there are none.
        List<String> testgood = getTestedSymptoms();
        if (testgood != null && testgood.size() > 0) {
            return
                    PregnantQuestionCache.getInstance().countMattersByTags(testgood);
        }
        return null;
    }

    /**
     * 获得症状测试结果
     */
    public final List<String> getTestedSymptoms() {
        // 获得测试结果
        HashMap<String, Integer> symptoms = JsonUtil.getInstance().fromJson(application.user.ymTest, HashMap.class);
        List<String> goodTestList = null;
        // Returns null when the stored test parses to null or to an empty map, and an empty list
        // when every score is 0 or below. For example, {"a":2,"b":0} gives ["a"].
        if (symptoms != null && symptoms.size() > 0) {
            goodTestList = new ArrayList<>();
            for (Map.Entry<String, Integer> test : symptoms.entrySet()) {
                int value = test.getValue();
                if (value > 0) {
                    goodTestList.add(test.getKey());
                }
            }
        }

        return goodTestList;

    }

    /**
     * 获得用户测试的结果
     */
    public final HashMap<String, Integer> getTestResults(){
        // Returns the raw parsed scores, including those at or below 0, unlike getTestedSymptoms.
        return JsonUtil.getInstance().fromJson(application.user.ymTest, HashMap.class);
    }

}
