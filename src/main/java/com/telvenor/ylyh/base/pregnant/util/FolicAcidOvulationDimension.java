/*
 * Supplies a fixed dimension 8 result: analyze ignores the chosen IDs and always reports
 * PregnantState.OTHER. buildContents ignores its arguments and returns the same two advice entries
 * on every call.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.PregnantState;

import java.util.ArrayList;
import java.util.List;

public final class FolicAcidOvulationDimension implements DimensionAnalyzer {

    @Override
    public final DimensionResult analyze(List<Integer> list, YlyhApplication application) {
        DimensionResult analyze = new DimensionResult();
        analyze.dimension = 8;
        analyze.pregnantState = PregnantState.OTHER;
        return analyze;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult dimensionResult, YlyhApplication application, Context context) {
        List<PregnantResultContent> pregnantResultContents = new ArrayList<>();
        // Two passes build two entries in fixed order: index 0 is the folic acid supplement advice
        // and index 1 is the ovulation day advice.
        for (int i = 0; i < 2; i++) {
            PregnantResultContent resultContent = new PregnantResultContent();
            if (i == 0) {
                resultContent.title = "补充叶酸";
                resultContent.desc = "卫生部颁布的《增补叶酸预防神经管缺陷项目管理方案》建议按每人每天1片（0.4毫克），保证孕前3个月到孕早期3个月服用。如果妇女服用叶酸6个月未怀孕，应在医生指导下继续增补叶酸。主要为了预防孕早期因叶酸缺乏引起的胎儿神经管畸形。";
            } else {
                resultContent.title = "找到排卵日";
                resultContent.desc = "建议通过测试至少一个月经周期的基础体温，能够了解你的排卵日和黄体功能情况，或者在排卵期同时使用排卵试纸，了解更准确的排卵时间。";
            }
            pregnantResultContents.add(resultContent);
        }
        return pregnantResultContents;
    }
}
