/*
 * Signs in a trial session against BackendRule's server before each test. Each test then runs one
 * UploadService mode synchronously through run, passing the mode in the "upload" extra. Its
 * results are checked in two ways: in the local DAOs, through changed or cleared local-change
 * flags and emptied tables, and on the server, through RESTLoader.execute calls made with the
 * stored access token. Because the database is closed after every test, each test seeds its own
 * rows.
 */
package com.telvenor.ylyh.base.service;

import com.telvenor.ylyh.base.activity.Screens;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.ThingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * UploadService's modes against the backend stand-in, each started by its intent: the
 * records both ways, the user and the tests, the logs, statistics, app info and device, and the
 * method details.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadSyncTest {
    @Rule
    public BackendRule backend = new BackendRule();
    private YlyhApplication app;
    /**
     * Captured after trialSession. The last test nulls app.user but keeps this reference for
     * building its record.
     */
    private User user;

    @Before
    public void signIn() throws Exception {
        app = YlyhApplication.getInstance();
        Screens.trialSession();
        user = YlyhApplication.getInstance().user;
    }

    @After
    public void closeDatabase() {
        app.dbHelper.close();
    }

    /** The changed record goes up and the server's newer records come down with the reply. */
    @Test
    public void recordsGoUpAndTheServersComeDown() throws Exception {
        Bundle other = new Bundle();
        // Seeds the server with a record for 20240102 before any local row exists. Only a download
        // can then bring it into the local database.
        other.putString("ymdata", "[{\"date\":\"20240102\",\"diary\":\"网页上记的\",\"recordNewMask\":16}]");
        RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("http://api.example/dym/record/setQueryYmdtl"), other,
                true, app.preferences.getAccessToken(), app);
        Record record = new Record();
        record.suid = user.suid;
        record.date = "20240103";
        // id is suid followed by date, the same scheme used to look up the server's record below.
        record.id = record.suid + record.date;
        record.diary = "手机上记的";
        // 1 << 4 is 16, the same mask as in the server's seeded record.
        record.recordNewMask = 1 << 4;
        // Set to 1 so the upload picks the row up; it must read 0 afterwards.
        record.haslocalchange = 1;
        app.dbHelper.getRecordDao().create(record);

        // With "syncdata" true, the one uploaddata run both sends this record and stores the
        // server's 20240102 record.
        run(new Intent().putExtra("upload", "uploaddata").putExtra("syncdata", true));
        assertEquals(0, app.dbHelper.getRecordDao().queryForId(record.id).haslocalchange);
        assertEquals("网页上记的", app.dbHelper.getRecordDao().queryForId(user.suid + "20240102").diary);
        // Asks the server for the user's records to confirm the local diary reached it.
        assertTrue(post("/dym/record/queryymdtl", "uid", user.suid).contains("手机上记的"));
    }

    /** The period info ("uploaduser") and both kinds of test ("uploaddata") reach the user's info. */
    @Test
    public void userAndTestsReachTheServer() throws Exception {
        // Flagged and saved so "uploaduser" has a change to send; the flag must be 0 afterwards.
        user.hasLocalChange = 1;
        app.saveUser();
        // Type 0 carries its result as totalScore and type 1 as tizhiCode, as the helper below
        // fills them.
        test(0, "42");
        test(1, "qixu");
        run(new Intent().putExtra("upload", "uploaduser"));
        run(new Intent().putExtra("upload", "uploaddata"));

        assertEquals(0, app.dbHelper.getUserDao().queryForId(user.suid).hasLocalChange);
        assertTrue(app.dbHelper.getMyTestRecordDao().queryForEq("has_local_change", 1).isEmpty());
        // Reads the stored info back from the server to check the period date, score and tizhi
        // together.
        String info = RESTLoader.execute(RESTLoader.HTTPVerb.GET, Uri.parse("http://api.example/dym/record/getinfo"),
                null, true, app.preferences.getAccessToken(), app).getData();
        assertTrue(info, info.contains("\"lastYMDateStr\":\"" + user.lastYMDateStr + "\"")
                && info.contains("\"score\":\"42\"") && info.contains("\"tizhi\":\"qixu\""));
    }

    /** Statistics, app info and a crash's error log are sent and cleared; the device is registered once. */
    @Test
    public void logsStatisticsAppInfoAndDeviceAreSentAndCleared() throws Exception {
        // Two tracked events leave rows in the statistics tables, which the upload must empty.
        app.trackEvent("home", "open", null, null);
        EventTracker.getInstance().trackEvent("openappfromremind");
        // The thread dies from an uncaught exception. join waits until the error log row written
        // for it exists before the assertion reads it.
        Thread crash = new Thread(() -> {
            throw new IllegalStateException("崩溃了");
        });
        crash.start();
        crash.join();
        assertTrue(app.dbHelper.getErrorLogDao().queryForAll().get(0).content.startsWith("java.lang.IllegalStateException: 崩溃了"));
        // Registration is pending before the upload and must be cleared by the same uploaddata
        // run.
        assertTrue(app.preferences.needsDeviceRegistration());

        run(new Intent().putExtra("upload", "uploaddata"));
        assertEquals(0, app.dbHelper.getAppStatisticsDao().countOf());
        assertEquals(0, app.dbHelper.getAppIntegralDao().countOf());
        assertEquals(0, app.dbHelper.getErrorLogDao().countOf());
        assertFalse(app.preferences.needsDeviceRegistration());
    }

    /** "getthingsdetail" fetches the details of the plan's methods and stores them. */
    @Test
    public void methodDetailsAreFetchedAndSaved() throws Exception {
        ThingsExtend method = new ThingsExtend();
        method.type = "treatment";
        method.type_id = "t001";
        method.title = "按揉三阴交";
        // With only period "0" available, the method is still part of the plan whose details are
        // fetched.
        method.availablePeriods = new String[] { "0" };
        method.is_remind = true;
        ThingsManager.getInstance();
        ThingsManager.addThings(method);

        run(new Intent().putExtra("upload", "getthingsdetail"));
        assertNotNull(app.dbHelper.getTreatmentDao().queryForId("t001"));
        // Steps are found by the "ZTREATMENTID" column, so at least one step row must be stored
        // for t001.
        assertFalse(app.dbHelper.getTreatmentStepDao().queryForEq("ZTREATMENTID", "t001").isEmpty());
    }

    /** Without a user no mode runs: the changed record stays unsent. */
    @Test
    public void nothingIsSentWithoutAUser() throws Exception {
        Record record = new Record();
        record.suid = user.suid;
        record.date = "20240104";
        record.id = record.suid + record.date;
        record.haslocalchange = 1;
        app.dbHelper.getRecordDao().create(record);
        // With app.user null, the "uploadRecord" mode must leave the record's flag at 1.
        app.user = null;
        run(new Intent().putExtra("upload", "uploadRecord"));
        assertEquals(1, app.dbHelper.getRecordDao().queryForId(record.id).haslocalchange);
    }

    private void test(int type, String result) throws Exception {
        MyTestRecord test = new MyTestRecord();
        test.uid = user.suid;
        test.testType = type;
        // Only one of the two result fields is set, chosen by type, and the other stays null.
        test.totalScore = type == 0 ? result : null;
        test.tizhiCode = type == 1 ? result : null;
        test.testTime = 1700000000;
        // Flagged so uploaddata sends the test; the query for flag 1 must then come back empty.
        test.has_local_change = 1;
        app.dbHelper.getMyTestRecordDao().create(test);
    }

    private String post(String path, String key, String value) {
        Bundle data = new Bundle();
        data.putString(key, value);
        // Returns the server's reply body for a POST made with the stored token.
        return RESTLoader.execute(RESTLoader.HTTPVerb.POST, Uri.parse("http://api.example" + path), data, true,
                app.preferences.getAccessToken(), app).getData();
    }

    private void run(Intent intent) {
        // Makes the intent explicit for UploadService. handleIntent then runs the mode on the test
        // thread, so its effects are visible once run returns.
        intent.setClass(app, UploadService.class);
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
    }
}
