/*
 * Maps numeric dimension ids to display text: a short name, a name with a separator for a result,
 * and a title with an explanatory line for a target card. Most texts are fixed Chinese strings.
 * Dimension 2 alone reads its name from string resources, which is why every method takes a
 * Context.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.TargetContent;

/**
 * 维度id与标题、说明文字的对应关系
 */
public final class DimensionText {

    /**
     * Every pregnantState case appends the same " : " separator, so the label is the dimension
     * name followed by it. An unknown dimension yields just " : ".
     */
    public static String dimensionLabel(DimensionResult result, Context context) {
        String text = dimensionName(result.dimension, context);
        switch (result.pregnantState) {
            case BEAUTIFUL:
                text += " : ";
                break;
            case NORMAL:
                text += " : ";
                break;
            case NEEDATTENTION:
                text += " : ";
                break;
            default:
                text += " : ";
                break;

        }
        return text;
    }

    /**
     * Ids without a case, such as 0, 4 or 7, return an empty string rather than null.
     */
    public static String dimensionName(int dimensionId, Context context) {
        String dimensionName = "";
        switch (dimensionId) {
            case 6:
                dimensionName = "体型";
                break;
            case 3:
                dimensionName = "风险";
                break;
            case 5:
                dimensionName = "压力";
                break;
            case 1:
                dimensionName = "习惯";
                break;
            case 2:
                dimensionName = context.getString(R.string.xpeanutmenstruation);
                break;
            case 8:
                dimensionName = "孕前必做";
            default:
                break;

        }
        return dimensionName;
    }

    /**
     * Returns a new TargetContent on each call. Id 0 sets only a title, and an id with no case
     * leaves both title and explain at the TargetContent defaults.
     */
    public static TargetContent getTargetContent(int id, Context context) {
        TargetContent content = new TargetContent();
        switch (id) {
            case 6:
                content.title = "体型";
                content.explain = "BMI在20－25之间是最容易受孕的，适当的脂肪量是能保证女内分泌正常";
                break;
            case 2:
                content.title = context.getString(R.string.xpeanutmenstruation);
                content.explain = "种子必先调经，让月经更健康是养育健康宝宝的基础";
                break;
            case 5:
                content.title = "压力";
                content.explain = "心情放松会帮助你的内分泌系统正常的工作";
                break;
            case 1:
                content.title = "习惯";
                content.explain = "每天进步一点点，给你的健康加分";
                break;
            case 3:
                content.title = "风险";
                content.explain = "把风险因素降到最低";
                break;
            case 0:
                content.title = "症状";
                break;
            case 4:
                content.title = "营养素补充";
                content.explain = "让浓缩的营养给你更多健康保障";
                break;
            default:
                break;
        }
        return content;
    }
}
