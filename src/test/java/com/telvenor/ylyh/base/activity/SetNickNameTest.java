/*
 * On a trial session, saves a nickname through SetNickNameActivity and checks that it reaches both
 * the local database and the server. The click is expected to update the user row and start
 * UploadService with "upload" set to "uploadnickname". The test picks that intent out of the
 * started services and runs the service itself. It then waits for needuploadnickname to clear and
 * reads the server's getinfo with the saved access token.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.service.UploadService;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The nickname is saved and uploaded through UploadService "uploadnickname". */
@RunWith(RobolectricTestRunner.class)
public class SetNickNameTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void nicknameIsSavedAndUploaded() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        Screens.trialSession();

        SetNickNameActivity screen = Robolectric.buildActivity(SetNickNameActivity.class).setup().get();
        RegisterLoginTest.type(screen, R.id.text_nickname, "小芳");
        screen.findViewById(R.id.ok).performClick();
        // Read through the DAO rather than app.user, so the test proves the row was written.
        assertEquals("小芳", app.dbHelper.getUserDao().queryForId(app.user.suid).nickname);

        Intent upload;
        // Each call takes one intent from the started-services queue, so any services started
        // earlier are skipped until the nickname upload turns up.
        do {
            upload = shadowOf(app).getNextStartedService();
        } while (!"uploadnickname".equals(upload.getStringExtra("upload")));
        // Robolectric does not run started services, so this one is created and given the intent
        // by hand, with start id 1.
        Robolectric.buildService(UploadService.class, upload).create().startCommand(0, 1);
        Screens.waitFor(() -> !app.user.needuploadnickname);
        String info = RESTLoader.execute(RESTLoader.HTTPVerb.GET, Uri.parse("http://api.example/dym/record/getinfo"),
                null, true, app.preferences.getAccessToken(), app).getData();
        // The full server response becomes the failure message.
        assertFalse(info, !info.contains("\"nickname\":\"小芳\""));
    }
}
