/*
 * Picks a DimensionAnalyzer by the dimension number of an analyzed DimensionResult and returns the
 * display entries that analyzer builds. It uses the application object captured when the singleton
 * was first created.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;

import java.util.List;

public final class PregnantResultManager {
    public static PregnantResultManager instance;
    YlyhApplication application;

    /**
     * Lazily creates the single instance; synchronized so that concurrent first calls create only
     * one.
     */
    public static synchronized PregnantResultManager getInstance() {
        if (instance == null) {
            instance = new PregnantResultManager();
        }
        return instance;
    }

    private PregnantResultManager() {
        this.application = YlyhApplication.getInstance();
    }

    public final List<PregnantResultContent> getResultContents(DimensionResult dimensionResult,
                                                               Context context) {
        List<PregnantResultContent> resultContents = null;
        DimensionAnalyzer analyzer = null;
        // 根据维度选择对应的解析器
        switch (dimensionResult.dimension) {
            case 1:
                analyzer = new SymptomDimension();
                break;
            case 2:
                analyzer = new MenstrualTypeDimension();
                break;
            case 3:
                analyzer = new AgeDimension();
                break;
            case 5:
                analyzer = new StressDimension();
                break;
            case 6:
                analyzer = new BmiDimension();
                break;
            case 8:
                analyzer = new FolicAcidOvulationDimension();
                break;
        }
        if (analyzer != null) {
            resultContents = analyzer.buildContents(dimensionResult, application, context);
        }
        return resultContents;
    }
}
