package com.telvenor.ylyh.base.cache;

/**
 * The sowing (bozhong) date: the expected date of the pregnancy-preparation plan.
 */
public class BozhongCache {

    static BozhongCache instance;

    public static synchronized BozhongCache getInstance() {
        if (instance == null) {
            instance = new BozhongCache();
        }
        return instance;
    }

    /** The plan's expected date (yyyyMMdd), or null without one. */
    public String getSeedDate() {
        return StatusCache.getInstance().getUserYbInfo().expect_time;
    }
}
