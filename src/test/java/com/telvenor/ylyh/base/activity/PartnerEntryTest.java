/*
 * Tests the partner entry for a newly registered user who has no avatar. The code row first sends
 * the user to the avatar upload screen. That screen takes a picture from the gallery, has the zoom
 * screen crop it, and saves the crop as the user's avatar. Each screen is built from the intent
 * its caller started for a result. Results are passed back with receiveResult, which matches the
 * intent to its request. Once the upload reports OK, the same row opens the invitation code screen
 * instead.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.View;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.FileInputStream;

/** The partner entry, from home's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PartnerEntryTest {
    /**
     * Its server answers the sign-in registration and the entry's own calls.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void onDevice() throws Exception {
        // Runs before the test so that the device setup is in place when the screens are built.
        Screens.onDevice();
    }

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void withoutAvatarTheEntryAsksForOneCroppedFromAPickedImageThenOpensTheCodeScreen() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // Registers anna on the backend and makes her the signed-in user with no avatar set.
        Partners.signIn(backend, "anna");
        // The entry is built from the intent that home's partner row starts.
        final Activity entry = Robolectric.buildActivity(LinkManfriendActivity.class, Partners.fromHome(R.id.home_menu_partner)).setup().get();
        // The module is not ready: the code entry shows, not the invite.
        Screens.waitFor(() -> entry.findViewById(R.id.enterinvitationcodeLinear).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, entry.findViewById(R.id.openInvitesendlinear).getVisibility());

        entry.findViewById(R.id.enterinvitationcodeLinear).performClick();
        // The entry is started for a result, and toUpload keeps its request. Passing
        // toUpload.intent back below routes the upload's result to it.
        IntentForResult toUpload = shadowOf(entry).getNextStartedActivityForResult();
        assertEquals(UploadHeaderPicActivity.class.getName(), toUpload.intent.getComponent().getClassName());
        Activity upload = Robolectric.buildActivity(UploadHeaderPicActivity.class, toUpload.intent).setup().get();
        upload.findViewById(R.id.pickphoto).performClick();
        IntentForResult toGallery = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, toGallery.intent.getAction());

        // The gallery hands back a picture (Robolectric's MediaStore decodes any picture as 100x100).
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(upload).receiveResult(toGallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        IntentForResult toCrop = shadowOf(upload).getNextStartedActivityForResult();
        assertEquals(ZoomPhotoActivity.class.getName(), toCrop.intent.getComponent().getClassName());
        final Activity crop = Robolectric.buildActivity(ZoomPhotoActivity.class, toCrop.intent).setup().get();
        // The crop screen loads the picture before OK can work, so this waits until the loading
        // view is hidden.
        Screens.waitFor(() -> crop.findViewById(R.id.loading_photo).getVisibility() == View.GONE);
        crop.findViewById(R.id.ok_btn).performClick();
        // A finishing crop screen has already set the result that is forwarded on the next line.
        assertTrue(crop.isFinishing());
        shadowOf(upload).receiveResult(toCrop.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());

        assertEquals(Activity.RESULT_OK, shadowOf(upload).getResultCode());
        // The saved avatar is a file URI, and its path is decoded to check the cropped size.
        Bitmap avatar = BitmapFactory.decodeStream(new FileInputStream(Uri.parse(app.user.avatar).getPath()));
        // The square inside the crop frame, as wide as the screen less the frame's margins.
        assertEquals(crop.getResources().getDisplayMetrics().widthPixels - 11, avatar.getWidth());
        assertEquals(avatar.getWidth(), avatar.getHeight());
        // The avatar path is also written to the user's database row, not just kept on the
        // in-memory user.
        assertEquals(app.user.avatar, app.dbHelper.getUserDao().queryForId(app.user.suid).avatar);

        // Only the result code matters here, so the data intent is null.
        shadowOf(entry).receiveResult(toUpload.intent, Activity.RESULT_OK, null);
        // With an avatar in place, the same row starts the code screen directly rather than for a
        // result.
        entry.findViewById(R.id.enterinvitationcodeLinear).performClick();
        assertEquals(VerifyInvitationCodeActivity.class.getName(),
                shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }
}
