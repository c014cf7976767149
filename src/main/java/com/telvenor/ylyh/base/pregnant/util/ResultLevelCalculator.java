/*
 * Turns a PregnantResult into one of four levels by weighting each dimension's state score and
 * summing the results. The weights for dimensions 5, 6, 1, 2 and 3 add up to 1.0, so the total is
 * at most 100 before it is bucketed into BAD, NORMAL, GOOD or BEST.
 */
package com.telvenor.ylyh.base.pregnant.util;

import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResult;
import com.telvenor.ylyh.base.util.LogUtil;

/**
 * 玩测试给出的总分
 */
public class ResultLevelCalculator {
    private static final String TAG = LogUtil.getTag(ResultLevelCalculator.class);

    public static ResultLevel getResultLevel(PregnantResult pregnantResult) {
        double score = 0;
        if (pregnantResult != null && pregnantResult.dimensionArray != null && pregnantResult.dimensionArray.size() > 0) {
            int dimensionSize = pregnantResult.dimensionArray.size();
            for (int i = 0; i < dimensionSize; i++) {
                double rightScore = 0;
                double weight = 0;
                DimensionResult pDimentsion = pregnantResult.dimensionArray.get(pregnantResult.dimensionArray.keyAt(i));
                // Dimension 8, or any id without a case, keeps weight 0 and adds nothing to the
                // score.
                switch (pDimentsion.dimension) {
                    case 5:
                        weight = 0.2;
                        break;
                    case 6:
                        weight = 0.25;
                        break;
                    case 1:
                        weight = 0.25;
                        break;
                    case 2:
                        weight = 0.2;
                        break;
                    case 3:
                        weight = 0.1;
                        break;
                }

                switch (pDimentsion.pregnantState) {
                    case BEAUTIFUL:
                        rightScore = 100;
                        break;
                    case NORMAL:
                        rightScore = 70;
                        break;
                    case NEEDATTENTION:
                        rightScore = 40;
                        break;
                }

                // For example, dimension 5 BEAUTIFUL gives 100×0.2=20 and dimension 6 NORMAL gives
                // 70×0.25=17.5. Dimension 1 NEEDATTENTION gives 40×0.25=10, dimension 2 BEAUTIFUL
                // gives 20 and dimension 3 NORMAL gives 7. These sum to 74.5, which is GOOD.
                double ksscore = rightScore * weight;

                score = score + ksscore;
            }
        }

        // A null result or an empty array leaves the score at 0, and any score below 55 stays BAD.
        ResultLevel level = ResultLevel.BAD;
        if (score >= 55 && score <= 69) {
            level = ResultLevel.NORMAL;
        } else if (score >= 70 && score <= 84) {
            level = ResultLevel.GOOD;
        } else if (score >= 85 && score <= 100) {
            level = ResultLevel.BEST;
        }
        return level;
    }
}
