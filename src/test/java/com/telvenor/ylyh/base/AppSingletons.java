package com.telvenor.ylyh.base;

import java.lang.reflect.Field;

/**
 * Robolectric gives each test a new application, while the app's singletons keep the application
 * and database of an earlier test in the same JVM: a test that relies on them drops them first.
 */
public final class AppSingletons {

    private static final String[] NAMES = {"cache.AppEventBus", "cache.BozhongCache", "cache.CustomTaskManager",
            "cache.EventTracker", "cache.FeedCache", "cache.MCNewsCache", "cache.MatterCache",
            "cache.NotificationCache", "cache.PregnantQuestionCache", "cache.QuestionCache", "cache.RecordCache",
            "cache.RomanticTipCache", "cache.StatusCache", "cache.ThingsCache", "pregnant.util.BmiAgeSuggestions",
            "pregnant.util.DimensionTagRepository", "pregnant.util.MenstrualContentManager",
            "pregnant.util.PregnantResultManager", "pregnant.util.PregnantSummary", "pregnant.util.PregnantTestHelper",
            "util.IdTextUtil", "util.LogbookStore", "util.ReviewTypeRegistry", "util.ThingsManager",
            "util.TreatmentStore"};

    private AppSingletons() {
    }

    public static void reset() throws Exception {
        for (String name : NAMES) {
            Field instance = Class.forName("com.telvenor.ylyh.base." + name).getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }
}
