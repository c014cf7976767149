/*
 * Shows a loading screen while it brings the user's local menstrual data in line with the server,
 * then fetches foods and treatment suggestions for the user's current cycle phase, and finally
 * fades into the plan view. onCreate works out the phase and day into cycleState, then either
 * requests a trial account (loader 1006) for the placeholder uid "t1001" or goes straight to
 * syncLocalRecords. onLoadFinished chains the next request (1006 → 1007 → sync → 1008 → foods 1023
 * and treatments 1000) and passes UI work to handler messages: 1002 shows foods, 1001 shows
 * treatments and ends loading, and 1003 leaves for HomeActivity. Most failures along the chain
 * send 1003, and database exceptions are swallowed. The loading flag links the handler to
 * tagRotator, which cycles tag names on the loading text until treatments are shown.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fasterxml.jackson.core.type.TypeReference;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.PlanTipDialog;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.DateUtil;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.TagHelper;
import com.telvenor.ylyh.base.util.TreatmentStore;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 月事调理计划
 */
public class PlanActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>,
        View.OnClickListener,
        BaseDialogFragment.OnActionListener {

    private static final String TAG = LogUtil.getTag(PlanActivity.class);
    TextView titleText;
    /**
     * onCreate replaces this with PeriodCalculator's array. Element 0 chooses the phase texts,
     * tags and treatment filter, and element 1 is sent to the food request as periodDay.
     */
    int[] cycleState = {-1, -1}; // 调理状态 月事经期中0，经后期中1，排卵期中2，经前期中3  月事调理周期中月事第几天
    TextView loadingText;
    TextView adviceText;
    TextView periodText;
    TextView detailText;
    LinearLayout task1Layout;
    Animation fadeInAnimation;
    Animation fadeOutAnimation;
    /**
     * Filled by handler message 1001 from the local treatment table and read by
     * loadTreatmentsDialog. It stays null until that query succeeds.
     */
    List<MyTreatment> treatments;
    TextView foodsText;
    /**
     * Both DAOs are fetched once in onCreate. If that fails they stay null.
     */
    Dao<MyTestRecord, Integer> testRecordDao;
    Dao<MyTreatment, Integer> treatmentDao;
    LayoutInflater layoutInflater;
    Context context;
    /**
     * Space-separated tag string for the current phase. It is computed in onCreate after
     * cycleState is final, and loadFoods expands it into weidu[] query parameters.
     */
    String weiduTags;

    /**
     * Receives each REST result by loader id and decides the next request or handler message. A
     * null response, a non-200 status or an empty body sends 1003, which skips the plan and opens
     * HomeActivity.
     */
    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader,
            RESTLoader.RESTResponse restResponse) {
        if (restResponse == null || restResponse.getCode() != 200) {
            handler.sendEmptyMessage(1003);
            return;
        }
        String response = restResponse.getData();
        if (TextUtils.isEmpty(response)) {
            handler.sendEmptyMessage(1003);
            return;
        } else {
            switch (loader.getId()) {
                case 1006:
                    // Trial account response. Code "1000" carries the new uid and access token,
                    // and both are stored in preferences before any local data is moved over.
                    ResultContent resultContent = JsonUtil.getInstance().fromJson(response, ResultContent.class);
                    if (resultContent == null) {
                        // An unparseable answer only shows a toast. No further request or handler
                        // message starts from this branch.
                        Toast.makeText(context, R.string.serverfail, Toast.LENGTH_SHORT).show();
                    } else {
                        String code = resultContent.code;
                        if ("1000".equals(code)) {
                            // 获取uid,及token
                            String uid = resultContent.uid;
                            String accessToken = resultContent.accesstoken;
                            application.preferences.setAccessToken(accessToken);
                            application.preferences.setUid(uid);
                            // 更新用户
                            if (!TextUtils.isEmpty(uid)) {
                                try {
                                    // Rows stored under the placeholder uid "t1001" are moved to
                                    // the new uid: the user row through updateId, test records by
                                    // one bulk column update, and records one by one.
                                    application.dbHelper.getUserDao().updateId(application.user, uid);
                                    try {
                                        // 更新月事测试
                                        Dao<MyTestRecord, Integer> myTestDao = application.dbHelper.getMyTestRecordDao();
                                        UpdateBuilder<MyTestRecord, Integer> myTestUpdateBuilder =
                                                myTestDao.updateBuilder();
                                        myTestUpdateBuilder.where().eq("uid", "t1001");
                                        myTestUpdateBuilder.updateColumnValue("uid", uid);
                                        myTestUpdateBuilder.update();

                                        // 更新月事记录
                                        Dao recordDao = application.dbHelper.getRecordDao();
                                        // Each record id is rebuilt as uid + date, so uid "42"
                                        // with date string d gives id "42"+d. updateId changes the
                                        // id first, then update writes the new suid on the same
                                        // object.
                                        List<Record> records = recordDao.queryBuilder().where().eq("uid",
                                                "t1001").query();
                                        for (Record record : records) {
                                            recordDao.updateId(record, uid + record.date);
                                            record.suid = uid;
                                            recordDao.update(record);
                                        }
                                    } catch (Exception e) {
                                        // A failure while moving test records or records is
                                        // swallowed, and the code still goes on to the upload step
                                        // below.
                                        e.getLocalizedMessage();
                                    }
                                    // Unsynced profile changes (hasLocalChange == 1) are pushed
                                    // first through loader 1007, whose success handler then calls
                                    // syncLocalRecords. Without network, or with no changes, the
                                    // sync runs at once.
                                    if (NetworkUtil.isNetworkAvailable(PlanActivity.this) &&
                                            application.user.hasLocalChange == 1) {
                                        Bundle params = new Bundle();
                                        params.putString("lastYimaDay", application.user.lastYMDateStr);
                                        params.putInt("yimaCycle", application.user.ymCycle);
                                        params.putInt("yimaDays", application.user.mensesDays);
                                        params.putString("birthday", application.user.birthday);
                                        params.putInt("longPeriodDays",
                                                application.user.ymPeriod.longPeriodDays);
                                        params.putInt("shortPeriodDays",
                                                application.user.ymPeriod.shortPeriodDays);
                                        // ymType and ymTest are sent only when a type is set.
                                        if (!TextUtils.isEmpty(application.user.ymType)) {
                                            params.putString("yimaType", application.user.ymType);
                                            params.putString("yimaTest", application.user.ymTest);
                                        }
                                        // /dym/record/yminfo 本地月事信息提交服务器
                                        Bundle args = new Bundle();
                                        args.putParcelable("ARGS_URI",
                                                Uri.parse("http://api.example/dym/record/yminfo"));
                                        args.putParcelable("ARGS_PARAMS", params);
                                        getSupportLoaderManager().restartLoader(1007, args, this);
                                    } else {
                                        syncLocalRecords();
                                    }
                                } catch (SQLException e) {
                                    // A SQLException from the user id update skips everything
                                    // after it, including the sync, so no further request is
                                    // started.
                                    e.getLocalizedMessage();
                                }
                            }
                        } else {
                            Toast.makeText(PlanActivity.this, resultContent.message,
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                    break;
                // Profile upload. Only code "1000" clears the local change flag, saves the user
                // and continues the sync. An unparseable result or any other code falls through to
                // 1003.
                case 1007:
                    ResultContent resultContentData = JsonUtil.getInstance().fromJson
                            (response, ResultContent.class);
                    if (resultContentData != null) {
                        String code = resultContentData.code;
                        if ("1000".equals(code)) {
                            application.user.hasLocalChange = 0;
                            // 更新user表（标记本地更改）
                            application.saveUser();
                            syncLocalRecords();
                            break;
                        }
                    }
                    handler.sendEmptyMessage(1003);
                    break;
                // The treatment list is kept as raw JSON through TreatmentStore. Message 1001 then
                // queries the local treatment table for this phase.
                case 1000:
                    TreatmentStore.getInstance(context).saveTreatments(response);
                    // 读入处方
                    handler.sendEmptyMessage(1001);
                    break;
                case 1023:
                    // Food names arrive as a JSON string array. If the array is empty or
                    // unparseable, no food message is sent.
                    String[] goods = JsonUtil.getInstance().fromJsonType(response, new TypeReference<String[]>() {});
                    if (goods != null && goods.length > 0) {
                        Message message = new Message();
                        message.what = 1002;
                        Bundle data = message.getData();
                        data.putStringArray("food", goods);
                        handler.sendMessage(message);
                    }
                    break;
                // Test record upload. On success, foods and treatments are requested together, and
                // only then are the uploaded rows flagged as synced. Any other result sends the
                // user to HomeActivity.
                case 1008:
                    ResultContent mresultContent = JsonUtil.getInstance().fromJson(response, ResultContent.class);
                    // 更新云端月事测试结果 同步月事测试
                    if (mresultContent != null && "1000".equals(mresultContent.code)) {
                        loadFoods();
                        // 请求处方接口
                        loadTreatments();
                        try {
                            // The filter matches the query in syncLocalRecords (uid, testType 0,
                            // has_local_change 1), so the rows that were uploaded are the ones
                            // marked clean.
                            UpdateBuilder<MyTestRecord, Integer> myTestUpdateBuilder = testRecordDao
                                    .updateBuilder();
                            myTestUpdateBuilder.where().eq("uid", application.user.suid)
                                    .and().eq("testType", 0).and().eq("has_local_change", 1);
                            myTestUpdateBuilder.updateColumnValue("has_local_change", 0);
                            myTestUpdateBuilder.update();
                        } catch (SQLException e) {
                            e.getLocalizedMessage();
                        }
                    } else {
                        handler.sendEmptyMessage(1003);
                    }
                    break;
            }
        }
    }

    /**
     * Sets up views and animations, works out the cycle phase (including a late period), and
     * starts the request chain.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_plan);
        context = this;
        layoutInflater = getLayoutInflater();
        // The fade-out of the loading layout drives the screen switch. Its end listener hides
        // layout_loading, fades in layout_plan and sets the title. Handler message 1001 starts
        // that fade-out.
        fadeInAnimation = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_fade_in);
        fadeOutAnimation = AnimationUtils.loadAnimation(this, R.anim.umeng_socialize_fade_out);
        fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation arg0) {
            }

            @Override
            public void onAnimationRepeat(Animation arg0) {
            }

            @Override
            public void onAnimationEnd(Animation arg0) {
                PlanActivity.this.findViewById(R.id.layout_loading).setVisibility(View.GONE);
                PlanActivity.this.findViewById(R.id.layout_plan).setVisibility(View.VISIBLE);
                PlanActivity.this.findViewById(R.id.layout_plan).startAnimation(fadeInAnimation);
                titleText.setText(R.string.plan);
            }
        });
        // If getting the DAOs fails, the exception is swallowed and the fields stay null.
        try {
            testRecordDao = application.dbHelper.getMyTestRecordDao();
            treatmentDao = application.dbHelper.getMyTreatmentDao();
        } catch (SQLException e) {
            e.getLocalizedMessage();
        }
        findViewById(R.id.layout_loading).setVisibility(View.VISIBLE);
        titleText = (TextView) findViewById(R.id.text_title);
        loadingText = (TextView) findViewById(R.id.text_loading);
        foodsText = (TextView) findViewById(R.id.text_foods);
        adviceText = (TextView) findViewById(R.id.text_advice);
        periodText = (TextView) findViewById(R.id.text_period);
        detailText = (TextView) findViewById(R.id.text_detail);
        task1Layout = (LinearLayout) findViewById(R.id.layout_task1);
        // tagRotator starts now and reposts itself every second while loading is true.
        handler.post(tagRotator);
        String today = AppConstants.DATE_FORMAT.format(new Date());
        cycleState = PeriodCalculator.getPeriodState(today, application.user.ymPeriod);
        // 经前期延迟还是正常经期时间，这里做个判断
        try {
            // Delay check: lastYMDateStr is parsed as yyyyMMdd and moved forward by periodDays to
            // give the estimated date. When today is later than that, the gap is stored as
            // currentYMDelayDays and saved.
            SimpleDateFormat sdfTest = new SimpleDateFormat("yyyyMMdd",
                    Locale.ENGLISH);
            String today2 = sdfTest.format(new Date());
            int[] pstate2 = PeriodCalculator.getPeriodDays(today2, application.user.ymPeriod);
            Calendar lastYMCal = Calendar.getInstance();
            lastYMCal.setTime(sdfTest.parse(application.user.lastYMDateStr));
            // 推算这个月的经期开始与经期结束日期
            lastYMCal.add(Calendar.DAY_OF_YEAR, application.user.ymPeriod.periodDays);
            String estimateDateStr = AppConstants.DATE_FORMAT.format(lastYMCal.getTime());
            // 如果当前日期比推算的日期要大，表示已经延迟了，计算延迟天数
            if (estimateDateStr.compareTo(today2) < 0) {
                // daysBetween gets today2 first and the estimate second. saveUser persists the
                // result on the user row.
                int delayDays = DateUtil.daysBetween(today2, estimateDateStr, AppConstants.DATE_FORMAT);
                application.user.currentYMDelayDays = delayDays;
                application.saveUser();
            }
            // A stored delay forces the pre-period phase 3. The day becomes periodStateLength[3]
            // plus the delay, so a length of 7 and a delay of 2 give day 9.
            if (application.user.currentYMDelayDays > 0) {
                cycleState[0] = 3;
                cycleState[1] = application.user.ymPeriod.periodStateLength[3] +
                        application.user.currentYMDelayDays;
                cycleState[2] = 28;
                pstate2[3] = cycleState[1];
            }
        } catch (Exception e) {
            // Any exception here, including an unparseable lastYMDateStr, is swallowed. cycleState
            // then keeps PeriodCalculator's values plus any assignments made before the failure.
            e.getLocalizedMessage();
        }

        // The tags depend on cycleState[0], so this must run after the delay override.
        weiduTags = TagHelper.getWeiduTags(application, cycleState[0]);
        // 未登录用户
        if ("t1001".equals(application.user.suid)) {
            // 请求体验测试
            String deviceId = DeviceUtil.getDeviceId(context);
            // "t1001" marks a user with no account. Such a user first gets a trial account from
            // the server, sending the device id encrypted with CryptoUtil, and the 1006 result
            // then carries on the chain.
            Bundle params = new Bundle();
            params.putString("deviceid", CryptoUtil.encrypt(deviceId));
            Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/user/trial"));
            args.putParcelable("ARGS_PARAMS", params);
            getSupportLoaderManager().restartLoader(1006, args, this);
        } else {
            // 已经登陆的用户
            syncLocalRecords();
        }
    }

    /**
     * Only btn_enter is handled. It opens HomeActivity and finishes this screen.
     */
    @Override
    public void onClick(View view) {
        int viewId = view.getId();
        switch (viewId) {
            case R.id.btn_enter:
                Intent entereIntent = new Intent(PlanActivity.this, HomeActivity.class);
                startActivity(entereIntent);
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Back is ignored, so the screen is left only through btn_enter or handler message 1003.
     */
    @Override
    public void onBackPressed() {
        return;
    }

    /**
     * Removing tagRotator stops the handler from running it after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        handler.removeCallbacks(tagRotator);
        super.onDestroy();
    }

    /**
     * Builds a RESTLoader from the ARGS_URI and ARGS_PARAMS entries set by the request methods.
     * Only 1023 uses GET, and 1006 passes an extra true flag; every other id is POST. loadFoods
     * puts no ARGS_PARAMS and loadTreatments stores null, so both get null params.
     */
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        Uri baseUri = args.getParcelable("ARGS_URI");
        Bundle params = args.getParcelable("ARGS_PARAMS");
        RESTLoader loader;
        switch (id) {
            case 1006:
                // POST
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, baseUri, params, true);
                break;
            case 1023:
                // GET
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, baseUri, params);
                break;
            case 1007:
                // POST
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, baseUri, params);
                break;
            case 1008:
                // POST
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, baseUri, params);
                break;
            default:
                // 其他请求 POST
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, baseUri, params);
                break;
        }
        return loader;
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }

    /**
     * Requests the treatment list as loader 1000 with no parameters. restartLoader replaces any
     * earlier loader with that id, so a repeat call starts a fresh request.
     */
    private void loadTreatments() {
        Uri baseUri = Uri.parse("http://api.example/dym/treatment/");
        Bundle params = null;
        Bundle args = new Bundle();
        args.putParcelable("ARGS_URI", baseUri);
        args.putParcelable("ARGS_PARAMS", params);
        getSupportLoaderManager().restartLoader(1000, args, this);
    }

    /**
     * Every tag in weiduTags becomes a weidu[] parameter. For example, tags "a b", phase 1 and day
     * 4 give ...currentStatus=1&ymType=<type>&periodDay=4&weidu[]=a&weidu[]=b.
     */
    private void loadFoods() {
        StringBuilder periodWeiDuBuilder = new StringBuilder();
        if (!TextUtils.isEmpty(weiduTags)) {
            String[] weiduTagsArray = weiduTags.split(" ");
            for (String tag : weiduTagsArray) {
                periodWeiDuBuilder.append("&weidu[]=" + tag);
            }
        }
        // The access token goes into the query string, and ymType is concatenated as it is.
        String foodsUri = "https://api.example/dym/food?preview=1&token=" +
                application.preferences.getAccessToken() + "&currentStatus=" +
                cycleState[0] + "&ymType=" + application.user.ymType + "&periodDay=" + cycleState[1]
                + periodWeiDuBuilder.toString();
        Bundle args = new Bundle();
        args.putParcelable("ARGS_URI", Uri.parse(foodsUri));
        getSupportLoaderManager().restartLoader(1023, args, this);
    }

    /**
     * Runs UI updates for results from onLoadFinished, selected by message.what, on the looper of
     * the thread that built the activity.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Message 1002 sets the phase texts, up to three food names and up to three of the
                // user's tags for the phase. A phase outside 0 to 3 sets no phase texts and leaves
                // the detail text empty.
                case 1002:
                    String[] foodsArr = message.getData().getStringArray("food");
                    String detailStr = "";
                    StringBuilder detailStrBuilder = new StringBuilder();
                    String[] fitToTags = null;
                    int cycleState0 = cycleState[0];
                    switch (cycleState0) {
                        case 0:
                            periodText.setText("现在你处于行经期");
                            adviceText.setText("行经期健康推荐");
                            detailStrBuilder.append("以通为主，排出淤血，促进产生新血。");
                            fitToTags = application.user.periodTag0;
                            break;
                        case 1:
                            periodText.setText("现在你处于经后期");
                            adviceText.setText("经后期健康推荐");
                            detailStrBuilder.append("经后血海空虚，调养以“滋阴养血，以阴扶阴”为主。");
                            fitToTags = application.user.periodTag1;
                            break;
                        case 2:
                            periodText.setText("现在你处于排卵期");
                            adviceText.setText("排卵期健康推荐");
                            detailStrBuilder.append("此时期是“阴转阳，阳气内动”时刻，调养注重补肾活血。");
                            fitToTags = application.user.periodTag2;
                            break;
                        case 3:
                            periodText.setText("现在你处于经前期");
                            adviceText.setText("经前期健康推荐");
                            detailStrBuilder.append("此时胞宫气血充盛，调理要注意滋阴助阳，阴阳并调。");
                            fitToTags = application.user.periodTag3;
                            break;
                        default:
                            break;
                    }
                    foodsText.setText("");
                    // Every second item of the first six is shown, at indices 0, 2 and 4. So 5
                    // foods give 3 names and 2 foods give one. The shown text, trailing space
                    // included, is saved as the recommended foods.
                    if (foodsArr != null && foodsArr.length > 0) {
                        int length = Math.min(foodsArr.length, 6);
                        for (int i = 0; i < length; i = i + 2) {
                            foodsText.append(foodsArr[i] + " ");
                        }
                        application.preferences.setRecommendFoods(foodsText.getText().toString());
                    }
                    List<String> detailStrArray = new ArrayList<>();
                    // The first three phase tags are each wrapped in a pink font tag, joined with
                    // a full-width comma and rendered through Html.fromHtml. For example, tags A
                    // and B give "尤其适合改善你的A，B问题。" with A and B coloured.
                    if (fitToTags != null && fitToTags.length > 0) {
                        int length = Math.min(fitToTags.length, 3);
                        for (int i = 0; i < length; i++) {
                            String word = fitToTags[i];
                            detailStrArray.add(String.format("<font color=\"#E87A90\">%s</font>",
                                    word));
                        }
                        detailStr = DeviceUtil.join(detailStrArray, "，");
                        detailStrBuilder.append("尤其适合改善你的" + detailStr + "问题。");
                    }
                    detailText.setText(Html.fromHtml(detailStrBuilder.toString()));
                    break;
                // Message 1001 loads this phase's valid treatments for the user, ordered by itype
                // ascending. The first goes into the task1 slot and the second into the task2
                // slot; any beyond two are not shown.
                case 1001:
                    try {
                        QueryBuilder<MyTreatment, Integer> queryBuilder = treatmentDao.queryBuilder();
                        queryBuilder.where().eq("methodYMCycle", cycleState[0]).and().
                                eq("isValid", "1").and().eq("uid", application.user.suid);
                        queryBuilder.orderBy("itype", true);
                        treatments = queryBuilder.query();
                    } catch (SQLException e) {
                        e.getLocalizedMessage();
                    }
                    // With one treatment, the second slot and its divider are hidden. With none,
                    // neither slot is filled and the dialog is skipped.
                    if (treatments != null && treatments.size() > 0) {
                        if (treatments.size() == 1) {
                            findViewById(R.id.layout_task2).setVisibility(View.GONE);
                            findViewById(R.id.line_task).setVisibility(View.GONE);
                        } else {
                            MyTreatment priTreatment = treatments.get(1);
                            TextView tasktitle = (TextView) findViewById(R.id.text_tasktitle2);
                            TextView feelingText = (TextView) findViewById(R.id.text_feeling2);
                            TextView textTask = (TextView) findViewById(R.id.text_task2);
                            tasktitle.setText(priTreatment.methodName);
                            // Names longer than seven characters get text size 15.
                            if (priTreatment.methodName.length() > 7) {
                                tasktitle.setTextSize(15f);
                            }
                            // methodType "treatment" is labelled as therapy advice. Any other
                            // type, null included, is labelled as drink advice.
                            if ("treatment".equals(priTreatment.methodType)) {
                                textTask.setText("理疗\n建议");
                            } else {
                                textTask.setText("饮品\n建议");
                            }
                            if (TextUtils.isEmpty(priTreatment.feeling)) {
                                feelingText.setVisibility(View.GONE);
                            } else {
                                feelingText.setVisibility(View.VISIBLE);
                                feelingText.setText("完成感受：" + priTreatment.feeling);
                            }
                        }
                        MyTreatment priTreatment = treatments.get(0);
                        TextView tasktitle = (TextView) findViewById(R.id.text_tasktitle);
                        TextView feelingText = (TextView) findViewById(R.id.text_feeling);
                        TextView textTask = (TextView) findViewById(R.id.text_task);
                        tasktitle.setText(priTreatment.methodName);
                        if (priTreatment.methodName.length() > 7) {
                            tasktitle.setTextSize(15f);
                        }
                        if ("treatment".equals(priTreatment.methodType)) {
                            textTask.setText("理疗\n建议");
                        } else {
                            textTask.setText("饮品\n建议");
                        }
                        if (TextUtils.isEmpty(priTreatment.feeling)) {
                            feelingText.setVisibility(View.GONE);
                        } else {
                            feelingText.setVisibility(View.VISIBLE);
                            feelingText.setText("完成感受：" + priTreatment.feeling);
                        }
                    }
                    // Clearing loading stops tagRotator at its next run, and the fade-out's end
                    // listener then swaps in the plan layout. This runs even when the query
                    // failed, using whatever treatments holds.
                    loading = false;
                    findViewById(R.id.layout_loading).startAnimation(fadeOutAnimation);
                    loadTreatmentsDialog();
                    break;
                case 1003:
                    Intent entereIntent = new Intent(PlanActivity.this, HomeActivity.class);
                    startActivity(entereIntent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Position in seriousTagIDs for the next loading text. It wraps back to 0 after the last id.
     */
    int tagIndex = 0;
    boolean loading = true;
    /**
     * Reposts itself before changing the text, so it ticks once a second until loading is false;
     * with no serious tags it never reposts. With three tag ids the text cycles through indices 0,
     * 1, 2, 0 and so on.
     */
    private Runnable tagRotator = new Runnable() {
        @Override
        public void run() {
            if (application.user.seriousTagIDs == null ||
                    application.user.seriousTagIDs.length == 0 || !loading) {
                return;
            } else {
                handler.postDelayed(this, 1000);
                loadingText.setText("正在制定计划……" +
                        application.tagNames.get(application.user.seriousTagIDs[tagIndex]));
                tagIndex++;
                if (tagIndex == application.user.seriousTagIDs.length) {
                    tagIndex = 0;
                }
            }
        }
    };

    @Override
    public void OnActionTaken(Bundle params, String actionType) {
    }

    /**
     * Shows the tip dialog only when message 1001 found at least one treatment.
     */
    private void loadTreatmentsDialog() {
        // 进入计划页，弹框提醒
        if (treatments != null && treatments.size() > 0) {
            new PlanTipDialog().show(getSupportFragmentManager(), PlanTipDialog.TAG);
        }
    }

    /**
     * Uploads this user's changed test records of testType 0 as one JSON string through loader
     * 1008, whose success then loads foods and treatments. With nothing to upload, those two
     * requests start at once. A SQLException is swallowed and starts nothing.
     */
    private void syncLocalRecords() {
        if (NetworkUtil.isNetworkAvailable(context)) {
            try {
                Bundle params = new Bundle();
                QueryBuilder<MyTestRecord, Integer> myTestQueryBuilder =
                        application.dbHelper.getMyTestRecordDao().queryBuilder();
                myTestQueryBuilder.where().eq("uid", application.user.suid)
                        .and().eq("has_local_change", 1).and().eq("testType", 0);
                List<MyTestRecord> records = myTestQueryBuilder.query();
                if (records != null && records.size() > 0) {
                    String json = JsonUtil.getInstance().toJson(records);
                    params.putString("data", json);
                    Bundle args = new Bundle();
                    args.putParcelable("ARGS_URI", Uri.parse
                            ("http://api.example/dym/record/ymtest"));
                    args.putParcelable("ARGS_PARAMS", params);
                    getSupportLoaderManager().restartLoader(1008, args,
                            this);
                } else {
                    loadFoods();
                    loadTreatments();
                }
            } catch (SQLException e) {
                e.getLocalizedMessage();
            }
        } else {
            // Without network, the plan is skipped and HomeActivity opens through message 1003.
            handler.sendEmptyMessage(1003);
        }
    }
}
