/*
 * Rates the menstrual-type dimension (dimension 2) and assembles its content. analyze grades only
 * on whether the user's type is "Z" and whether MenstrualContentManager reports any symptom
 * scoring above 0. buildContents first adds an entry from the MCNews row for the user's type,
 * unless DeviceUtil.shouldSkipLocalContent says to skip it, and then appends
 * MenstrualContentManager.getContents, so the type entry, when present, comes first.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MCNews;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.PregnantState;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.TizhiNameUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.cache.MatterCache;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 月经维度
 */
public class MenstrualTypeDimension implements DimensionAnalyzer {
    private static final String TAG = LogUtil.getTag(MenstrualTypeDimension.class);

    @Override
    public final DimensionResult analyze(List<Integer> selectIds, YlyhApplication application) {
        DimensionResult result = new DimensionResult();

        // A null symptom list and an empty one are treated the same. ymType must be non-null here
        // because equals is called on it. "Z" with no symptoms gives BEAUTIFUL, "Z" with any
        // symptom gives NORMAL, and any other type gives NEEDATTENTION whatever the symptoms.
        List<String> symptoms = MenstrualContentManager.getInstance().getTestedSymptoms();
        // 体质是Z 且没有有异常症状则是美丽，如果存在异常症状，则为正常
        if (application.user.ymType.equals("Z") && (symptoms == null || symptoms.size() == 0)) {
            result.pregnantState = PregnantState.BEAUTIFUL;
        } else if (application.user.ymType.equals("Z") && symptoms != null && symptoms.size() > 0) {
            result.pregnantState = PregnantState.NORMAL;
        } else {
            result.pregnantState = PregnantState.NEEDATTENTION;
        }
        result.dimension = 2;

        return result;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult result, YlyhApplication application, Context context) {
        List<PregnantResultContent> mcContents = new ArrayList<>();

        PregnantResultContent mcContent = new PregnantResultContent();
        if (!DeviceUtil.shouldSkipLocalContent(context)) {
            try {
                // Only the first row for the type is used.
                List<MCNews> mcNewsList = application.dbHelper.getMcNewsDao().queryForEq("MCType", application.user.ymType);
                if (mcNewsList != null && mcNewsList.size() > 0) {
                    MCNews mcNews = mcNewsList.get(0);
                    if (mcNews != null) {
                        mcContent.title = context.getString(R.string.yourmenstrualtype)
                                + TizhiNameUtil.getTizhiName(application.user.ymType, context);
                        // The stored explanation carries a two-character marker where line breaks
                        // belong; each marker becomes a newline.
                        mcContent.desc = mcNews.mcexplain.replace("亖兲", "\n");
                        if (mcNews.matters != null && mcNews.matters.length > 0) {
                            mcContent.advices = MatterCache.getInstance().getGoalText(mcNews.matters);
                        }
                        mcContents.add(mcContent);
                    }
                }
            } catch (SQLException e) {
                // A database error drops only the type entry; the test-based content is still
                // appended below.
                e.getLocalizedMessage();
            }
        }
        // 添加其他的
        List<PregnantResultContent> testContents = MenstrualContentManager.getInstance().getContents();
        if (testContents != null && testContents.size() > 0) {
            mcContents.addAll(testContents);
        }

        return mcContents;
    }

}
