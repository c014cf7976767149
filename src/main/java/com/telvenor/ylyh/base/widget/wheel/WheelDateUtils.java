/*
 * Builds ascending arrays of consecutive ints for year, month and day wheels, and turns them into
 * strings for an ArrayWheelAdapter.
 */
package com.telvenor.ylyh.base.widget.wheel;

/**
 * Number ranges for date wheels.
 */
public final class WheelDateUtils {
    /**
     * These day lists, one per month length, are built once when the class loads.
     */
    public static final int[] FEBRUARY_DAYS = range(1, 28);
    public static final int[] LEAP_FEBRUARY_DAYS = range(1, 29);
    public static final int[] THIRTY_DAYS = range(1, 30);
    public static final int[] THIRTY_ONE_DAYS = range(1, 31);

    private WheelDateUtils() {
    }

    /**
     * The years min to max, both included.
     */
    public static int[] yearRange(int min, int max) {
        return range(min, max);
    }

    /**
     * The months 1 to 12.
     */
    public static int[] monthRange() {
        return range(1, 12);
    }

    /**
     * Element i of the result is the decimal text of values[i], kept in the same order.
     */
    public static String[] toStrings(int[] values) {
        String[] strings = new String[values.length];
        for (int i = 0; i < values.length; i++) {
            strings[i] = String.valueOf(values[i]);
        }
        return strings;
    }

    private static int[] range(int from, int to) {
        // The length is to-from+1, so range(1, 12) holds 12 values; a to below from gives an empty
        // array instead of a negative size.
        int[] values = new int[Math.max(0, to - from + 1)];
        for (int i = 0; i < values.length; i++) {
            values[i] = from + i;
        }
        return values;
    }
}
