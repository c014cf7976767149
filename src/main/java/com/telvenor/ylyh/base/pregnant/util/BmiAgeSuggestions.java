/*
 * Builds a tally of suggestion (matter) ids for the current user from two rule tables, one keyed
 * on BMI and one on age. countSuggestions reads the user through the application held by a lazily
 * created singleton and picks one id array per rule. It adds one to an id's count each time the id
 * appears, so an id chosen by both rules counts 2. getSuggestionIds then keeps only the keys.
 */
package com.telvenor.ylyh.base.pregnant.util;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.DeviceUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 根据BMI和年龄统计建议
 */
public final class BmiAgeSuggestions {

    /**
     * Created on the first getInstance call and reused afterwards; no lock guards its creation.
     */
    static BmiAgeSuggestions instance = null;
    /**
     * 应用实例
     */
    YlyhApplication application;

    private BmiAgeSuggestions() {

        application = YlyhApplication.getInstance();

    }

    public static BmiAgeSuggestions getInstance() {
        if (instance == null) {
            instance = new BmiAgeSuggestions();
        }
        return instance;
    }

    /**
     * Example: BMI 27 and age 32 give {48,2,32} and then {32,42,33,40}, so 32 maps to 2 and every
     * other id maps to 1. A missing weight or height makes BMI 0, which takes the under-20 branch.
     */
    public final HashMap<Integer, Integer> countSuggestions() {
        HashMap<Integer, Integer> matterMap = new HashMap<Integer, Integer>();
        // 根据体重和年龄的规则确定建议

        // 体重
        double bmi = BodyMassIndex.calculateBmi(application.user);
        int[] matterIds;
        if (bmi < 20) {
            matterIds = new int[] {50, 17, 32};
        } else if (20 <= bmi && bmi <= 25) {
            matterIds = new int[] {2};
        } else {
            matterIds = new int[] {48, 2, 32};
        }

        if (matterIds.length > 0) {
            for (Integer matterId : matterIds) {
                int matterCount = matterMap.containsKey(matterId) ? matterMap.get(matterId) : 0;
                matterCount++;
                matterMap.put(matterId, matterCount);
            }
        }

        // 年龄
        int myAge = DeviceUtil.calculateAge(application.user.birthday);
        int[] ageMatter;
        // Both age bands under 30 yield the same single id.
        if (myAge < 20) {
            ageMatter = new int[] {33};
        } else if (20 <= myAge && myAge < 30) {
            ageMatter = new int[] {33};
        } else if (30 <= myAge && myAge < 35) {
            ageMatter = new int[] {32, 42, 33, 40};
        } else {
            ageMatter = new int[] {32, 42, 33, 21, 17, 40};
        }
        if (ageMatter.length > 0) {
            for (Integer matterId : ageMatter) {
                int matterCount = matterMap.containsKey(matterId) ? matterMap.get(matterId) : 0;
                matterCount++;
                matterMap.put(matterId, matterCount);
            }
        }

        return matterMap;

    }

    /**
     * Returns the distinct ids in HashMap iteration order, which is not ranked by count.
     */
    public final ArrayList<Integer> getSuggestionIds() {
        ArrayList<Integer> matterIds = new ArrayList<Integer>();
        Map<Integer, Integer> matterMap = countSuggestions();
        if (matterMap != null && matterMap.size() > 0) {
            for (Map.Entry<Integer, Integer> entry : matterMap.entrySet()) {
                matterIds.add(entry.getKey());
            }
        }
        return matterIds;

    }

}
