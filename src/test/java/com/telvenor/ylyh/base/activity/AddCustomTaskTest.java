/*
 * Drives the add-custom-task screen through its time, repeat and end pickers and then submits it.
 * The test checks the three stored rows (task, thing and repeat) and what the backend server kept.
 * The task is reached from the treatment store list through its started-for-result intent, and
 * each picker dialog is found by its tag. A local post helper reads the stored things back with
 * the app's access token. The final checks rely on the upload having finished before the page
 * finishes.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.dialog.EndRepeatFragment;
import com.telvenor.ylyh.base.dialog.RepeatDialogFragment;
import com.telvenor.ylyh.base.dialog.TimePickerDialogFragment;
import com.telvenor.ylyh.base.widget.wheel.WheelView;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.Scanner;

/**
 * Add a custom task: from the store list's entry, with its time, weekly repeat and
 * end; kept as a task, a thing and its repeat, and uploaded (custom tasks, then things).
 */
@RunWith(RobolectricTestRunner.class)
public class AddCustomTaskTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Closing the helper keeps this test's database from staying open into the next test in
        // the same JVM.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void aWeeklyTaskIsKeptWithItsEndAndUploaded() throws Exception {
        // Must run before any screen is built; the later lookups rely on the signed-in user and
        // access token it leaves.
        Screens.trialSession();
        TreatmentStoreListActivity store = Robolectric.buildActivity(TreatmentStoreListActivity.class).setup().get();
        store.findViewById(R.id.addcustom).performClick();
        // The started-for-result intent is checked for request code 10004 and reused to build the
        // add page, as Android would deliver it.
        ShadowActivity.IntentForResult add = shadowOf(store).getNextStartedActivityForResult();
        assertEquals(10004, add.requestCode);
        TreatmentAddcustomActivity page = Robolectric.buildActivity(TreatmentAddcustomActivity.class, add.intent)
                .setup().get();
        ((EditText) page.findViewById(R.id.custommethod_title)).setText("泡脚");
        ((EditText) page.findViewById(R.id.custommethod_content)).setText("睡前二十分钟");

        page.findViewById(R.id.changedotimelayout).performClick();
        View time = FindMethodsTest.dialog(page, TimePickerDialogFragment.TAG).getView();
        ((WheelView) time.findViewById(R.id.hour)).setCurrentItem(8);
        ((WheelView) time.findViewById(R.id.minute)).setCurrentItem(15);
        // Hour item 8 and minute item 15 are confirmed here and come back as the thing's doTime
        // "8:15".
        time.findViewById(R.id.btn_ok).performClick();
        page.findViewById(R.id.repeatedlyreminded).performClick();
        View repeat = FindMethodsTest.dialog(page, RepeatDialogFragment.TAG).getView();
        ((RadioButton) repeat.findViewById(R.id.repeat_week)).setChecked(true);
        repeat.findViewById(R.id.btn_ok).performClick();
        page.findViewById(R.id.endrepeat).performClick();
        View end = FindMethodsTest.dialog(page, EndRepeatFragment.TAG).getView();
        ((WheelView) end.findViewById(R.id.year)).setCurrentItem(1);
        // Year item 1 is the year after the current one, which the prefix check below expects, for
        // example a run in year Y needs an end starting with "Y+1-".
        end.findViewById(R.id.btn_ok).performClick();
        String endDate = ((TextView) page.findViewById(R.id.endrepeatTextView)).getText().toString();
        assertTrue(endDate, endDate.startsWith((Calendar.getInstance().get(Calendar.YEAR) + 1) + "-"));
        assertEquals("每周", ((TextView) page.findViewById(R.id.repeatedlyremindedTextView)).getText().toString());

        // Submitting saves and uploads, and the page finishes once that is done; waitFor polls
        // until it has.
        page.findViewById(R.id.addthismethod).performClick();
        Screens.waitFor(page::isFinishing);

        YlyhApplication app = YlyhApplication.getInstance();
        CustomTask task = app.dbHelper.getCustomTaskDao().queryForEq(CustomTask.TITLE, "泡脚").get(0);
        assertEquals("睡前二十分钟", task.desc);
        assertTrue(task.id > 0);
        // The thing's id is the user's suid, "customtask" and the task's local_id, so suid "u5"
        // with local_id 3 gives "u5customtask3".
        Things thing = app.dbHelper.getThingsDao().queryForId(app.user.suid + "customtask" + task.local_id);
        assertEquals("8:15", thing.doTime);
        // The repeat row is linked through its task_id, which equals the thing's type_id.
        ThingsRepeat weekly = app.dbHelper.getThingsRepeatDao().queryForEq("task_id", thing.type_id).get(0);
        assertEquals(AppConstants.DATE_FORMAT.format(new Date()), weekly.start);
        // The stored end is the shown end date with its dashes removed.
        assertEquals(endDate.replace("-", ""), weekly.end);
        // week is 1 for the weekly choice.
        assertEquals(1, weekly.week);
        // All three change flags are checked in one sum; after the upload each is expected to be
        // 0.
        assertEquals(0, task.has_local_change + thing.has_local_change + weekly.has_local_change);

        // The server's stored things must hold the task's text, the repeat's end and the thing's
        // id, so both uploads reached it.
        String stored = post("/dym/things/load", app.preferences.getAccessToken());
        assertTrue(stored, stored.contains("\"desc\":\"睡前二十分钟\"") && stored.contains("\"end\":\"" + weekly.end + "\"")
                && stored.contains("\"id\":\"" + thing.id + "\""));
    }

    private String post(String path, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("token", token);
        OutputStream out = http.getOutputStream();
        out.write(new byte[0]);
        out.close();
        // The "\\A" delimiter reads the whole reply as one token.
        return new Scanner(http.getInputStream(), "UTF-8").useDelimiter("\\A").next();
    }
}
