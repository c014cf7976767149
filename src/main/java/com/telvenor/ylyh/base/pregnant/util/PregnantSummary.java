/*
 * Builds the text summary of one test from the selected tag ids. summarize first asks six
 * dimension analyzers for their results, keyed by dimension id. It then walks dimensions 5, 1, 2,
 * 6 and 3 in a fixed order and appends highlighted short tags for each dimension whose state is
 * not BEAUTIFUL. Short tag texts and the number of preparation months both come from questions
 * with testType 1 in the database. When tags were given but the preparation month count is 0, the
 * summary is replaced by a fixed congratulation.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.SparseArray;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.QuestionCache;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResult;
import com.telvenor.ylyh.base.model.PregnantState;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class PregnantSummary {
    private static final String TAG = LogUtil.getTag(PregnantSummary.class);

    YlyhApplication app;

    static PregnantSummary instance;

    private PregnantSummary() {
        app = YlyhApplication.getInstance();
    }

    public static PregnantSummary getInstance() {
        if (instance == null) {
            instance = new PregnantSummary();
        }
        return instance;
    }

    // 读取这次测试的维度分
    public final PregnantResult summarize(List<Integer> cadidateTagIds) {
        PregnantResult result = new PregnantResult();
        SparseArray<DimensionResult> dimensionArray = getDimensionResults(cadidateTagIds);
        StringBuilder summaryBuilder = new StringBuilder();
        summaryBuilder.append("因为你");
        Map<Integer, String> tags = loadShortTags();
        // Fixed order in which dimensions appear in the sentence. Dimension 8 is analyzed but
        // never mentioned in the text, and all five ids here are keys that getDimensionResults
        // puts.
        Integer[] resultDimensions = {5, 1, 2, 6, 3};
        for (Integer dimensionId : resultDimensions) {
            DimensionResult dimensionResult = dimensionArray.get(dimensionId);
            // Dimensions with no state or a BEAUTIFUL state add nothing.
            if (dimensionResult.pregnantState != null && dimensionResult.pregnantState != PregnantState.BEAUTIFUL) {
                // The text still ends with "你" as long as nothing has been appended after the
                // opening "因为你"; this decides whether a joining word is needed.
                String baseText = summaryBuilder.toString();
                switch (dimensionId) {
                    case 6:
                        double bmi = BodyMassIndex.calculateBmi(app.user);
                        // The body dimension adds "同时" only after an earlier part, and only when
                        // it has tags to list or BMI is over 25. A BMI over 25 is named either way.
                        if (!baseText.endsWith("你")
                                && ((dimensionResult.selectList != null && dimensionResult.selectList.size() > 0) || bmi > 25)) {
                            summaryBuilder.append("同时");
                        }
                        // For example, a BMI of 26.3 adds the highlighted "BMI大于25" phrase even
                        // when no body tags were selected, while exactly 25 does not.
                        if (bmi > 25) {
                            summaryBuilder.append("<font color='#FF7272'>BMI大于25</font>");
                            summaryBuilder.append("，");
                        }
                        break;
                    case 2:
                        // Menstruation is named whenever its state is not BEAUTIFUL, with "并且"
                        // only if an earlier dimension already wrote something.
                        if (!baseText.endsWith("你")) {
                            summaryBuilder.append("并且");
                        }
                        summaryBuilder.append("<font color='#FF7272'>月经有点问题</font>");
                        summaryBuilder.append("，");
                        break;
                    default:
                        break;
                }
                List<Integer> selectList = dimensionResult.selectList;
                if (selectList != null && selectList.size() > 0) {
                    // Dimension 3 splits its tags into past and current symptom groups. Every
                    // other dimension lists its tags in selectList order, skipping ids with no
                    // short tag.
                    if (dimensionId == 3) {
                        summaryBuilder.append(buildSymptomText(selectList, tags));
                    } else {
                        if (selectList != null && selectList.size() > 0) {
                            for (Integer id : selectList) {
                                if (selectList != null && selectList.size() > 0 && tags.containsKey(id)) {
                                    // 标签217不写入总结
                                    if (id != 217) {
                                        summaryBuilder.append("<font color='#FF7272'>" + tags.get(id) + "</font>");
                                        summaryBuilder.append("，");
                                    }

                                }
                            }
                        }
                    }
                }
            }
        }
        int prepareMonth = getPrepareMonth(cadidateTagIds);
        summaryBuilder.append("所以建议孕前认真调整生活，改善体质，为健康宝宝的到来做最好的准备。");

        // With tags given and a preparation month count of 0, the built text is dropped so the
        // congratulation below replaces it. With an empty tag list, the generic text stays.
        if (cadidateTagIds != null && cadidateTagIds.size() > 0 && prepareMonth == 0) {
            summaryBuilder = new StringBuilder();
        }
        if (cadidateTagIds.contains(222)) {
            result.reviewdoctor = QuestionCache.getInstance().getByTagId(222);
        }
        if (cadidateTagIds.contains(231)) {
            // 知道怀孕了
            result.reviewpregnancy = QuestionCache.getInstance().getByTagId(231);
        }

        result.prepareMonth = prepareMonth;
        result.summarize = summaryBuilder.toString();
        // The summary can only be empty through the reset above, since every other path appends at
        // least the opening and closing sentences.
        if (TextUtils.isEmpty(result.summarize)) {

            result.summarize = "恭喜你，你的生活习惯良好，月经健康，心态也不错，体重在最适合孕育的健康范围，非常适合怀孕，只要你准备好了，随时都可以开始播种了。";
        }
        result.dimensionArray = dimensionArray;

        return result;
    }

    /**
     * Builds dimension 3's part: "有过" followed by the selected tags among 197–200, then "有"
     * followed by those among 201–204, each highlighted and followed by "，". A group with no
     * selected ids adds nothing, so the result may be empty.
     */
    private static String buildSymptomText(List<Integer> selectList, Map<Integer, String> tags) {
        StringBuilder sb = new StringBuilder();
        int[] otherIds = {201, 202, 203, 204};
        List<Integer> pregnantTagIds = DeviceUtil.toIntegerList(otherIds);
        int[] oldIds = {197, 198, 199, 200};// 之前有过以下症状:
        List<Integer> old = DeviceUtil.intersect(selectList, DeviceUtil.toIntegerList(oldIds));
        if (old != null && old.size() > 0) {
            sb.append("有过");
            for (Integer tmp : old) {
                if (tags.containsKey(tmp)) {
                    sb.append("<font color='#FF7272'>" + tags.get(tmp) + "</font>");
                    sb.append("，");
                }
            }
        }
        List<Integer> otherSymptons = DeviceUtil.intersect(selectList, pregnantTagIds);
        if (otherSymptons != null && otherSymptons.size() > 0) {
            sb.append("有");
            for (Integer tmp : otherSymptons) {
                if (tags.containsKey(tmp)) {
                    sb.append("<font color='#FF7272'>" + tags.get(tmp) + "</font>");
                    sb.append("，");
                }
            }
        }
        String text = sb.toString();
        return text;
    }

    // 每次播出所需要的准备的月份数目,从最高的月份开始
    private int getPrepareMonth(List<Integer> selectList) {
        int prepareMonth = 0;
        try {
            QueryBuilder<YMQuestion, Integer> queryBuilder = app.dbHelper.getYMQuestionDao().queryBuilder();
            Where<YMQuestion, Integer> where = queryBuilder.where();
            where.eq("testType", 1);
            where.and();
            where.in("tagID", selectList);
            where.query();
            int orderBy = 0;
            if (!app.user.ymType.equals("Z")) {
                orderBy = 3;
            }
            // Descending order makes queryForFirst return the row with the highest readyMonth.
            queryBuilder.orderBy("readyMonth", false);
            YMQuestion firstResult = queryBuilder.queryForFirst();
            if (firstResult != null) {
                prepareMonth = firstResult.readyMonth > orderBy ? firstResult.readyMonth : orderBy;
            }
        } catch (Exception e) {
            // 查询失败时按0个月处理
        }
        return prepareMonth;
    }

    // 初始化shortTag
    private Map<Integer, String> loadShortTags() {
        // A later question with the same tagID overwrites the earlier one, so each tag id keeps
        // one short tag.
        Map<Integer, String> tags = null;
        try {
            List<YMQuestion> questions = app.dbHelper.getYMQuestionDao().queryForEq("testType", 1);
            tags = new HashMap<>();
            for (YMQuestion question : questions) {
                tags.put(question.tagID, question.shortTag);
            }
        } catch (SQLException e) {
            // 查询失败时返回null
        }
        return tags;
    }

    // 初始化所有的维度结果
    @SuppressLint("UseSparseArrays")
    public final SparseArray<DimensionResult> getDimensionResults(List<Integer> selectTagIds) {
        SparseArray<DimensionResult> dimensionArray = new SparseArray<>();
        BmiDimension bmi = new BmiDimension();
        DimensionResult bmiResult = bmi.analyze(selectTagIds, app);

        MenstrualTypeDimension menstrualDimension = new MenstrualTypeDimension();
        DimensionResult menstrualResult = menstrualDimension.analyze(selectTagIds, app);

        SymptomDimension symptomDimension = new SymptomDimension();
        DimensionResult ngbdResult = symptomDimension.analyze(selectTagIds, app);

        StressDimension stressDimension = new StressDimension();
        DimensionResult stressResult = stressDimension.analyze(selectTagIds, app);

        AgeDimension ageDimension = new AgeDimension();
        DimensionResult ageResult = ageDimension.analyze(selectTagIds, app);

        FolicAcidOvulationDimension prepareDimension = new FolicAcidOvulationDimension();
        DimensionResult prepareResult = prepareDimension.analyze(selectTagIds, app);

        dimensionArray.put(6, bmiResult);

        dimensionArray.put(2, menstrualResult);

        dimensionArray.put(1, ngbdResult);

        dimensionArray.put(5, stressResult);

        dimensionArray.put(3, ageResult);

        dimensionArray.put(8, prepareResult);
        return dimensionArray;
    }

}
