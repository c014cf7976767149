/*
 * Sets up three WheelViews and positions them on the digits of the starting height: hundreds with
 * 0 to 2, and tens and units with 0 to 9 each. OK sends each wheel's current index, which equals
 * its digit because the items are the digits in order. The height is therefore hundred*100 +
 * ten*10 + bits. Both buttons dismiss; cancel sends no callback.
 */
package com.telvenor.ylyh.base.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

/**
 * Dialog picking a height in cm from three digit wheels, returned as "hundred", "ten" and "bits".
 * It starts at the "height" argument, or 160 when there is none.
 */
public class TestCategory extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = LogUtil.getTag(TestCategory.class);
    private WheelView hundredWheel;
    private WheelView tenWheel;
    private WheelView bitsWheel;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_testcategory, container, false);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        hundredWheel = (WheelView) v.findViewById(R.id.edit_height_hundred);
        tenWheel = (WheelView) v.findViewById(R.id.edit_height_ten);
        bitsWheel = (WheelView) v.findViewById(R.id.edit_height_bits);
        hundredWheel.setAdapter(new ArrayWheelAdapter<String>(new String[]{"0", "1", "2"}));
        tenWheel.setAdapter(new ArrayWheelAdapter<String>(digits()));
        bitsWheel.setAdapter(new ArrayWheelAdapter<String>(digits()));
        hundredWheel.setVisibleItems(5);
        tenWheel.setVisibleItems(5);
        bitsWheel.setVisibleItems(5);
        // The argument is read as a double and truncated, so 165.8 gives 165. A missing Bundle
        // gives 0, which the range check then replaces.
        int height = getArguments() == null ? 0 : (int) getArguments().getDouble("height");
        // Values outside 1 to 299 fall back to 160, because the hundreds wheel stops at 2.
        if (height <= 0 || height > 299) {
            height = 160;
        }
        // Splits the height into digits: 172 gives items 1, 7 and 2.
        hundredWheel.setCurrentItem(height / 100);
        tenWheel.setCurrentItem(height / 10 % 10);
        bitsWheel.setCurrentItem(height % 10);
        return v;
    }

    private static String[] digits() {
        String[] result = new String[10];
        for (int i = 0; i < 10; i++) {
            // Item i is the string of i, so each index matches its shown digit.
            result[i] = i + "";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("hundred", hundredWheel.getCurrentItem());
            resultBundle.putInt("ten", tenWheel.getCurrentItem());
            resultBundle.putInt("bits", bitsWheel.getCurrentItem());
            listener.OnActionTaken(resultBundle, TAG);
        }
        dismiss();
    }
}
