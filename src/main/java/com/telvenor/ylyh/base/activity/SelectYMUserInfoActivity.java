/*
 * Collects a user's birthday, last period start date, cycle length and period length through
 * picker dialogs, then writes them into the shared application user record. Each row click in
 * onClick opens a dialog whose bundle carries a "tag" string, and the result comes back through
 * OnActionTaken with that tag, which stores the value, updates the row text and re-checks whether
 * submit can be enabled. Submit copies the values into application.user and its ymPeriod,
 * recalculates the period, passes the start and end dates to YMStateUtil, saves the user and
 * closes with RESULT_OK. Analytics events are sent on start and destroy, and on resume and pause.
 */
package com.telvenor.ylyh.base.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog;
import com.telvenor.ylyh.base.dialog.BirthdayPickerDialog2;
import com.telvenor.ylyh.base.dialog.CyclePickerDialog;
import com.telvenor.ylyh.base.dialog.CycleRangeDialog;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.YMStateUtil;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class SelectYMUserInfoActivity extends
        BaseActivity2 implements View.OnClickListener,
        BaseDialogFragment.OnActionListener {

    private static final String logTag = LogUtil
            .getTag(SelectYMUserInfoActivity.class);
    private TextView birthdayText;
    private TextView lastMenarcheText;
    private TextView menstrualCycleText;
    private TextView mensesDayText;
    private RelativeLayout submitButton;
    private ProgressBar loadingView;

    private TextView statusText;

    private String birthday;
    private String lastMenarcheDate;
    /**
     * Set only by the range dialog and stay 0 until it is used; they preset that dialog and are
     * saved as ymPeriod's long and short period days.
     */
    private int shortCycleDays;
    private int longCycleDays;
    /**
     * Set in onCreate and used only to bound the birthday picker's year range.
     */
    private int currentYear = 0;
    /**
     * Zero means "not chosen yet"; both submit and the enable check require this and mensesDays to
     * be non-zero.
     */
    private int cycleDays = 0;
    private int mensesDays = 0;
    /**
     * Holds the wall-clock millis from onStart, then is overwritten in onDestroy with the elapsed
     * seconds.
     */
    long startTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_select_yminfo_basicinfo);

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.addyminfo);

        this.birthdayText = (TextView) this.findViewById(R.id.text_birthday);
        this.lastMenarcheText = (TextView) this
                .findViewById(R.id.text_last_menarche);
        this.menstrualCycleText = (TextView) this
                .findViewById(R.id.text_menstrual_cycle);
        this.mensesDayText = (TextView) this.findViewById(R.id.text_mensesday);

        this.submitButton = (RelativeLayout) this.findViewById(R.id.btn_submit);
        // Starts enabled although nothing is chosen; the submit branch guards on its own, and the
        // first OnActionTaken with incomplete data switches it to disabled.
        this.submitButton.setEnabled(true);
        this.statusText = (TextView) findViewById(R.id.btn_status);
        this.loadingView = (ProgressBar) findViewById(R.id.loadingView);

        currentYear = Calendar.getInstance().get(Calendar.YEAR);
    }

    @Override
    public void onClick(View v) {
        Bundle bundle = new Bundle();
        int id = v.getId();
        if (id == R.id.layout_birthday) {
            BirthdayPickerDialog2 birthdayDialog = new BirthdayPickerDialog2();
            bundle.putString("title", getString(R.string.selectbirth));
            // Allows birth years from 55 down to 12 years before the current year.
            bundle.putInt("min", currentYear - 55);
            bundle.putInt("max", currentYear - 12);
            bundle.putString("date", this.birthdayText.getText().toString());
            bundle.putString("tag", "birthday");
            birthdayDialog.setArguments(bundle);
            birthdayDialog.show(getSupportFragmentManager(),
                    CycleRangeDialog.TAG);

        } else if (id == R.id.layout_last_menarche) {
            // The last-period picker spans from 99 days ago up to today, both in picker format.
            String mishDefault = AppConstants.PICKER_DATE_FORMAT.format(new Date());
            String mishMin = AppConstants.PICKER_DATE_FORMAT.format(new Date(new Date().getTime()
                    - 99L * AppConstants.DAY_MILLIS));
            String date = "";
            // The preset is read back from the row text and converted from text format to picker
            // format; an empty row presets today.
            String lastMishDate = lastMenarcheText.getText().toString();
            try {
                date = TextUtils.isEmpty(lastMishDate) ? mishDefault
                        : AppConstants.PICKER_DATE_FORMAT
                        .format(AppConstants.TEXT_DATE_FORMAT.parse(lastMishDate));
            } catch (ParseException e) {
                // unparseable text leaves the preset date empty
            }

            BirthdayPickerDialog menarcheDialog = new BirthdayPickerDialog();
            bundle.putString("title", getString(R.string.last_menarche));
            bundle.putString("min", mishMin);
            bundle.putString("max", mishDefault);
            bundle.putString("date", date);
            bundle.putString("tag", "menarcheday");
            menarcheDialog.setArguments(bundle);
            menarcheDialog.show(getSupportFragmentManager(),
                    BirthdayPickerDialog.TAG);

        } else if (id == R.id.layout_menstrual_cycle) {
            CyclePickerDialog cycleDialog = new CyclePickerDialog();
            bundle.putString("title", getString(R.string.menstrualcycle));
            bundle.putString("desc", getString(R.string.howlongymcomeon));
            // Cycle length may be 22 to 99 days with 28 as default; "current" is 0 until a value
            // has been chosen.
            bundle.putInt("min", 22);
            bundle.putInt("max", 99);
            bundle.putInt("default", 28);
            bundle.putInt("current", cycleDays);
            bundle.putString("tag", "mensesday_cycle");
            cycleDialog.setArguments(bundle);
            cycleDialog.show(getSupportFragmentManager(),
                    CyclePickerDialog.TAG);

        } else if (id == R.id.layout_mensesday) {
            bundle.putString("title", getString(R.string.mensesday));
            // Period length may be 1 to 14 days with 5 as default.
            bundle.putInt("min", 1);
            bundle.putInt("max", 14);
            bundle.putInt("default", 5);
            bundle.putInt("current", mensesDays);
            bundle.putString("tag", "mensesday");
            CyclePickerDialog cycleDialog1 = new CyclePickerDialog();
            cycleDialog1.setArguments(bundle);
            cycleDialog1.show(getSupportFragmentManager(),
                    CyclePickerDialog.TAG);

        } else if (id == R.id.nosure_button) {
            CycleRangeDialog cycleRangeDialog = new CycleRangeDialog();
            bundle.putString("title", getString(R.string.menstrualcycle));
            // Passes the previously chosen range, 0 and 0 on first use.
            bundle.putInt("short", shortCycleDays);
            bundle.putInt("long", longCycleDays);
            bundle.putString("tag", "menstrualcycle");
            cycleRangeDialog.setArguments(bundle);
            cycleRangeDialog.show(getSupportFragmentManager(),
                    CycleRangeDialog.TAG);

        } else if (id == R.id.btn_submit) {
            // Submit does nothing until all four values are set, which covers the button being
            // enabled on entry.
            if (TextUtils.isEmpty(birthday) || TextUtils.isEmpty(lastMenarcheDate)
                    || cycleDays == 0 || mensesDays == 0) {
                return;
            }
            // 启动保存用户信息操作
            loadingView.setVisibility(View.VISIBLE);
            statusText.setVisibility(View.GONE);
            application.user.birthday = birthday;
            application.user.ymCycle = cycleDays;
            application.user.mensesDays = mensesDays;
            application.user.ymPeriod.mensesDays = mensesDays;
            // Any "-" separators are removed, so the stored date string has only the remaining
            // characters.
            application.user.lastYMDateStr = lastMenarcheDate.replace("-", "");
            application.user.hasLocalChange = 1;

            application.user.averageMensDay = mensesDays;
            YMPeriod ymPeriod = application.user.ymPeriod;
            ymPeriod.periodDays = application.user.ymCycle;
            ymPeriod.lastYMStartDate = application.user.lastYMDateStr;
            application.user.averageYmCycle = application.user.ymCycle;
            application.user.ymPeriod.mensesDays = application.user.mensesDays;
            // When the range dialog was never used these are stored as 0.
            application.user.ymPeriod.longPeriodDays = longCycleDays;
            application.user.ymPeriod.shortPeriodDays = shortCycleDays;
            // markPeriodEnd below reads lastYMEndDate from the period returned here, so this call
            // must come first.
            ymPeriod = PeriodCalculator.calculatePeriod(
                    application.user.ymPeriod, application.user.ymPeriod.periodDays);
            // The calculator's returned period replaces the user's period, so later reads see its
            // computed end date.
            application.user.ymPeriod = ymPeriod;

            // A one-day period is marked as a single day; longer periods get separate start and
            // end marks from the recalculated period.
            if (application.user.mensesDays == 1) {
                YMStateUtil.markSingleDayPeriod(application.user.lastYMDateStr,
                        application);
            } else {
                YMStateUtil.markPeriodStart(application.user.lastYMDateStr,
                        application);
                YMStateUtil.markPeriodEnd(
                        application.user.ymPeriod.lastYMEndDate, application);
            }
            application.saveUser();
            // Returns the launching intent unchanged as the result data.
            setResult(Activity.RESULT_OK, getIntent());
            finish();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟路径统计
        MobclickAgent.onResume(this);
    }

    @Override
    public void OnActionTaken(Bundle bundle, String tag) {
        // A null bundle is ignored entirely, and the submit state is not re-evaluated.
        if (bundle != null) {
            if ("birthday".equals(tag)) {
                this.birthday = bundle.getString("date");
                birthdayText.setText(birthday);
            }
            if ("menarcheday".equals(tag)) {
                this.lastMenarcheDate = bundle.getString("date");
                lastMenarcheText.setText(lastMenarcheDate);
            }
            if ("menstrualcycle".equals(tag)) {
                shortCycleDays = bundle.getInt("short");
                longCycleDays = bundle.getInt("long");
                // Takes the average of the range rounded up: short 26 and long 31 give (56)/2+1 =
                // 29, while 26 and 30 give 55/2+1 = 28.
                cycleDays = (shortCycleDays + longCycleDays - 1) / 2 + 1; // 四舍五入不多加
                menstrualCycleText.setText(cycleDays + "天");
            }
            // Only applied when the dialog set "setcurrent"; otherwise the previous value is kept.
            if ("mensesday".equals(tag) && bundle.getBoolean("setcurrent", false)) {
                mensesDays = bundle.getInt("current");
                mensesDayText.setText(mensesDays + "天");
            }
            // This and the range dialog both write cycleDays, so whichever result arrives last
            // decides the cycle shown and saved.
            if ("mensesday_cycle".equals(tag) && bundle.getBoolean("setcurrent", false)) {
                cycleDays = bundle.getInt("current");
                menstrualCycleText.setText(cycleDays + "天");
            }
            // Fields are re-read from the row text, so the enable check and submit use exactly
            // what is displayed.
            birthday = birthdayText.getText().toString();
            lastMenarcheDate = lastMenarcheText.getText().toString();
            boolean isEnable = !TextUtils.isEmpty(birthday)
                    && !TextUtils.isEmpty(lastMenarcheDate) && cycleDays != 0 && mensesDays != 0;

            // Skipped when nothing changed, so the background is only reset on a real switch.
            if (this.submitButton.isEnabled() == isEnable) {
                return;
            }
            if (isEnable) {
                submitButton.setBackgroundResource(R.drawable.finish_bg);
            } else {
                submitButton.setBackgroundResource(R.drawable.button_disabled);
            }
            submitButton.setEnabled(isEnable);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStart() {
        startTime = System.currentTimeMillis();
        application.trackEvent("SelectYMUserInfo", "enter", "other", null);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // E.g. a stay of 90500 ms is reported as 90 seconds.
        startTime = (System.currentTimeMillis() - startTime) / 1000;
        application.trackEvent("SelectYMUserInfo", "exit", startTime + "", null);
        super.onDestroy();
    }

    /**
     * Left empty, so the back key does not close this screen; it closes through a completed
     * submit.
     */
    @Override
    public void onBackPressed() {
    }
}
