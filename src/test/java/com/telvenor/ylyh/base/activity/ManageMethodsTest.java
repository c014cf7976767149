/*
 * Checks TreatmentManagementActivity with one reminded method and one custom task seeded locally
 * before the page is built. The page lists both. A method row opens TreatmentActivity, a task row
 * opens TreatmentAddcustomActivity for a result, and the method's delete button removes it after
 * the confirm. Robolectric does not launch started activities, so the editor is built by hand from
 * the captured intent and its result is passed back with receiveResult.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.cache.ThingsCache;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.util.ThingsManager;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Date;

/**
 * Manage my methods: the management page as home opens it (home's list is being
 * written, so from its intent) lists the user's method and custom task, opens the method, edits
 * the task and gives the method up after the confirm.
 */
@RunWith(RobolectricTestRunner.class)
public class ManageMethodsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void myMethodAndTaskAreOpenedEditedAndGivenUp() throws Exception {
        Screens.onDevice();
        // A trial user is set up before any data is seeded.
        Screens.trialUser(10);
        ThingsManager.getInstance();
        ThingsExtend method = new ThingsExtend();
        method.type = "treatment";
        method.type_id = "t001";
        method.title = "按揉三阴交";
        // Reminder at 21 and 00 with reminding on; the row is expected to show this as its time
        // label.
        method.hour = "21";
        method.minute = "00";
        method.is_remind = true;
        method.availablePeriods = new String[] { "0", "1", "2", "3" };
        ThingsManager.addThings(method);
        // Today in the app's date format, which the task row repeats at the front of its time
        // label.
        String today = AppConstants.DATE_FORMAT.format(new Date());
        // A custom task for today at 19:30 repeating 每天; its row label is date, time and repeat,
        // for example today + " 19:30 每天".
        CustomTaskManager.getInstance().addCustomTask("散步", "饭后", true, today, "19", "30", "每天");

        final Activity page = Robolectric.buildActivity(TreatmentManagementActivity.class).setup().get();
        // The task list fills after the page's own load, so the test waits for loading to end and
        // then for one task row.
        Screens.waitFor(() -> page.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        ListView methods = (ListView) page.findViewById(R.id.usingmethodlist);
        final ListView tasks = (ListView) page.findViewById(R.id.addcustomusingmethodlist);
        Screens.waitFor(() -> tasks.getChildCount() == 1);
        // Exactly one method row.
        assertEquals(1, methods.getChildCount());
        assertEquals("提醒 21:00", text(methods.getChildAt(0), R.id.method_time));
        assertEquals(today + " 19:30 每天", text(tasks.getChildAt(0), R.id.method_time));
        // the method's details were fetched and kept
        assertTrue(ThingsCache.getInstance().isThingsExisting(method));

        // Tapping the method row starts TreatmentActivity with the Things under the "things"
        // extra.
        methods.getChildAt(0).performClick();
        Intent open = shadowOf(page).getNextStartedActivity();
        assertEquals(TreatmentActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("t001", ((Things) open.getSerializableExtra("things")).type_id);

        tasks.getChildAt(0).performClick();
        // The task row starts the editor for a result; the shadow keeps that request with its
        // intent.
        ShadowActivity.IntentForResult edit = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(TreatmentAddcustomActivity.class.getName(), edit.intent.getComponent().getClassName());
        // The editor is built from that intent, and its fields are expected to come filled from
        // the task.
        final Activity editor = Robolectric.buildActivity(TreatmentAddcustomActivity.class, edit.intent).setup().get();
        EditText title = (EditText) editor.findViewById(R.id.custommethod_title);
        assertEquals("散步", title.getText().toString());
        assertEquals("饭后", ((EditText) editor.findViewById(R.id.custommethod_content)).getText().toString());
        title.setText("夜跑");
        editor.findViewById(R.id.addthismethod).performClick();
        Screens.waitFor(editor::isFinishing);
        // The editor's result code is handed back to the page by hand; the page then redraws the
        // task row, which is polled until the new title shows.
        shadowOf(page).receiveResult(edit.intent, shadowOf(editor).getResultCode(), null);
        Screens.waitFor(() -> "夜跑".equals(text(tasks.getChildAt(0), R.id.method_title)));

        // Giving the method up needs the confirm dialog's OK, which FindMethodsTest.dialog fetches
        // by its tag.
        methods.getChildAt(0).findViewById(R.id.btn_delete).performClick();
        FindMethodsTest.dialog((TreatmentManagementActivity) page, ConfirmDialogFragment.TAG).getView()
                .findViewById(R.id.btn_ok).performClick();
        // After giving up, no reminded things remain and the task section is hidden, yet the
        // manager still lists one treatment management.
        assertEquals(0, ThingsManager.getInstance().getRemindThings().size());
        assertEquals(View.GONE, page.findViewById(R.id.mytasklayout).getVisibility());
        assertEquals(1, ThingsManager.getInstance().getTreatmentManagements().size());
    }

    private static String text(View row, int id) {
        // Text of one view inside a list row, found by its id.
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
