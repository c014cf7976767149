/*
 * Follows one custom symptom from creation through upload, selection on the day and deletion. The
 * home screen and the symptom screen are linked through one started intent: it builds the screen,
 * and its result is handed back to home. Handing the result back makes home start the upload
 * service, which the test runs inline. The record-symptom dialog is closed and reopened so its
 * list is rebuilt after the symptom exists. Deletion goes through the confirm dialog twice and
 * leaves a soft-deleted row.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.dialog.RecordSymptomFragment;
import com.telvenor.ylyh.base.model.AllSymptom;
import com.telvenor.ylyh.base.model.SymptomItemWithSelection;
import com.telvenor.ylyh.base.service.UploadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

/**
 * Custom symptoms are added, offered when a day is recorded, uploaded when the user
 * returns home, and deleted after the confirm dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomSymptomsTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void addOfferAndDeleteACustomSymptom() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // Must run before HomeActivity is built, which needs its signed-in state.
        Screens.trialSession();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // the day's symptom dialog builds its list once, before the symptom exists
        home.findViewById(R.id.home_record_symptom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();

        home.findViewById(R.id.home_menu_symptom).performClick();
        // This intent is kept to rebuild the symptom screen and to hand the screen's result back
        // to home.
        Intent intent = shadowOf(home).getNextStartedActivity();
        MySymptomActivity screen = Robolectric.buildActivity(MySymptomActivity.class, intent).setup().get();
        ((EditText) screen.findViewById(R.id.symptom_name)).setText("耳鸣");
        ((EditText) screen.findViewById(R.id.cd_2)).setText("偶尔");
        screen.findViewById(R.id.add_btn).performClick();
        ListView list = screen.findViewById(R.id.list_custom_symptom);
        // The list holds only the new symptom, so its single row is read next.
        assertEquals(1, list.getAdapter().getCount());
        MySymptom local = (MySymptom) list.getAdapter().getItem(0);
        // Of the four dash-joined levels, the second is the text typed into cd_2; the other three
        // are the defaults.
        assertEquals("正常-偶尔-中-重", local.degree);

        // back home, the change is uploaded: the server gives the symptom its own id
        screen.onBackPressed();
        // Handing the screen's result to home is what makes it start services, the upload among
        // them.
        shadowOf(home).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        Intent upload;
        // Started services are drained in order until the one carrying upload "uploaddata"; if
        // none comes, upload becomes null and the loop throws.
        do {
            upload = shadowOf(home).getNextStartedService();
        } while (!"uploaddata".equals(upload.getStringExtra("upload")));
        // handleIntent runs the upload on the test thread, so the database is updated before the
        // next line.
        Robolectric.buildIntentService(UploadService.class, upload).create().handleIntent();
        MySymptom added = app.dbHelper.getMySymptomDao().queryForEq("symptomName", "耳鸣").get(0);
        // The assertion expects the upload to have replaced the local id with one of at least
        // 10000.
        assertTrue(added.symptomId >= 10000);
        // A fresh screen from the same intent; its list is the one the delete steps below use.
        screen = Robolectric.buildActivity(MySymptomActivity.class, intent).setup().get();
        list = screen.findViewById(R.id.list_custom_symptom);

        // the day's symptom dialog now offers it among the general symptoms (type 0)
        RecordSymptomFragment dialog = (RecordSymptomFragment) home.getSupportFragmentManager()
                .findFragmentByTag(RecordSymptomFragment.TAG);
        // The open dialog keeps its old list, so it is closed and opened again to rebuild it.
        dialog.dismiss();
        home.findViewById(R.id.home_record_symptom).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        List<AllSymptom> offered = app.symptomSortContent.symptomSortList;
        // The check matches type 1 and the id the server assigned.
        assertTrue(offered.stream().anyMatch(s -> s.type == 1 && s.symptomID == added.symptomId));
        // recorded on the day: home counts it
        dialog = (RecordSymptomFragment) home.getSupportFragmentManager().findFragmentByTag(RecordSymptomFragment.TAG);
        ListView symptoms = dialog.getView().findViewById(R.id.list_symptom);
        // getView builds a fresh row for position i; clicking its check box ticks every item
        // marked as one of the user's own symptoms.
        for (int i = 0; i < symptoms.getAdapter().getCount(); i++) {
            if (((SymptomItemWithSelection) symptoms.getAdapter().getItem(i)).isMySymptom) {
                symptoms.getAdapter().getView(i, null, symptoms).findViewById(R.id.check_symptom2).performClick();
            }
        }
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // After confirming, home's symptom label counts the one ticked symptom.
        assertEquals("症状：1", ((TextView) home.findViewById(R.id.home_record_symptom)).getText().toString());

        // delete: the row's button asks first, a symptom in use is confirmed once more
        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.mysymptom_delete).performClick();
        // The first confirm comes from the row's button and the second because the symptom is in
        // use; each dialog is only found after the looper is drained.
        for (int i = 0; i < 2; i++) {
            shadowOf(android.os.Looper.getMainLooper()).idle();
            ((ConfirmDialogFragment) screen.getSupportFragmentManager().findFragmentByTag(ConfirmDialogFragment.TAG))
                    .getView().findViewById(R.id.btn_ok).performClick();
        }
        assertEquals(0, list.getAdapter().getCount());
        // The row stays in the database, marked deleted and changed locally so a later upload can
        // send the deletion.
        MySymptom deleted = app.dbHelper.getMySymptomDao().queryForId(added.symptomId);
        assertEquals(1, deleted.isdel);
        assertEquals(1, deleted.has_local_change);
        // back home, the day no longer counts it
        shadowOf(home).receiveResult(intent, shadowOf(screen).getResultCode(), null);
        // With the result handed back, home's label returns to its not-recorded text.
        assertEquals("症状：未记录", ((TextView) home.findViewById(R.id.home_record_symptom)).getText().toString());
    }
}
