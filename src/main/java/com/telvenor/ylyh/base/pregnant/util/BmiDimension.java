/*
 * Rates the BMI dimension (dimension 6) of the pre-pregnancy assessment and builds its display
 * content. analyze sets a state from the selected question ids and the user's computed BMI.
 * buildContents recomputes the same BMI to choose a description and a fixed set of advice ids,
 * which MatterCache resolves to text. It then appends question content for any id stored in
 * result.selectList, so it expects the DimensionResult that analyze returned.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.PregnantState;

import java.util.ArrayList;
import java.util.List;

/**
 * BMI维度
 */
public final class BmiDimension implements DimensionAnalyzer {

    @Override
    public final DimensionResult analyze(List<Integer> selectIds, YlyhApplication application) {
        // NORMAL is only a starting value and every branch below replaces it. calculateBmi rounds
        // to one decimal, so no value falls between 19.9 and 20 or between 25 and 25.1.
        DimensionResult result = new DimensionResult();
        result.dimension = 6;
        result.pregnantState = PregnantState.NORMAL;

        double bmi = BodyMassIndex.calculateBmi(application.user);
        // 体重情况
        if (selectIds != null && selectIds.size() > 0) {
            // Selecting question 234 outranks the measured BMI. The state becomes NEEDATTENTION
            // whatever the BMI, and 234 becomes the only entry in selectList, which buildContents
            // later expands into question content.
            if (selectIds.contains(234)) {
                if (result.selectList == null) {
                    result.selectList = new ArrayList<Integer>();
                }
                result.selectList.add(234);
                result.pregnantState = PregnantState.NEEDATTENTION;
            } else if ((bmi <= 19.9) || (bmi >= 25.1)) {
                // BMI小于20或者大于25者为“需关注”；
                result.pregnantState = PregnantState.NEEDATTENTION;

            } else if ((20 <= bmi && bmi <= 25)) {

                // “美丽”：BMI值在20-25之间；
                result.pregnantState = PregnantState.BEAUTIFUL;
            }
        } else {
            // With no selections, or selections without 234, the BMI alone decides. For example,
            // 60 kg at 165 cm gives 22.0 and BEAUTIFUL, while 19.9 or 25.1 gives NEEDATTENTION.
            if ((bmi <= 19.9) || (bmi >= 25.1)) {
                // BMI小于20或者大于25者为“需关注”；
                result.pregnantState = PregnantState.NEEDATTENTION;

            } else if ((20 <= bmi && bmi <= 25)) {

                // “美丽”：BMI值在20-25之间；
                result.pregnantState = PregnantState.BEAUTIFUL;
            }
        }

        return result;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult result, YlyhApplication application, Context context) {
        List<PregnantResultContent> resultContentList = new ArrayList<PregnantResultContent>();

        // Recomputed from the user rather than read from the result, so the title and text follow
        // the user's data at the moment content is built.
        double bmi = BodyMassIndex.calculateBmi(application.user);

        PregnantResultContent bmiContent = new PregnantResultContent();
        // Concatenating the double always shows a decimal part, for example "22.0".
        bmiContent.title = "BMI情况=" + bmi;
        // 在20-25之间者，诊断结果提示：恭喜你，你的BMI处在最适合怀孕的范围。
        if ((20 <= bmi && bmi <= 25)) {
            // The three ranges here cover every value, including 0 for missing data, which takes
            // the under-20 branch. The advice ids match the BMI lists in BmiAgeSuggestions.
            int[] matterIds = {2};
            bmiContent.advices = MatterCache.getInstance().getGoalText(matterIds);
            bmiContent.desc = "\u606d\u559c\u4f60\uff0c\u4f60\u7684BMI\u5904\u5728\u6700\u9002\u5408\u6000\u5b55\u7684\u8303\u56f4\u3002\u79d1\u5b66\u7814\u7a76\u8868\u660eBMI\u572820\uff0d25\u4e4b\u95f4\u662f\u6700\u5bb9\u6613\u53d7\u5b55\u7684\uff0c\u4f53\u5f62\u5300\u79f0\u7684\u65f6\u5019,\u9002\u5f53\u7684\u8102\u80aa\u91cf\u662f\u4fdd\u8bc1\u5973\u6027\u7684\u5185\u5206\u6ccc\u6b63\u5e38\u7684\u6761\u4ef6\u3002";

        } else if (bmi > 25) {
            // 诊断结果：提示你超重了，过多的脂肪可能会造成月经不调，由此导致排卵不规律或不排卵而降低受孕机率。
            int[] matterIds = {48, 2, 32};
            // The overweight branch uses the same three advice ids that BmiAgeSuggestions counts
            // for BMI above 25.
            bmiContent.advices = MatterCache.getInstance().getGoalText(matterIds);
            bmiContent.desc = "BMI\u5927\u4e8e25\uff0c\u63d0\u793a\u4f60\u8d85\u91cd\u4e86\uff0c\u8fc7\u591a\u7684\u8102\u80aa\u53ef\u80fd\u4f1a\u9020\u6210\u6708\u7ecf\u4e0d\u8c03\uff0c\u7531\u6b64\u5bfc\u81f4\u6392\u5375\u4e0d\u89c4\u5f8b\u6216\u4e0d\u6392\u5375\u800c\u964d\u4f4e\u53d7\u5b55\u673a\u7387\u3002\u540c\u65f6\u5b55\u524d\u80a5\u80d6\u5f88\u5bb9\u6613\u5bfc\u81f4\u598a\u5a20\u671f\u5e76\u53d1\u75c7\uff0c\u5982\u598a\u5a20\u6027\u7cd6\u5c3f\u75c5\u3001\u9ad8\u8840\u538b\u3001\u5b50\u75eb\u7b49\uff0c\u5bf9\u5988\u5988\u548c\u5b9d\u5b9d\u90fd\u5f88\u5371\u9669\u3002\u4e2d\u533b\u8ba4\u4e3a\u80a5\u80d6\u591a\u5c5e\u4e8e\u75f0\u6e7f\u5bd2\u51dd\uff0c\u5bb9\u6613\u5bfc\u81f4\u5bab\u5bd2\u4e0d\u5b55\u3002\u5b55\u524d\u51cf\u91cd\u4ee5\u8fd0\u52a8\u4e3a\u4e3b\uff0c\u591a\u5929\u7136\u6e05\u6de1\u996e\u98df\uff0c\u4e0d\u8981\u5fcd\u9965\u6328\u997f\u3002\u51cf\u91cd\u671f\u95f4\u91c7\u53d6\u907f\u5b55\u63aa\u65bd\uff0c\u540c\u65f6\u670d\u7528\u7efc\u5408\u7ef4\u751f\u7d20\uff0c\u4e00\u65e6\u53d1\u751f\u610f\u5916\u6000\u5b55\uff0c\u53ef\u4ee5\u5c06\u4e0e\u8425\u517b\u76f8\u5173\u7684\u5148\u5929\u7f3a\u9677\u98ce\u9669\u964d\u5230\u6700\u4f4e\u3002";

        } else if (bmi < 20) {
            // 诊断结果：提示若伴有月经不规律，甚至BMI小于18.5的人更要注意，孕前补气血、养脾胃。
            int[] matterIds = {50, 17, 32};
            // The under-20 branch uses the same three advice ids that BmiAgeSuggestions counts for
            // BMI below 20.
            bmiContent.advices = MatterCache.getInstance().getGoalText(matterIds);
            bmiContent.desc = "\u7814\u7a76\u8868\u660eBMI\uff1d22\u662f\u6000\u5b55\u7684\u6700\u4f73\u72b6\u6001\uff0cBMI\u5c0f\u4e8e20\u63d0\u793a\u4f53\u5185\u8102\u80aa\u91cf\u53ef\u80fd\u6ca1\u6709\u8fbe\u5230\u6700\u4f73\u5b55\u80b2\u72b6\u6001\uff0c\u5c24\u5176\u662f\u4f34\u6709\u6708\u7ecf\u4e0d\u89c4\u5f8b\uff0c\u751a\u81f3BMI\u5c0f\u4e8e18.5\u7684\u4eba\u66f4\u8981\u6ce8\u610f\uff0c\u5b55\u524d\u8865\u6c14\u8840\u3001\u517b\u813e\u80c3\u3002\u51cf\u5c11\u56e0\u5185\u5206\u6ccc\u4e0d\u89c4\u5f8b\u5bfc\u81f4\u7684\u80ce\u513f\u53d1\u80b2\u8fdf\u7f13\u3001\u6d41\u4ea7\u3001\u4f4e\u4f53\u91cd\u513f\u7684\u98ce\u9669\u3002\u4e2d\u533b\u8ba4\u4e3a\u8fc7\u7626\u4e4b\u4eba\u591a\u813e\u80c3\u4e0d\u5f3a\u5065\uff0c\u6c14\u8840\u504f\u5f31\uff0c\u5bf9\u5b55\u80b2\u80ce\u513f\u4e0d\u5229\u3002\u300a\u5085\u9752\u4e3b\u5973\u79d1.\u8eab\u7626\u4e0d\u5b55\u300b\u4e5f\u8bb2\u5230\uff1a\u201c\u5987\u4eba\u6709\u7626\u602f\u8eab\u8eaf\uff0c\u4e45\u4e0d\u5b55\u80b2\u201d\u3002\u5efa\u8bae\u589e\u52a0\u8425\u517b\uff0c\u4e0d\u71ac\u591c\uff0c\u9002\u5ea6\u8fd0\u52a8\uff0c\u589e\u52a05\uff05\u7684\u5065\u5eb7\u4f53\u91cd\u3002";
        }
        resultContentList.add(bmiContent);

        // Only id 234 can appear here, because analyze stores no other id. Its content follows the
        // BMI entry, so the BMI entry is always first.
        if (null != result.selectList && result.selectList.size() > 0) {
            for (Integer q : result.selectList) {
                PregnantResultContent content = PregnantQuestionCache.getInstance().buildResultContent(q.intValue());
                resultContentList.add(content);
            }
        }

        return resultContentList;
    }

}
