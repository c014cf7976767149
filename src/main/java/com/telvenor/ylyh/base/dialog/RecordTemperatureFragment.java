/*
 * Shows a dialog for entering a basal body temperature with two wheels: whole degrees 34 to 41 and
 * hundredths 00 to 99. The wheels start at the "temperature" argument when it lies from 34 to
 * 41.99. Confirm returns the two wheel values through the listener, cancel returns zeros, and both
 * dismiss. A tip text opens a knowledge page in WebViewActivity, loaded online or from a bundled
 * asset, and a second link opens a thermometer shopping search. onStart and onDestroy report entry
 * and time spent.
 */
package com.telvenor.ylyh.base.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.activity.WebViewActivity;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.widget.wheel.ArrayWheelAdapter;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import java.math.BigDecimal;

public class RecordTemperatureFragment extends BaseDialogFragment implements View.OnClickListener {

    public static final String TAG = LogUtil.getTag(RecordTemperatureFragment.class);
    private WheelView beforeDecimalWheel = null;
    private WheelView afterDecimalWheel = null;
    int beforeDecimal = 0;
    int afterDecimal = 0;
    TextView buyThermometerView;

    @Override
    public void onStart() {
        super.onStart();
        // Reset on every start, so the exit event reports seconds since the dialog last became
        // visible.
        startTime = System.currentTimeMillis();
        exitReason = "fromKeycodeBack";
        app.trackEvent("TemperatureRecordLayer", "enter", null, null);
    }

    @Override
    public void onDestroy() {
        // startTime is reused for the elapsed whole seconds, sent with the exit reason.
        startTime = (System.currentTimeMillis() - startTime) / 1000;
        app.trackEvent("TemperatureRecordLayer", "exit", String.valueOf(startTime), exitReason);
        super.onDestroy();
    }

    long startTime = 0;
    String exitReason;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_recordtemperature, container, false);

        Bundle argsbundle = getArguments();
        if (argsbundle != null) {
            double origin = argsbundle.getDouble("temperature");
            // Splits the value into degrees and hundredths, e.g. 36.58 gives 36 and 58. origin*100
            // may come out slightly below 3658 as a double, setScale(2, 4) rounds half-up at two
            // decimals (4 is BigDecimal.ROUND_HALF_UP) to 3658.00, the cast gives 3658, and 36*100
            // is subtracted.
            if (origin >= 34 && origin <= 41.99) {
                beforeDecimal = (int) origin;
                BigDecimal decimal = new BigDecimal(origin * 100);
                BigDecimal afterDecimalbBigDecimal = decimal.setScale(2, 4);
                double afterDouble = afterDecimalbBigDecimal.doubleValue();
                afterDecimal = (int) afterDouble - beforeDecimal * 100;
            }

        }
        TextView textView = (TextView) v.findViewById(R.id.goKnowledge);
        // The "more" link colour follows DeviceUtil.isBlueTheme, and the whole text view opens the
        // knowledge page.
        textView.setText(Html.fromHtml("基础体温（BBT）要在每天早上刚刚醒来的时候测量，不能先上厕所、喝水或做其他的事情。"
                + "<font color=\"" + (DeviceUtil.isBlueTheme(getActivity()) ? "#60A1F9" : "#E87A90") + "\">更多>></font>"));
        textView.setOnClickListener(this);
        v.findViewById(R.id.btn_ok).setOnClickListener(this);
        v.findViewById(R.id.btn_cancel).setOnClickListener(this);
        beforeDecimalWheel = (WheelView) v.findViewById(R.id.edit_temperature_beforedecimal);
        afterDecimalWheel = (WheelView) v.findViewById(R.id.edit_temperature_afterdecimal);
        buyThermometerView = (TextView) v.findViewById(R.id.buy_thermometer);
        buyThermometerView.setOnClickListener(this);

        beforeDecimalWheel.setVisibleItems(5);
        afterDecimalWheel.setVisibleItems(5);

        beforeDecimalWheel.setAdapter(new ArrayWheelAdapter<String>(wholeItems()));
        afterDecimalWheel.setAdapter(new ArrayWheelAdapter<String>(fractionItems()));

        // The degree wheel index is the value minus 34, and the hundredths index equals the value
        // because fractionItems lists 00 to 99 in order.
        if (beforeDecimal >= 34 && beforeDecimal <= 41) {
            beforeDecimalWheel.setCurrentItem(beforeDecimal - 34);
            afterDecimalWheel.setCurrentItem(afterDecimal);
        } else {
            int beforeDecimal = 36;
            int afterDecimal = 36;

            beforeDecimalWheel.setCurrentItem(beforeDecimal - 34);
            afterDecimalWheel.setCurrentItem(afterDecimal - 34);
        }

        return v;
    }

    /**
     * Produces 100 two-digit labels, 00 to 99, so index i shows i hundredths.
     */
    private static String[] fractionItems() {
        String[] result = new String[100];
        for (int i = 0; i < 100; i++) {
            if (i <= 9) {
                result[i] = "0" + i;
            } else {
                result[i] = i + "";
            }
        }
        return result;
    }

    /**
     * Produces 8 labels, 34 to 41, with index 0 for 34; onClick adds the 34 back.
     */
    private static String[] wholeItems() {
        String[] result = new String[8];

        for (int i = 34; i < 42; i++) {
            result[i - 34] = i + "";
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_ok) {
            // Converts the wheel index back to degrees, e.g. indices 2 and 58 return 36 and 58.
            int whole = beforeDecimalWheel.getCurrentItem() + 34;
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

        if (id == R.id.goKnowledge) {
            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.ymknowledge));
            intent.putExtra("cache", false);
            // When no network is available, the knowledge page falls back to a bundled asset page.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {
                intent.putExtra("url", "http://m.vendor.example/ylyh/knowledge/bbt");
            } else {
                intent.putExtra("url", "file:///android_asset/introduction.html");
            }
            intent.putExtra("PARENT_PAGE", "HomeActivity");
            intent.putExtra("CURRENT_PAGE", "KnowledgeActivity");
            startActivity(intent);
        }
        if (id == R.id.buy_thermometer) {

            // Logs the link open before starting the page.
            app.trackEvent("stat", "url", "open_temperature_taobao_url", "temperature_record");

            Intent intent = new Intent(getActivity(), WebViewActivity.class);
            intent.putExtra("title", getString(R.string.buy_thermometer));
            intent.putExtra("cache", false);
            intent.putExtra("noTitle", true);
            // Offline, the shopping link opens a bundled error page instead of the search.
            if (NetworkUtil.isNetworkAvailable(getActivity())) {// 联网状态
                intent.putExtra("url",
                        "http://ai.m.taobao.com/list.htm?view_type=item&key=%E7%94%B5%E5%AD%90%E4%BD%93%E6%B8%A9%E8%AE%A1%20%E6%8E%92%E5%8D%B5&pid=YOUR_AFFILIATE_PID&startprice=40");
            } else {
                intent.putExtra("url", "file:///android_asset/errorPage.html");

            }
            startActivity(intent);
        }
    }

}
