/*
 * Reads two date strings from the launching intent, uses them as the picker's lower bound and
 * starting day, and returns the day the user confirms in the same format. The caller gets
 * "prepareSeedTime" with RESULT_OK from the OK button, and no result from the back button.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.model.PregnantResult;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;

/**
 * Chooses the expected date: it starts at "prepareSeedTime", cannot go before
 * "prepareMonthtime" (the earliest date the test result allows) and returns the chosen date as
 * "prepareSeedTime" (AppConstants.DATE_FORMAT).
 */
public class SettingseedtimeActivity extends BaseActivity2 implements View.OnClickListener {
    /** The result and selected ids of the test that opened this screen, set by the caller. */
    public static PregnantResult pregnantResult;
    public static ArrayList<Integer> selectedIds;

    DatePicker datePicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settingseedtime);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.settingseedtime);
        datePicker = (DatePicker) findViewById(R.id.seeddate);
        // Defaults to now, so with no "prepareSeedTime" extra the picker opens on today.
        Calendar calendar = Calendar.getInstance();
        // One try covers both parses: if "prepareMonthtime" fails to parse, the seed time is never
        // read, and the picker opens on today with no lower bound.
        try {
            String earliest = getIntent().getStringExtra("prepareMonthtime");
            if (earliest != null) {
                // setMinDate takes epoch milliseconds, so the parsed Date is converted with
                // getTime().
                datePicker.setMinDate(AppConstants.DATE_FORMAT.parse(earliest).getTime());
            }
            String seedTime = getIntent().getStringExtra("prepareSeedTime");
            if (seedTime != null) {
                calendar.setTime(AppConstants.DATE_FORMAT.parse(seedTime));
            }
        } catch (ParseException e) {
            e.getLocalizedMessage();
        }
        datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.btn_ok) {
            Calendar calendar = Calendar.getInstance();
            // DatePicker months are zero-based like Calendar's, so they pass straight through. The
            // time of day stays at the current time, and only what DATE_FORMAT prints reaches the
            // caller.
            calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth());
            Intent data = new Intent();
            data.putExtra("prepareSeedTime", AppConstants.DATE_FORMAT.format(calendar.getTime()));
            // The back button finishes without calling setResult, so the caller then sees
            // RESULT_CANCELED and no data.
            setResult(RESULT_OK, data);
            finish();
        }
    }
}
