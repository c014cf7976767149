/*
 * Pushes locally changed user data to a REST backend and then writes the server's replies back
 * into the local database. Each intent carries an "upload" extra that picks a routine. Routines
 * read rows flagged as locally changed, or cached JSON, and post them with the access token read
 * in onCreate. Each reply then goes to handleResponse with a numeric action code, which on a
 * "1000" result clears change flags, empties tables or stores returned data. Some handlers start
 * the next upload, so the custom symptom list follows symptom id mapping and things data follows
 * the custom task sync.
 */
package com.telvenor.ylyh.base.service;

import android.app.IntentService;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.AppIntegral;
import com.telvenor.ylyh.base.datamodel.AppStatistics;
import com.telvenor.ylyh.base.datamodel.ErrorLog;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.model.CustomRoot;
import com.telvenor.ylyh.base.model.ModulePermsCheckRoot;
import com.telvenor.ylyh.base.model.MySymptomID;
import com.telvenor.ylyh.base.model.PushResponse;
import com.telvenor.ylyh.base.model.RecordRoot;
import com.telvenor.ylyh.base.model.RecordUtil;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.model.ResultMysymtpom;
import com.telvenor.ylyh.base.model.ResultYbContent;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.RESTLoader.RESTResponse;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Date;
import java.util.List;

/**
 * 数据上传service
 *
 */
public class UploadService extends IntentService {
    /**
     * Also passed to the superclass constructor, which uses it as the name of the IntentService
     * worker thread.
     */
    private static final String LOG_TAG = LogUtil.getTag(UploadService.class);

    /**
     * Application singleton that supplies the user, preferences and database helper used by every
     * routine. It is assigned in onCreate, before any intent reaches onHandleIntent.
     */
    private YlyhApplication app;
    /**
     * Read once per service instance and reused for every authenticated request. A token that
     * changes while this instance is alive is not seen until the service is created again.
     */
    private String accessToken;

    public UploadService() {
        super(LOG_TAG);
    }

    @Override
    public void onCreate() {
        // IntentService.onCreate starts the worker thread that later runs onHandleIntent, one
        // queued intent at a time, so the routines below never run concurrently within one
        // instance.
        super.onCreate();

        app = YlyhApplication.getInstance();
        accessToken = app.preferences.getAccessToken();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Every branch below dereferences user, so nothing runs without a logged-in user.
        if (app.user == null) {
            return;
        }

        // The "upload" extra selects the job. A missing or unrecognised value matches no branch,
        // and the intent does nothing.
        String query = intent.getStringExtra("upload");
        // Full sync. The steps run one after another on the worker thread, and each step that has
        // its own network check skips itself when offline without stopping the steps after it.
        if ("uploaddata".equals(query)) {
            uploadYimaInfo();
            uploadTreatmentRecords();
            // With syncdata set, the records request is sent even when nothing changed locally.
            // Without it, uploadRecords posts only when flagged records exist.
            boolean isSyncData = intent.getBooleanExtra("syncdata", false);
            if (isSyncData) {
                try {
                    // Same selection as uploadRecords: the current user's rows whose
                    // haslocalchange is 1.
                    Dao<Record, String> recordDao = app.dbHelper.getRecordDao();
                    QueryBuilder<Record, String> builder = recordDao.queryBuilder();
                    builder.where().eq("uid", app.user.suid).and().eq("haslocalchange", 1);
                    List<Record> records = builder.query();
                    Bundle post2 = new Bundle();

                    // With zero flagged records but a stored last-modify time, the body carries
                    // only client_last_modify_ymdtl. With neither, an empty bundle is still
                    // posted.
                    if (records != null && records.size() > 0) {
                        String data = JsonUtil.getInstance().toJson(records);
                        post2.putString("ymdata", data);
                    }
                    String lastYmdtlDownloadTime = app.preferences.getLastModifyYmdtl();
                    if (!TextUtils.isEmpty(lastYmdtlDownloadTime)) {
                        post2.putString("client_last_modify_ymdtl", lastYmdtlDownloadTime);
                    }

                    RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/setQueryYmdtl"),
                            post2, true, accessToken, this);

                    // Shares action 1013 with uploadRecords, so a "1000" reply clears the flags
                    // and stores the returned records in exactly the same way.
                    handleResponse(1013, response);
                } catch (SQLException e) {
                    // ignored
                }
            } else {
                uploadRecords();
            }
            uploadTestRecords();
            registerDevice();
            uploadAvatarEvents();
            uploadNickname();
            uploadErrorLogs();
            uploadCustomSymptomNames();
            uploadYbInfo();
            // The yb test result comes from cached JSON in StatusCache rather than from flagged
            // database rows. Handler 1039 saves whatever test entries the server returns.
            if (NetworkUtil.isNetworkAvailable(this)) { // 上传yb测试结果
                Bundle data = new Bundle();
                String ybTestJson = StatusCache.getInstance().getYbTestJson();
                if (!TextUtils.isEmpty(ybTestJson)) {
                    data.putString("data", ybTestJson);
                    RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/ybtest"),
                            data, true, accessToken, this);
                    handleResponse(1039, response);
                }
            }
            if (NetworkUtil.isNetworkAvailable(this)) { // 上传自定义任务
                Bundle data = new Bundle();
                // When changed custom tasks exist, the things upload is deferred to handler 1042,
                // which first saves the returned tasks and then calls uploadThingsData. If this
                // request fails, things data is not sent in this run.
                String customTasksJson = CustomTaskManager.getInstance().getChangedTasksJson();
                if (!TextUtils.isEmpty(customTasksJson)) {
                    data.putString("custom_tasks", customTasksJson);
                    RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/customtask/upload"),
                            data, true, accessToken, this);
                    handleResponse(1042, response);
                } else {
                    uploadThingsData();
                }

            }
            // Score data is sent only when DeviceUtil permits app info. On success, handler 1059
            // empties the AppIntegral table.
            if (NetworkUtil.isNetworkAvailable(this) && DeviceUtil.isAppInfoAllowed(this)) { // 积分
                List<AppIntegral> integralList = EventTracker.getInstance().getAppIntegralList();
                if (integralList != null && integralList.size() > 0) {
                    Bundle data = new Bundle();
                    data.putString("appinfo", JsonUtil.getInstance().toJson(integralList));
                    RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/score/getAppInfo"),
                            data, true, accessToken, this);
                    handleResponse(1059, response);
                }
            }

        } else if ("uploaduser".equals(query)) {
            // Only the cycle profile, and it still posts only while the user's hasLocalChange is
            // 1.
            uploadYimaInfo();
        } else if ("uploadnickname".equals(query)) {
            uploadNickname();
        } else if ("uploaddata_background".equals(query)) { // 后台上传
            // run() is called directly, so the shorter background sequence executes synchronously
            // on this worker thread and no new thread is started.
            new UploadRunnable().run();
        } else if ("changeuserrecord".equals(query)) {
            // Local database migration only; no request is sent.
            upgradeRecords();
        } else if ("getthingsdetail".equals(query)) { // 获取去疗法详情
            Bundle data = new Bundle();
            // This branch sends two independent requests: details for the ids from toUploadJson
            // under action 1035, and statistics for the ids from getUnrecordedTypeIdsJson under
            // action 1030. Either request is skipped when its JSON is empty.
            String treatmentId = ThingsManager.getInstance().toUploadJson();
            if (!TextUtils.isEmpty(treatmentId)) {
                data.putString("treatment_type_id", treatmentId);
                RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/treatment/getinfo"),
                        data, true, accessToken, this);
                handleResponse(1035, response);
            }

            Bundle data2 = new Bundle();
            String idsJson = ThingsManager.getInstance().getUnrecordedTypeIdsJson();
            if (!TextUtils.isEmpty(idsJson)) {
                data2.putString("treatmentids", idsJson);
                // The type map is optional. The statistics request goes out with treatmentids
                // alone when the map is empty.
                String idsWithTypeJson = ThingsManager.getInstance().getUnrecordedTypeMapJson();
                if (!TextUtils.isEmpty(idsWithTypeJson)) {
                    data2.putString("treatmentidswithtype", idsWithTypeJson);
                }
                RESTResponse response2 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/statistics/treatmentStat"),
                        data2, true, accessToken, this);
                handleResponse(1030, response2);
            }

        } else if ("uploadRecord".equals(query)) {
            uploadRecords();

        } else if ("uploadpushdata".equals(query)) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                // A missing payload makes the field access further down throw. The catch swallows
                // that like any other failure, and nothing is registered.
                PushResponse pushResponse = (PushResponse) intent.getSerializableExtra("data");
                try {
                    // Registration is skipped for the suid "t1001".
                    if (app.user != null && !TextUtils.equals("t1001", app.user.suid)) {
                        Bundle data = new Bundle();
                        data.putString("source", "baidu");
                        data.putString("uid", app.user.suid);
                        // The device id is sent encrypted, as it is in registerDevice and
                        // uploadErrorLogs.
                        data.putString("device_id", CryptoUtil.encrypt(DeviceUtil.getDeviceId(this)));
                        data.putString("baidu_channel_id", pushResponse.response_params.channel_id);
                        data.putString("baidu_user_id", pushResponse.response_params.user_id);
                        RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/user/remoteNotificationReg"),
                                data, true, accessToken, this);
                        handleResponse(1044, response);
                        app.preferences.setRemoteNotificationRegistered(true);
                    }
                } catch (Exception e) {
                    // ignored
                }
            }
        } else if ("uploaduserybinfo".equals(query)) {
            // Only the yb info upload, which still passes through the network check inside
            // uploadYbInfo.
            uploadYbInfo();
        }
    }


    /**
     * Migrates every stored Record that has no id yet. It builds the id and a content bitmask from
     * the record's fields, then saves the record with its change flag cleared. Any exception jumps
     * to the single outer catch, so records after the failing one are left unmigrated in this run.
     */
    private void upgradeRecords() {
        try {

            Dao<Record, String> recordDao = app.dbHelper.getRecordDao();

            // No uid filter here, so the records of every user in the table are examined.
            List<Record> records = recordDao.queryBuilder().query();

            if (records != null && records.size() > 0) {

                for (Record record : records) {

                    // Records that already have an id are skipped, so a second run changes nothing
                    // that the first run already handled.
                    if (TextUtils.isEmpty(record.id)) {
                        // The id is formed by concatenating suid and date.
                        record.id = record.suid + record.date;

                        // 记录内容位掩码
                        if (record.fangshi) {
                            // Bits are OR-ed onto the existing mask and never cleared. The bits
                            // are: 8 for fangshi, 0x10 for diary or mood text, 0x20 for positive
                            // weight, 0x40 for positive temperature, 1 and 2 from ymStatus, and 4
                            // for a positive symptom id. Example: fangshi true, weight 52 and
                            // ymStatus 3 give 8 | 0x20 | 1 | 2 = 43.
                            record.recordNewMask |= 8;
                        }
                        if (!TextUtils.isEmpty(record.diary) || !TextUtils.isEmpty(record.mood)) {
                            record.recordNewMask |= 0x10;
                        }
                        if (record.weight > 0) {
                            record.recordNewMask |= 0x20;
                        }
                        if (record.temperature > 0) {
                            record.recordNewMask |= 0x40;
                        }
                        if (record.ymStatus == 1) {
                            record.recordNewMask |= 1;
                        }
                        if (record.ymStatus == 2) {
                            record.recordNewMask |= 2;
                        }
                        if (record.ymStatus == 3) {
                            // Status 3 sets both bit 1 and bit 2. Any status other than 1, 2 or 3
                            // adds neither bit.
                            record.recordNewMask |= 1;
                            record.recordNewMask |= 2;
                        }
                        if (record.symptomList != null && record.symptomList.size() > 0) {
                            // One positive id is enough. Ids of zero or below do not count, and
                            // the loop stops at the first match.
                            for (int id : record.symptomList) {
                                if (id > 0) {
                                    record.recordNewMask |= 4;
                                    break;
                                }
                            }
                        }

                        // Cleared so that uploadRecords and the syncdata query, which both select
                        // haslocalchange = 1, do not send the migrated rows.
                        record.haslocalchange = 0;

                        recordDao.createOrUpdate(record);
                    }
                }
            }
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Posts all of the current user's flagged records as one JSON array under "ymdata". When no
     * record is flagged, no request is made. Handler 1013 clears the flags and stores the server's
     * records.
     */
    private void uploadRecords() {
        try {
            Dao<Record, String> recordDao = app.dbHelper.getRecordDao();
            QueryBuilder<Record, String> builder = recordDao.queryBuilder();
            builder.where().eq("uid", app.user.suid).and().eq("haslocalchange", 1);
            List<Record> records = builder.query();
            if (records != null && records.size() > 0) {
                String data = JsonUtil.getInstance().toJson(records);
                Bundle post2 = new Bundle();
                post2.putString("ymdata", data);
                // The last-modify time is added only when preferences hold a non-empty value.
                String lastYmdtlTime = app.preferences.getLastModifyYmdtl();
                if (!TextUtils.isEmpty(lastYmdtlTime)) {
                    post2.putString("client_last_modify_ymdtl", lastYmdtlTime);
                }
                RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/setQueryYmdtl"),
                        post2, true, accessToken, this);

                handleResponse(1013, response);
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Unlike the test and record uploads, this has no uid filter and no network check. Every
     * flagged treatment record is posted, and handler 1016 clears the flag on all of them.
     */
    private void uploadTreatmentRecords() {
        try {
            Dao<MyTreatmentRecord, Integer> mydao = app.dbHelper.getMyTreatmentRecordDao();
            QueryBuilder<MyTreatmentRecord, Integer> builder1 = mydao.queryBuilder();
            builder1.where().eq("has_local_change", 1);
            List<MyTreatmentRecord> mytreatrecords = builder1.query();
            if (mytreatrecords != null && mytreatrecords.size() > 0) {
                // The list is sent as a single JSON string under "treat".
                String treatjson = JsonUtil.getInstance().toJson(mytreatrecords);
                Bundle data1 = new Bundle();
                data1.putString("treat", treatjson);
                // 发送到服务器
                RESTResponse resp1 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/treatment/logtreatfinish"),
                        data1, true, accessToken, this);
                handleResponse(1016, resp1);
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Two separate uploads, keyed by testType. Type 1 goes to the tizhi endpoint under action
     * 1011, and type 0 goes to ymtest under action 1008. Each handler clears flags only for its
     * own type, so one failing request leaves the other type unaffected.
     */
    private void uploadTestRecords() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        try {
            Dao<MyTestRecord, Integer> mydao = app.dbHelper.getMyTestRecordDao();
            QueryBuilder<MyTestRecord, Integer> builder2 = mydao.queryBuilder();
            builder2.where().eq("uid", app.user.suid).and().eq("has_local_change", 1).and().eq("testType", 1);
            List<MyTestRecord> mytestrecords = builder2.query();
            if (mytestrecords != null && mytestrecords.size() > 0) { // 记录问诊记录
                String mytestjson = JsonUtil.getInstance().toJson(mytestrecords);
                Bundle data = new Bundle();
                data.putString("data", mytestjson);
                //发送到服务器
                RESTResponse response1 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/tizhi"),
                        data, true, accessToken, this);
                handleResponse(1011, response1);
            }
        } catch (SQLException e) {
            // ignored
        }

        // A separate try block, so a database failure during the first upload does not prevent
        // this one.
        try {
            Dao<MyTestRecord, Integer> mydao = app.dbHelper.getMyTestRecordDao();
            QueryBuilder<MyTestRecord, Integer> builder2 = mydao.queryBuilder();
            builder2.where().eq("uid", app.user.suid).and().eq("has_local_change", 1).and().eq("testType", 0);
            List<MyTestRecord> mytestrecords = builder2.query();
            if (mytestrecords != null && mytestrecords.size() > 0) { // 记录测试记录
                String mytestjson = JsonUtil.getInstance().toJson(mytestrecords);
                Bundle data = new Bundle();
                data.putString("data", mytestjson);
                //发送到服务器
                RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/ymtest"),
                        data, true, accessToken, this);
                handleResponse(1008, response);
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Collects up to three changed sets from ThingsManager into one request. fetch records whether
     * any set was non-empty, so nothing is sent when all three are empty. Example: if only repeats
     * changed, the body holds just things_repeat. This method is also called from handler 1042
     * after the custom tasks are saved.
     */
    private void uploadThingsData() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        boolean fetch = false;
        Bundle bundle1 = new Bundle();
        String thingsJson = ThingsManager.getInstance().getChangedThingsJson();
        if (!TextUtils.isEmpty(thingsJson)) {
            bundle1.putString("things", thingsJson);
            fetch = true;
        }

        String repeatJson = ThingsManager.getInstance().getChangedRepeatsJson();
        if (!TextUtils.isEmpty(repeatJson)) {
            bundle1.putString("things_repeat", repeatJson);
            fetch = true;
        }
        String logbookJson = ThingsManager.getInstance().getChangedLogBooksJson();
        if (!TextUtils.isEmpty(logbookJson)) {
            bundle1.putString("things_logbook", logbookJson);
            fetch = true;
        }
        if (fetch) {
            RESTResponse resp = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/things/upload"),
                    bundle1, true, accessToken, this);
            handleResponse(1031, resp);
        }
    }

    /**
     * Custom symptom names go before the symptom list. If names are pending, the list upload waits
     * for handler 1032 to map client ids to server ids. If no names are pending, the list is sent
     * right away.
     */
    private void uploadCustomSymptomNames() {

        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }
        Bundle bundle = new Bundle();
        // The helper receives the application object and returns the pending custom names as JSON.
        // An empty result sends the flow straight to the list upload.
        String content = SymptomHelper.getLocalSymptomsJson(app);
        if (!TextUtils.isEmpty(content)) {
            bundle.putString("add_custom_symptom_name", content);
            RESTResponse response1 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/addCustomSymptomNameManage"),
                    bundle, true, accessToken, this);
            handleResponse(1032, response1);
        } else {
            uploadCustomSymptomList();
        }
    }

    /**
     * Sends the cached yb info JSON. On a "1000" reply, handler 1038 clears has_local_change on
     * this user's Userybinfo rows.
     */
    private void uploadYbInfo() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        Bundle data = new Bundle();
        String ybinfoJson = StatusCache.getInstance().getYbInfoJson();
        if (!TextUtils.isEmpty(ybinfoJson)) {
            data.putString("data", ybinfoJson);
            RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/ybinfo"),
                    data, true, accessToken, this);
            handleResponse(1038, response);
        }
    }

    /**
     * Reached either directly from uploadCustomSymptomNames or from handler 1032. On the handler
     * path it runs after SymptomHelper.updateRecordSymptomIds has applied the id mapping.
     */
    private void uploadCustomSymptomList() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        Bundle bundle1 = new Bundle();
        String content = SymptomHelper.getLocalRecordsJson(app);
        if (!TextUtils.isEmpty(content)) {
            bundle1.putString("set_custom_symptomlist", content);
            RESTResponse resp1 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/setCustomSymptomList"),
                    bundle1, true, accessToken, this);
            handleResponse(1033, resp1);
        }

    }


    /**
     * 更新姨妈信息到服务器
     */
    private void uploadYimaInfo() {
        // Skips unless hasLocalChange is 1. Handler 1007 resets the flag only after a "1000"
        // reply, so a failed upload is tried again on the next call.
        if (!NetworkUtil.isNetworkAvailable(this) || app.user.hasLocalChange != 1) {
            return;
        }

        Bundle post = new Bundle();

        if (!TextUtils.isEmpty(app.user.lastYMDateStr)) {
            post.putString("lastYimaDay", app.user.lastYMDateStr);
        }

        // Cycle length, menses days and egg_prepare_days are always sent. The long and short
        // period bounds are sent only when ymPeriod exists.
        post.putInt("yimaCycle", app.user.ymCycle);
        post.putInt("yimaDays", app.user.mensesDays);
        if (!TextUtils.isEmpty(app.user.birthday)) {
            post.putString("birthday", app.user.birthday);
        }
        post.putInt("egg_prepare_days", app.user.egg_prepare_days);
        if (app.user.ymPeriod != null) {
            post.putInt("longPeriodDays", app.user.ymPeriod.longPeriodDays);
            post.putInt("shortPeriodDays", app.user.ymPeriod.shortPeriodDays);
        }
        // Type and test are sent as a pair, and only when both are non-empty.
        if (!TextUtils.isEmpty(app.user.ymType) && !TextUtils.isEmpty(app.user.ymTest)) {
            post.putString("yimaType", app.user.ymType);
            post.putString("yimaTest", app.user.ymTest);
        }
        // Unlike the string fields above, pregnantedDate is put without an emptiness check.
        post.putString("pregnantedDate", app.user.pregnantedDate);
        post.putDouble("averageMensDay", app.user.averageMensDay);
        post.putDouble("averageYmCycle", app.user.averageYmCycle);

        // Averages are sent as doubles. Handler 1007 reads only the result code of the reply.
        RESTResponse resp = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/record/yminfo"),
                post, true, accessToken, this);

        handleResponse(1007, resp);
    }

    /**
     * Runs only while needuploadnickname is true and a nickname exists. Handler 1024 clears the
     * flag and saves the user after a "1000" reply.
     */
    private void uploadNickname() {
        if (!NetworkUtil.isNetworkAvailable(this) || !app.user.needuploadnickname || TextUtils.isEmpty(app.user.nickname)) {
            return;
        }

        Bundle post = new Bundle();
        post.putString("nickname", app.user.nickname);
        RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST,
                Uri.parse("https://api.service.example/dym/record/modifynickname"), post, true, accessToken, this);
        handleResponse(1024, response);
    }

    private void registerDevice() {
        // Guarded by needsDeviceRegistration, which handler 1019 settles through
        // markDeviceRegistered once the server answers "1000".
        if (!NetworkUtil.isNetworkAvailable(this) || !app.preferences.needsDeviceRegistration()) {
            return;
        }

        Bundle post = new Bundle();
        String deviceId = DeviceUtil.getDeviceId(this);
        if (!TextUtils.isEmpty(deviceId)) {
            // The device id and app version are added only when non-empty. The model and OS
            // release are always added.
            post.putString("deviceid", CryptoUtil.encrypt(deviceId));
        }
        String appVersion = DeviceUtil.getAppVersion(this);
        if (!TextUtils.isEmpty(appVersion)) {
            post.putString("appversion", appVersion);
        }
        post.putString("devicename", Build.MODEL);
        post.putString("deviceversion", Build.VERSION.RELEASE);

        RESTResponse resp = RESTLoader.execute(RESTLoader.HTTPVerb.POST,
                Uri.parse("https://api.service.example/dym/device/reg"), post, false, accessToken, this);

        handleResponse(1019, resp);
    }

    /**
     * Posts every AppStatistics row whose has_local_change is 1. After a "1000" reply, handler
     * 1020 clears the AppStatistics table.
     */
    private void uploadAvatarEvents() {
        if (!NetworkUtil.isNetworkAvailable(this)) {
            return;
        }

        try {
            Dao<AppStatistics, Integer> appStatisticsDao = app.dbHelper.getAppStatisticsDao();
            QueryBuilder<AppStatistics, Integer> builder = appStatisticsDao.queryBuilder();
            builder.where().eq("has_local_change", 1);
            List<AppStatistics> statisticsList = builder.query();
            if (statisticsList != null && statisticsList.size() > 0) {
                String json = JsonUtil.getInstance().toJson(statisticsList);
                Bundle post = new Bundle();
                post.putString("data", json);
                RESTResponse response1 = RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("https://api.service.example/dym/avatar/event"),
                        post, true, accessToken, this);
                handleResponse(1020, response1);
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Sends every stored error log to a separate log host through executeWithoutContext, without
     * the user's access token. There is no network check here, and an empty table sends nothing.
     */
    private void uploadErrorLogs() {
        try {
            Dao<ErrorLog, Integer> errorLogDao = app.dbHelper.getErrorLogDao();
            List<ErrorLog> errorLogs = errorLogDao.queryForAll();
            if (errorLogs != null && errorLogs.size() > 0) {
                String json = JsonUtil.getInstance().toJson(errorLogs);
                Bundle post = new Bundle();
                post.putString("app", "ylyh");
                String appVersion = DeviceUtil.getAppVersion(this);
                post.putString("appversion", appVersion);
                post.putString("os", "Android");
                String deviceid = CryptoUtil.encrypt(DeviceUtil.getDeviceId(this));
                post.putString("deviceid", deviceid);
                // The date is formatted with AppConstants.DATE_FORMAT. The same string is used
                // both as the date field and as an input to the sign.
                String date = AppConstants.DATE_FORMAT.format(new Date());
                post.putString("date", date);
                // The sign encrypts one concatenated string: app name, app version, OS name, the
                // already-encrypted device id, the date and a fixed suffix, in that order.
                // Changing any of these fields, or their order, changes the sign.
                String sign = CryptoUtil.encrypt("ylyh" + appVersion + "Android" + deviceid + date + "ERROR_LOG_SIGN_KEY_PLACEHOLDER");
                post.putString("sign", sign);
                post.putString("errors", json);
                RESTResponse resp = RESTLoader.executeWithoutContext(RESTLoader.HTTPVerb.POST, Uri.parse("https://log.service.example/entrance/errorlog"),
                        post, false, "");
                // After a "1000" reply, handler 1028 empties the ErrorLog table.
                handleResponse(1028, resp);
            }
        } catch (SQLException e) {
            // ignored
        }
    }

    /**
     * Central dispatcher for every reply. A null response or a non-200 status is ignored, which
     * leaves local flags set so the data is retried later. Most handlers act only when the body
     * parses and its code is "1000"; cases 1030 and 1035 act on any non-empty body. Codes with no
     * case here, such as 1044, are ignored.
     */
    private void handleResponse(int action, RESTResponse resp) {
        if (resp == null) {
            return;
        }

        if (resp.getCode() == 200) {
            String data = resp.getData();
            ResultContent result;

            switch (action) {

                case 1007: // 姨妈信息
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            // Clearing the flag and persisting the user stops uploadYimaInfo from
                            // posting until hasLocalChange becomes 1 again.
                            app.user.hasLocalChange = 0;
                            app.saveUser();
                        }
                    }
                    break;
                case 1013: // 记录
                    if (!TextUtils.isEmpty(data)) {
                        // A body that fails to parse, or any code other than "1000", leaves every
                        // record flagged for the next upload.
                        RecordRoot recordRoot = JsonUtil.getInstance().fromJson(data, RecordRoot.class);
                        if (recordRoot != null && "1000".equals(recordRoot.code)) {
                            try {
                                Dao<Record, String> recordDao = app.dbHelper.getRecordDao();
                                UpdateBuilder<Record, String> updatebuilder = recordDao.updateBuilder();
                                // The flags are cleared before setRecordToDB runs, so this bulk
                                // update cannot touch the rows that call writes afterwards.
                                updatebuilder.where().eq("uid", app.user.suid).and().eq("haslocalchange", 1);
                                updatebuilder.updateColumnValue("haslocalchange", 0);
                                updatebuilder.update();
                                RecordUtil.setRecordToDB(app, recordRoot);
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1016: // 疗法完成记录
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        final String RET_SUCCESS_STR = "1000";
                        if (result != null && RET_SUCCESS_STR.equals(result.code)) {
                            try {
                                Dao<MyTreatmentRecord, Integer> mydao = app.dbHelper.getMyTreatmentRecordDao();
                                UpdateBuilder<MyTreatmentRecord, Integer> builder1 = mydao.updateBuilder();
                                // No uid filter, which matches the query in
                                // uploadTreatmentRecords.
                                builder1.where().eq("has_local_change", 1);
                                builder1.updateColumnValue("has_local_change", 0);
                                builder1.update();
                            } catch (Exception e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1008: // 测试记录
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        final String RET_SUCCESS_STR = "1000";
                        if (result != null && RET_SUCCESS_STR.equals(result.code)) {
                            try {
                                Dao<MyTestRecord, Integer> mydao = app.dbHelper.getMyTestRecordDao();
                                UpdateBuilder<MyTestRecord, Integer> builder2 = mydao.updateBuilder();
                                // Restricted to testType 0, the rows sent under action 1008. Case
                                // 1011 clears type 1.
                                builder2.where().eq("uid", app.user.suid).and().eq("testType", 0).and().eq("has_local_change", 1);
                                builder2.updateColumnValue("has_local_change", 0);
                                builder2.update();
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1011: // 体质测试记录
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        final String RET_SUCCESS_STR = "1000";
                        if (result != null && RET_SUCCESS_STR.equals(result.code)) {
                            try {
                                Dao<MyTestRecord, Integer> mydao = app.dbHelper.getMyTestRecordDao();
                                UpdateBuilder<MyTestRecord, Integer> builder2 = mydao.updateBuilder();
                                // Restricted to testType 1, the rows sent under action 1011.
                                builder2.where().eq("uid", app.user.suid).and().eq("testType", 1).and().eq("has_local_change", 1);
                                builder2.updateColumnValue("has_local_change", 0);
                                builder2.update();
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1019: // 设备注册
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            // After this, needsDeviceRegistration in preferences controls whether
                            // registerDevice posts again.
                            app.preferences.markDeviceRegistered();
                        }
                    }
                    break;
                case 1020: // 统计事件
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            try {
                                // clearTable deletes every row in the AppStatistics table.
                                TableUtils.clearTable(app.dbHelper.getAppStatisticsDao().getConnectionSource(), AppStatistics.class);
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1028: // 错误日志
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            try {
                                // Empties the ErrorLog table once the log host answers "1000".
                                TableUtils.clearTable(app.dbHelper.getErrorLogDao().getConnectionSource(), ErrorLog.class);
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1024: // 昵称
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            app.user.needuploadnickname = false;
                            app.saveUser();
                        }
                    }
                    break;
                case 1033: // 自定义症状列表
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            try {
                                // After the flags are cleared, app.symptomSortContent is rebuilt
                                // from the database so the in-memory ordering matches the stored
                                // rows.
                                UpdateBuilder<MySymptomRecord, String> updateBuilder = app.dbHelper.getMySymptomRecordDao().updateBuilder();
                                updateBuilder.where().eq("uid", app.user.suid).and().eq("has_local_change", 1);
                                updateBuilder.updateColumnValue("has_local_change", 0);
                                updateBuilder.update();

                                app.symptomSortContent = SymptomHelper.buildSymptomSortContent(app);
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                case 1032: // 自定义症状名称
                    if (!TextUtils.isEmpty(data)) {
                        try {
                            ResultMysymtpom mysymtpom = JsonUtil.getInstance().fromJson(data, ResultMysymtpom.class);
                            if (mysymtpom != null && "1000".equals(mysymtpom.code)) {
                                Dao<MySymptom, Integer> symptomDao = app.dbHelper.getMySymptomDao();

                                // Each entry pairs a locally assigned symptom id with the server's
                                // id. Pairs whose ids already match need no change.
                                List<MySymptomID> idList = mysymtpom.clientid_serverid;
                                if (idList != null && idList.size() > 0) {
                                    for (MySymptomID id : idList) {
                                        if (id.client_symptomid != id.server_symptomid) {
                                            MySymptom symptom = symptomDao.queryForId(id.client_symptomid);
                                            // The flag is cleared and written with update while
                                            // the row still has the client id. updateId then
                                            // changes the row's key to the server id.
                                            symptom.has_local_change = 0;
                                            symptomDao.update(symptom);
                                            symptomDao.updateId(symptom, id.server_symptomid);
                                        }
                                    }
                                    // Record symptom lists are rewritten with the same mapping
                                    // before the list upload below.
                                    SymptomHelper.updateRecordSymptomIds(idList, app);
                                }
                                // The list upload is triggered after every "1000" reply, even when
                                // the mapping was empty.
                                uploadCustomSymptomList();
                            }
                        } catch (SQLException e) {
                            // ignored
                        }
                    }

                    break;

                case 1031: { // 事项同步
                    if (!TextUtils.isEmpty(data)) {
                        ThingsRoot root = JsonUtil.getInstance().fromJson(data, ThingsRoot.class);
                        if (root != null) {
                            final String RET_SUCCESS_STR = "1000";
                            if (RET_SUCCESS_STR.equals(root.code)) {
                                // Hands the whole parsed reply to ThingsManager.clearLocalChanges.
                                ThingsManager.getInstance().clearLocalChanges(root);
                            }
                        }
                    }
                    break;
                }
                case 1030: { // 疗法使用统计
                    if (!TextUtils.isEmpty(data)) {
                        // No code check here: any non-empty body is passed on as raw JSON.
                        ThingsManager.getInstance().applyUseStatistics(data);
                    }
                    break;
                }
                case 1035: { // 疗法详情
                    if (!TextUtils.isEmpty(data)) {
                        ThingsDetailRoot detailRoot = JsonUtil.getInstance().fromJson(data, ThingsDetailRoot.class);
                        if (detailRoot != null) {
                            // Saved whenever the body parses, with no check of a result code.
                            ThingsDetailSaver.saveDetail(app, detailRoot);
                        }
                    }
                    break;
                }
                case 1042: { // 自定义任务
                    if (!TextUtils.isEmpty(data)) {
                        CustomRoot customRoot = JsonUtil.getInstance().fromJson(data, CustomRoot.class);
                        if (customRoot != null) {
                            final String RET_SUCCESS_STR = "1000";
                            if (RET_SUCCESS_STR.equals(customRoot.code)) {
                                // The returned tasks are saved before uploadThingsData runs. This
                                // completes the things upload that onHandleIntent deferred.
                                CustomTaskManager.getInstance().saveCustomTasks(customRoot.custom_tasks, this);
                                uploadThingsData();
                            }
                        }
                    }
                    break;
                }
                case 1059: { // 积分
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            try {
                                // Empties the AppIntegral table once the score data is accepted.
                                TableUtils.clearTable(app.dbHelper.getAppIntegralDao().getConnectionSource(), AppIntegral.class);
                            } catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                }
                case 1043: { // 模块权限检查
                    if (!TextUtils.isEmpty(data)) {
                        ModulePermsCheckRoot checkRoot = JsonUtil.getInstance().fromJson(data, ModulePermsCheckRoot.class);
                        // Alarms are rescheduled only when the code is "1000" and readyToUse is
                        // true.
                        if (checkRoot != null && "1000".equals(checkRoot.code) && checkRoot.readyToUse) {
                            AlarmScheduler.rescheduleAlarms(this, app);
                        }
                    }
                    break;
                }

                case 1039:{ // yb测试结果
                    if (!TextUtils.isEmpty(data)){
                        ResultYbContent ybContent = JsonUtil.getInstance().fromJson(data, ResultYbContent.class);
                        if (ybContent != null && "1000".equals(ybContent.code)){
                            if (ybContent.data!=null && ybContent.data.size()>0){
                                try {
                                    // Each returned test is inserted or updated. An SQLException
                                    // ends the loop, so entries after the failing one are not
                                    // saved.
                                    for (Userybtest ybtest:ybContent.data){
                                        app.dbHelper.getUserYbTestDao().createOrUpdate(ybtest);
                                    }
                                }catch (SQLException e) {
                                    // ignored
                                }
                            }
                        }
                    }
                    break;
                }

                case 1038:{ // yb信息
                    if (!TextUtils.isEmpty(data)) {
                        result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                        if (result != null && "1000".equals(result.code)) {
                            try {
                                UpdateBuilder<Userybinfo,String> builder = app.dbHelper.getUserYbInfoDao().updateBuilder();
                                // Clears the flag only on this user's rows.
                                builder.where().eq("uid",app.user.suid).and().eq("has_local_change",1);
                                builder.updateColumnValue("has_local_change",0);
                                builder.update();
                            }catch (SQLException e) {
                                // ignored
                            }
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Background variant of the full sync. It runs the same leading steps in the same order,
     * without the syncdata branch, the yb uploads, custom tasks, things data or score data. It
     * implements Runnable, but the service calls run() directly on its worker thread.
     */
    final class UploadRunnable implements Runnable {

        @Override
        public void run() {

            if (app.user == null) {
                return;
            }

            // The order matches the full sync, so custom symptom names are still handled last and
            // can chain into the list upload through handler 1032.
            uploadYimaInfo();
            uploadTreatmentRecords();
            uploadRecords();
            uploadTestRecords();
            registerDevice();
            uploadAvatarEvents();
            uploadNickname();
            uploadErrorLogs();
            uploadCustomSymptomNames();
        }
    }

}
