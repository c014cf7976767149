package com.telvenor.ylyh.base.pregnant.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.model.PregnantResult;
import com.telvenor.ylyh.base.model.PregnantState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * The pregnancy-readiness test: the selected tags rated per dimension and the overall level. One
 * test, as the summary and its helpers are singletons that keep the application they started with.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadinessDimensionsTest {

    @Before
    public void setUp() throws Exception {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        app.user = new User();
        app.user.suid = "u1";
        app.user.ymType = "Z";
        app.user.birthday = (Calendar.getInstance().get(Calendar.YEAR) - 28) + "-01-01";
        app.user.height = 160;
        app.user.weight = 56;
        // Readiness questions of dimensions 1 (symptoms; 205 is a bad one), 3 (age) and 5 (stress).
        int[][] tagDimensions = { { 205, 1 }, { 209, 1 }, { 199, 3 }, { 240, 5 }, { 241, 5 } };
        for (int[] tagDimension : tagDimensions) {
            YMQuestion question = new YMQuestion();
            question.tagID = tagDimension[0];
            question.tag = "tag" + tagDimension[0];
            question.testType = 1;
            question.dimensionForYBReport = tagDimension[1];
            app.dbHelper.getYMQuestionDao().createOrUpdate(question);
        }
    }

    private static PregnantState state(PregnantResult result, int dimension) {
        return result.dimensionArray.get(dimension).pregnantState;
    }

    @Test
    public void selectedTagsRateTheirDimensionsAndSetTheLevel() {
        PregnantResult result = PregnantSummary.getInstance().summarize(new ArrayList<Integer>());

        for (int dimension : new int[] { 1, 2, 3, 5, 6 }) {
            assertEquals(PregnantState.BEAUTIFUL, state(result, dimension));
        }
        assertEquals(ResultLevel.BEST, ResultLevelCalculator.getResultLevel(result));

        PregnantResult oneOptional = PregnantSummary.getInstance().summarize(Arrays.asList(209, 240));
        assertEquals(PregnantState.NORMAL, state(oneOptional, 1));
        assertEquals(PregnantState.NORMAL, state(oneOptional, 5));
        assertEquals(ResultLevel.BEST, ResultLevelCalculator.getResultLevel(oneOptional));

        // A bad symptom, two stress items and a flagged age tag: 10 + 20 + 8 + 4 + 25 = 67.
        PregnantResult flagged = PregnantSummary.getInstance().summarize(Arrays.asList(205, 240, 241, 199));
        assertEquals(PregnantState.NEEDATTENTION, state(flagged, 1));
        assertEquals(PregnantState.NEEDATTENTION, state(flagged, 5));
        assertEquals(PregnantState.NEEDATTENTION, state(flagged, 3));
        assertEquals(PregnantState.BEAUTIFUL, state(flagged, 6));
        assertEquals(ResultLevel.NORMAL, ResultLevelCalculator.getResultLevel(flagged));

        // A BMI over 25 (70 kg at 160 cm) is named even when no dimension before it is flagged.
        PregnantSummary.getInstance().app.user.weight = 70;
        assertTrue(PregnantSummary.getInstance().summarize(new ArrayList<Integer>()).summarize.contains("BMI大于25"));
    }
}
