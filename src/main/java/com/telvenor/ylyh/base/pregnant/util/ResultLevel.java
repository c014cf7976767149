package com.telvenor.ylyh.base.pregnant.util;

/**
 * Overall band of the pregnancy-readiness score (ResultLevelCalculator).
 */
public enum ResultLevel {
    BAD, NORMAL, GOOD, BEST
}
