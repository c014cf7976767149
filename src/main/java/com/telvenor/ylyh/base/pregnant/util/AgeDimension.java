/*
 * Rates the user's age, plus any chosen answers among dimension 3's tags, as a PregnantState, then
 * turns that rating into display entries. analyze computes the age from application.user.birthday,
 * stores the DeviceUtil.intersect of the chosen IDs with this dimension's tags in selectList, and
 * sets the state. buildContents recomputes the same age to pick an age-band text, then adds one
 * entry per tag in selectList. So buildContents expects a DimensionResult that analyze produced.
 */
package com.telvenor.ylyh.base.pregnant.util;

import android.content.Context;
import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.MatterCache;
import com.telvenor.ylyh.base.cache.PregnantQuestionCache;
import com.telvenor.ylyh.base.model.DimensionResult;
import com.telvenor.ylyh.base.model.PregnantResultContent;
import com.telvenor.ylyh.base.model.PregnantState;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description：年龄匹配维度
 */

public final class AgeDimension implements DimensionAnalyzer {
    @Override
    public final DimensionResult analyze(List<Integer> selectIDs, YlyhApplication application) {
        DimensionResult dimensionResult = new DimensionResult();
        // Tags that force NEEDATTENTION at any age when the intersect with the kept selections is
        // non-empty.
        final int[] correntTags = {197, 198, 199, 200, 201, 202, 203, 204};
        int age = DeviceUtil.calculateAge(application.user.birthday);
        List<Integer> tags = DimensionTagRepository.getInstance().getTagIdsByDimension
                (3);
        List<Integer> select = null;
        // With no tags for dimension 3, selectList and pregnantState stay as DimensionResult's
        // constructor leaves them, and only dimension is filled in.
        if (tags != null && tags.size() > 0) {
            select = DeviceUtil.intersect(selectIDs, tags);
            dimensionResult.selectList = select;
            List<Integer> integers = DeviceUtil.intersect(select, DeviceUtil.toIntegerList(correntTags));
            // Example: age 28 with no flagged tag gives BEAUTIFUL, and age 22 or 33 gives NORMAL.
            // Age 19, age 36, or age 28 with tag 199 among the kept selections gives
            // NEEDATTENTION.
            if (age < 20 || age > 35 || (integers != null && integers.size() > 0)) {
                dimensionResult.pregnantState = PregnantState.NEEDATTENTION;
            } else if (25 <= age && age <= 30 && (integers == null || integers.size() == 0)) {
                dimensionResult.pregnantState = PregnantState.BEAUTIFUL;
            } else {
                dimensionResult.pregnantState = PregnantState.NORMAL;
            }
        }
        dimensionResult.dimension = 3;
        return dimensionResult;
    }

    @Override
    public final List<PregnantResultContent> buildContents(DimensionResult dimensionResult, YlyhApplication application, Context context) {
        List<PregnantResultContent> contents = new ArrayList<>();
        int age = DeviceUtil.calculateAge(application.user.birthday);
        PregnantResultContent pregnantResultContent = new PregnantResultContent();
        pregnantResultContent.title = "你的年龄为" + age;
        // The bands cover every integer age with no gap: below 20, 20–24, 25–30, 31–35 and above
        // 35. Only the two upper bands pass ID arrays to getGoalText; the others pass null.
        if (age < 20) {
            pregnantResultContent.desc = "20岁以下身心都还未完全发育成熟，会增加早产、难产、畸形儿的发生率。同时妊娠过早还会影响女性生殖器官健康，使宫颈癌的发生率增加。";
            pregnantResultContent.advices = MatterCache.getInstance().getGoalText(null);
        } else if (20 <= age && age <= 24) {
            pregnantResultContent.advices = MatterCache.getInstance().getGoalText(null);
            pregnantResultContent.desc = "女性的怀孕能力和年龄密切相关，20～25岁是最容易怀孕的阶段，身体也处于良好的状态，生命力旺盛，古人就规定“女子二十而嫁”，但在现代社会可能因这个年龄的心理和经济条件都不够稳定，对多数人而言并不是最佳生育年龄。";
        } else if (25 <= age && age <= 30) {
            pregnantResultContent.advices = MatterCache.getInstance().getGoalText(null);
            pregnantResultContent.desc = "《黄帝内经》说女子“四七（28岁），筋骨坚，发长极，身体盛壮”，生理学也认为25～30岁是生育的最佳年龄段。这个年龄的女性卵子质量高，产道弹性、子宫收缩力最佳，分娩危险小。孕前将体质调整到最佳状态，保持良好生活习惯，能让宝宝更健康，生产更顺利。";
        } else if (31 <= age && age <= 35) {
            pregnantResultContent.advices = MatterCache.getInstance().getGoalText(new int[]{32,42,40});
            pregnantResultContent.desc = "过了30岁，受孕率开始降低，也不算是生理学的最佳生育年龄，但英国专家研究发现，综合考虑经济条件、教育能力和孩子的健康等综合因素，年龄稍大一些（34岁）生育反而会更好一些，女性的预期寿命也更长。孕前将体质调整到最佳状态，保持良好生活习惯，能让宝宝更健康，生产更顺利。";
        } else if (35 < age) {
            pregnantResultContent.advices = MatterCache.getInstance().getGoalText(new int[]{32,42,21,17,40});
            pregnantResultContent.desc = "虽然35岁以上属于医学的高龄怀孕，但事实表明许多这个年龄的妈妈是可以顺利生产健康宝宝的，关键还是自己的健康条件。保持良好的生活习惯，在怀孕前调整好身体，孕期听从医生指导，不要疑心担忧。而且因为这个年龄的妈妈经济基础和心理更稳定，从社会学角度来看，她们拥有一个更适宜婴儿成长的稳定家庭环境。";
        }
        contents.add(pregnantResultContent);
        List<Integer> selectList = dimensionResult.selectList;
        // Each kept tag adds its own entry from PregnantQuestionCache, and entries with an empty
        // title or desc are dropped. The list therefore always starts with the age entry and may
        // hold nothing else.
        if (selectList != null && selectList.size() > 0) {
            for (Integer tagId : selectList) {
                PregnantResultContent content = PregnantQuestionCache.getInstance().buildResultContent
                        (tagId.intValue());
                if (!TextUtils.isEmpty(content.title) && !TextUtils.isEmpty(content.desc)) {
                    contents.add(content);
                }
            }
        }
        return contents;
    }
}
