/*
 * Shows a dialog for entering body weight with two wheels: whole units 35 to 150 and one decimal
 * digit 0 to 9. The wheels start at the "weight" argument when it lies from 35 to 150.9, and at
 * 55.0 otherwise. Confirm returns the two wheel values through the listener, cancel returns zeros,
 * and both dismiss. onStart and onDestroy report entry and time spent.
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

import java.math.BigDecimal;

public class RecordWeightFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = LogUtil.getTag(RecordWeightFragment.class);
    /**
     * Captured in onCreate and read later in onCreateView to preset the wheels.
     */
    Bundle argsbundle;
    private WheelView beforeDecimalWheel = null;
    private WheelView afterDecimalWheel = null;
    int beforeDecimal = 0;
    int afterDecimal = 0;

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the exit event measures time since the dialog last became
        // visible.
        startTime = System.currentTimeMillis();
        exitReason = "fromKeycodeBack";
        app.trackEvent("WeightRecordLayer", "enter", null, null);
    }

    @Override
    public void onDestroy() {
        // startTime is reused for the elapsed whole seconds, sent with the exit reason.
        startTime = (System.currentTimeMillis() - startTime) / 1000;
        app.trackEvent("WeightRecordLayer", "exit", String.valueOf(startTime), exitReason);
        super.onDestroy();
    }

    long startTime = 0;
    String exitReason;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        argsbundle = getArguments();
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recordweight, container, false);

        if (argsbundle != null) {
            double origin = argsbundle.getDouble("weight");
            // Splits the value into whole units and one decimal, e.g. 62.37: origin*10 is about
            // 623.7, setScale(1, 4) rounds half-up at one decimal to 623.7, the cast gives 623,
            // and subtracting 620 leaves 3, so the second decimal is dropped.
            if (origin >= 35 && origin <= 150.9) {
                beforeDecimal = (int) origin;
                BigDecimal decimal = new BigDecimal(origin * 10);
                BigDecimal afterDecimalbBigDecimal = decimal.setScale(1, 4);
                double afterDouble = afterDecimalbBigDecimal.doubleValue();
                afterDecimal = (int) afterDouble - beforeDecimal * 10;
            }

        }
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        beforeDecimalWheel = (WheelView) v.findViewById(R.id.edit_weight_beforedecimal);
        afterDecimalWheel = (WheelView) v.findViewById(R.id.edit_weight_afterdecimal);

        beforeDecimalWheel.setVisibleItems(5);
        afterDecimalWheel.setVisibleItems(5);

        beforeDecimalWheel.setAdapter(new ArrayWheelAdapter<String>(wholeItems()));
        afterDecimalWheel.setAdapter(new ArrayWheelAdapter<String>(fractionItems()));

        // The whole-unit index is the value minus 35, e.g. 62 becomes index 27; otherwise the
        // wheels start at 55.0, index 20 and digit 0.
        if (beforeDecimal >= 35 && beforeDecimal <= 150) {
            beforeDecimalWheel.setCurrentItem(beforeDecimal - 35);
            afterDecimalWheel.setCurrentItem(afterDecimal);
        } else {
            int beforeDecimal = 55;
            int afterDecimal = 0;
            beforeDecimalWheel.setCurrentItem(beforeDecimal - 35);
            afterDecimalWheel.setCurrentItem(afterDecimal);
        }

        return v;
    }

    /**
     * Produces ten labels, 0 to 9, so the index equals the decimal digit.
     */
    private static String[] fractionItems() {
        String[] result = new String[10];
        for (int i = 0; i < 10; i++) {
            result[i] = i + "";
        }
        return result;
    }

    /**
     * Produces 116 labels covering 35 through 150, with index 0 for 35.
     */
    private static String[] wholeItems() {
        String[] result = new String[116];

        for (int i = 35; i < 151; i++) {
            result[i - 35] = i + "";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // Adds the 35 offset back, e.g. indices 27 and 3 return 62 and 3.
            int whole = beforeDecimalWheel.getCurrentItem() + 35;
            int fraction = afterDecimalWheel.getCurrentItem();
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("beforedecimal", whole);
            resultBundle.putInt("afterdecimal", fraction);
            listener.OnActionTaken(resultBundle, TAG);
            dismiss();
        }

        // Cancel returns 0 for both parts instead of the wheel positions. It leaves the exit
        // reason at the back-key value set in onStart.
        if (id == R.id.btn_cancel) {
            Bundle resultBundle = new Bundle();
            resultBundle.putInt("beforedecimal", 0);
            resultBundle.putInt("afterdecimal", 0);
            listener.OnActionTaken(resultBundle, TAG);
            dismiss();
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Skips the default state saving.
    }

}
