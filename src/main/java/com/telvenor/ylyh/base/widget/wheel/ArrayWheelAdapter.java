/*
 * Supplies a wheel's labels from an array, turning each element into text with toString and
 * optionally cutting it short.
 */
package com.telvenor.ylyh.base.widget.wheel;

/**
 * The items a WheelView shows, from an array.
 */
public class ArrayWheelAdapter<T> {
    private final T[] items;
    private final int maxLength;

    public ArrayWheelAdapter(T[] items) {
        // A maxLength of 0 means labels are never cut.
        this(items, (byte) 0);
    }

    /**
     * maxLength cuts longer labels; 0 keeps them whole.
     */
    public ArrayWheelAdapter(T[] items, byte maxLength) {
        this.items = items;
        this.maxLength = maxLength;
    }

    public int getItemsCount() {
        return items.length;
    }

    public String getItem(int index) {
        // An out-of-range index or a null element gives null, which WheelView skips, so it can
        // safely ask for rows past both ends.
        if (index < 0 || index >= items.length || items[index] == null) {
            return null;
        }
        String text = items[index].toString();
        // With maxLength 3, for example, "January" becomes "Jan".
        if (maxLength > 0 && text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
        return text;
    }
}
