/*
 * Checks `YMResultUtil.analyse` on answer maps keyed by question tag, which the `answers` helper
 * builds from flat tag/value pairs. It then checks the resulting type code and score, the name
 * `TizhiNameUtil` gives that code, and the result `getResult` looks up for it.
 */
package com.telvenor.ylyh.base.util;

import static org.junit.Assert.assertEquals;

import com.telvenor.ylyh.base.model.YMTestResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashMap;
import java.util.Map;

/** Scoring the menstrual-type test answers into a type and a score, and the type's texts. */
@RunWith(RobolectricTestRunner.class)
public class MenstrualTypeScoringTest {

    /**
     * Values are read two at a time as tag then value, so callers pass an even count. A tag given
     * twice keeps its later value, since `put` overwrites.
     */
    private static Map<Integer, Integer> answers(int... tagValuePairs) {
        Map<Integer, Integer> answers = new HashMap<Integer, Integer>();
        for (int i = 0; i < tagValuePairs.length; i += 2) {
            answers.put(tagValuePairs[i], tagValuePairs[i + 1]);
        }
        return answers;
    }

    @Test
    public void strongestTypeWinsAndScoreDropsByTheAnswers() {
        // Tags 2, 3 and 8 point to B, 1 to A; unanswered (-1) and 0 count for nothing.
        YMTestResult result = new YMResultUtil().analyse(answers(2, 2, 3, 1, 8, 1, 1, 1, 4, 0, 5, -1));

        assertEquals("B", result.tizhiCode);
        // Three B answers against one A answer take the score from 100 to 95 here.
        assertEquals(95, result.score, 0);
        assertEquals("血瘀", TizhiNameUtil.getTizhiName(result.tizhiCode, null));
        assertEquals("B", YMResultUtil.getResult("B").yimaCode);
    }

    @Test
    public void noSignGivesZAndATieGoesToTheEarlierType() {
        // Only 0 and -1 answers, so no type gets a point: the code is Z and the score stays at
        // 100.
        YMTestResult none = new YMResultUtil().analyse(answers(1, 0, 2, -1));
        assertEquals("Z", none.tizhiCode);
        assertEquals(100, none.score, 0);

        // One answer for A and one for B tie, and A, the earlier type, is the result.
        assertEquals("A", new YMResultUtil().analyse(answers(1, 1, 2, 1)).tizhiCode);
    }
}
