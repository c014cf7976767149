package com.telvenor.ylyh.base;

import com.telvenor.ylyh.base.model.SymptomItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The built-in symptoms. Ids are numbered from 1 in the order of SYMPTOMS: 1-4 are menstrual,
 * 28-31 discharge, the rest general. An item's description lists its degrees, separated by "-".
 */
public final class SymptomDictionary {

    public static final List<String> SYMPTOMS = Arrays.asList(
            "痛经", "经量多", "经量少", "血块",
            "头痛", "腰酸", "乳房胀痛", "腹胀", "便秘", "腹泻", "恶心", "失眠", "疲倦", "烦躁",
            "手脚冰凉", "痤疮", "浮肿", "食欲不振", "头晕", "潮热", "盗汗", "口干", "尿频",
            "关节酸痛", "心慌", "下腹坠胀", "情绪低落",
            "白带多", "白带发黄", "白带异味", "白带带血");

    /** Symptom id to name. */
    public static final Map<Integer, String> names = new HashMap<Integer, String>();
    /** Symptom id to its display item. */
    public static final Map<Integer, SymptomItem> items = new HashMap<Integer, SymptomItem>();

    static {
        for (int i = 0; i < SYMPTOMS.size(); i++) {
            int id = i + 1;
            String degrees = id == 2 || id == 3 ? "略有-明显-非常" : "轻微-中等-严重";
            names.put(id, SYMPTOMS.get(i));
            items.put(id, new SymptomItem(id, 0, 0, 0, 0, SYMPTOMS.get(i), degrees));
        }
    }

    private SymptomDictionary() {
    }
}
