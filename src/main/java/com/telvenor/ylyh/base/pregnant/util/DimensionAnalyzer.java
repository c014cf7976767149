package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;

import java.util.List;

/**
 * description：测试维度的解析接口
 */

public interface DimensionAnalyzer {
    /**
     * 状态解析
     */
    DimensionResult analyze(List<Integer> selectIDs, YlyhApplication application);

    /**
     * 构建结果数据
     */
    List<PregnantResultContent> buildContents(DimensionResult result, YlyhApplication application, Context context);
}
