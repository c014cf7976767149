/*
 * Rates the stress dimension (dimension 5) by how many of the user's selections match that
 * dimension's tags, and turns the rating into display content. analyze stores the matched ids in
 * result.selectList. Unless the state is BEAUTIFUL, buildContents reads selectList back and builds
 * one question entry per id.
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
import java.util.List;

/**
 * 压力维度
 * 
 */
public final class StressDimension implements DimensionAnalyzer {

    @Override
    public final DimensionResult analyze(List<Integer> selectIds, YlyhApplication application) {
        DimensionResult result = new DimensionResult();
        // 获取维度tags
        List<Integer> stressTags = DimensionTagRepository.getInstance().getTagIdsByDimension(5);
        // 情绪
        result.dimension = 5;
        // If the repository returns no tags for dimension 5, selectList and pregnantState keep
        // whatever values DimensionResult gives them, and buildContents checks pregnantState for
        // null.
        if (stressTags != null && stressTags.size() > 0) {

            // 选中的情绪项目
            List<Integer> stressSelectList = DeviceUtil.intersect(selectIds, stressTags);
            result.selectList = stressSelectList;

            // No match gives BEAUTIFUL, exactly one gives NORMAL, and two or more give
            // NEEDATTENTION. For example, selecting two stress items yields NEEDATTENTION.
            if (stressSelectList == null || stressSelectList.size() == 0) {
                result.pregnantState = PregnantState.BEAUTIFUL;
            }  else if (stressSelectList != null && stressSelectList.size() == 1) {
                result.pregnantState = PregnantState.NORMAL;
            }else {
                result.pregnantState = PregnantState.NEEDATTENTION;
            }
        }
        return result;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult result, YlyhApplication application, Context context) {
        List<PregnantResultContent> resultContents = new ArrayList<PregnantResultContent>();
        // BEAUTIFUL shows only a fixed message; it arises only from zero matches, so there is no
        // question content to add.
        if (result.pregnantState != null && result.pregnantState == PregnantState.BEAUTIFUL) {
            PregnantResultContent contentB = new PregnantResultContent();
            contentB.desc = "\u606d\u559c\uff0c\u80fd\u53ca\u65f6\u6d88\u89e3\u538b\u529b\u4e8e\u65e0\u5f62\u662f\u4e00\u79cd\u80fd\u529b\uff0c\u53ea\u6709\u5728\u8f7b\u677e\u81ea\u5728\u7684\u6761\u4ef6\u4e0b\uff0c\u8eab\u4f53\u624d\u6709\u6700\u4f73\u7684\u5185\u5206\u6ccc\u5e73\u8861\uff0c\u4ee4\u4f60\u7cbe\u529b\u5145\u6c9b\uff0c\u6708\u7ecf\u5065\u5eb7\uff0c\u6392\u5375\u51c6\u65f6\u3002";

            resultContents.add(contentB);
        } else if (result.selectList != null && result.selectList.size() > 0) {
            for (Integer q : result.selectList) {
                PregnantResultContent content = PregnantQuestionCache.getInstance().buildResultContent(q.intValue());
                // Ids that the cache cannot turn into content are skipped.
                if (content != null) {
                    resultContents.add(content);
                }
            }
        }

        return resultContents;
    }
}
