/*
 * Rates the symptom dimension (dimension 1) from the user's selections that match that dimension's
 * tags, treating a fixed set of ids as serious, and builds content from the matched ids. analyze
 * fills result.selectList. Unless the state is BEAUTIFUL, buildContents expands selectList through
 * PregnantQuestionCache.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.PregnantState;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 症状维度
 * 
 */
public final class SymptomDimension implements DimensionAnalyzer {

    @Override
    public final DimensionResult analyze(List<Integer> selectIds, YlyhApplication application) {
        // 不好的症状
        Integer[] badIds = {205, 206, 207, 208, 211, 213, 216, 218};
        Integer[] optionalIds = {209, 210, 212, 217};

        DimensionResult result = new DimensionResult();
        result.dimension = 1;

        // 获取维度tags
        List<Integer> symTags = DimensionTagRepository.getInstance().getTagIdsByDimension(1);
        // Without tags for dimension 1, pregnantState keeps whatever value DimensionResult gives
        // it, which is why buildContents checks it for null.
        if (symTags != null && symTags.size() > 0) {

            // 选中的症状条目
            List<Integer> symSelectList = DeviceUtil.intersect(selectIds, symTags);
            result.selectList = symSelectList;
            if (symSelectList == null || symSelectList.size() == 0) {
                result.pregnantState = PregnantState.BEAUTIFUL;
            } else if (symSelectList.size() > 0) {
                // A single match from badIds is enough for NEEDATTENTION; otherwise the count
                // decides. For example, only 209 gives NORMAL, only 205 gives NEEDATTENTION, and
                // 209 with 210 gives NEEDATTENTION.
                List<Integer> badSelectedIds = DeviceUtil.intersect(symSelectList, Arrays.asList(badIds));
                // 选项中存在不好的症状，或选中两项及以上
                if ((badSelectedIds != null && badSelectedIds.size() > 0) || symSelectList.size() >= 2) {
                    result.pregnantState = PregnantState.NEEDATTENTION;
                } else {
                    result.pregnantState = PregnantState.NORMAL;
                }
            }
        }

        return result;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult result, YlyhApplication application, Context context) {
        List<PregnantResultContent> s = new ArrayList<PregnantResultContent>();

        // BEAUTIFUL shows one fixed message. Any other state gives one entry per matched id, in
        // selectList order, added exactly as the cache returns it.
        if (result.pregnantState != null && result.pregnantState == PregnantState.BEAUTIFUL) {
            PregnantResultContent newResultContent = new PregnantResultContent();
            newResultContent.desc = "\u606d\u559c\uff0c\u4f60\u7684\u751f\u6d3b\u4e60\u60ef\u548c\u751f\u6d3b\u73af\u5883\u51e0\u4e4e\u6ca1\u6709\u5bf9\u5b55\u80b2\u5065\u5eb7\u5b9d\u5b9d\u4f1a\u6709\u4e0d\u5229\u5f71\u54cd\u7684\u56e0\u7d20\uff0c\u7ee7\u7eed\u4fdd\u6301\u3002";
            s.add(newResultContent);
        } else if (result.selectList != null && result.selectList.size() > 0) {

            for (Integer each : result.selectList) {

                PregnantResultContent newResultContent = PregnantQuestionCache.getInstance().buildResultContent(each.intValue());
                s.add(newResultContent);

            }
        }
        return s;
    }
}
