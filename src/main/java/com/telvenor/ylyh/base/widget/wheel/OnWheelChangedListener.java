package com.telvenor.ylyh.base.widget.wheel;

/**
 * Called when a WheelView's current item changes.
 */
public interface OnWheelChangedListener {
    void onChanged(int oldValue, int newValue);
}
