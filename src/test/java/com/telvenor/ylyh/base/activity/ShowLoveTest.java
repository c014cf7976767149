/*
 * Tests the show-love screen between two users, anna and tom, who are linked on the BackendRule
 * server before each test. relatedToTom signs anna in on the device and has her redeem bob's code.
 * It then fetches her boyfriend invite link and calls its path as tom. The first test has tom post
 * a message and opens ShowLoveActivity from home. It answers the message in ReplyDialog, sends one
 * of today's subject bubbles through ContentDialog, and checks both users' love data on the
 * server. The second test taps refresh before the bubbles exist. NATIVE graphics mode gives
 * bitmaps real pixels, so the avatar's colour can be read back.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.dialog.ContentDialog;
import com.telvenor.ylyh.base.dialog.ReplyDialog;
import com.telvenor.ylyh.base.util.DeviceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Show love between two related users, from home's list. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ShowLoveTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * These are the values Partners returns for each user; passing one to Partners.call makes the
     * request as that user.
     */
    String anna, tom;

    @Before
    public void relatedToTom() throws Exception {
        Screens.onDevice();
        anna = Partners.signIn(backend, "anna");
        // Anna redeems the code of a second user, bob, before she asks for an invite link.
        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + Partners.codeOf(backend, Partners.other(backend, "bob")), anna);
        String link = Partners.call(backend, "/dym/relate/getInviteBoyfriendLink", "", anna).get("boyfriend_invite_link").asText();
        tom = Partners.other(backend, "tom");
        // The link is a full URL; the part from "/dym/" on is the server path that tom calls to
        // accept.
        Partners.call(backend, link.substring(link.indexOf("/dym/")), "", tom);
    }

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void answerThePartnersMessageThenExpressTodaysSubject() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // Tom posts a type 1 message; its percent-encoded text is expected to come back decoded in
        // the reply dialog.
        Partners.call(backend, "/dym/love/postLove", "type=1&love_express=%E6%83%B3%E4%BD%A0%E4%BA%86", tom);
        // Anna was signed in before tom linked: home, in front online, takes him from her user data.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home loads the partner from anna's user data in the background, so the test waits until
        // it is set.
        Screens.waitFor(() -> app.partner != null);
        // his picture on this device
        Bitmap picture = Bitmap.createBitmap(60, 60, Bitmap.Config.ARGB_8888);
        // A 60 by 60 solid blue image is written as a PNG into the app's files and set as tom's
        // avatar URI, so the love screen loads it from disk.
        picture.eraseColor(Color.BLUE);
        File file = new File(app.getFilesDir(), "tom.png");
        FileOutputStream out = new FileOutputStream(file);
        picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        app.partner.avatar = Uri.fromFile(file).toString();

        home.findViewById(R.id.home_menu_love).performClick();
        // The love screen is built from the intent that home's love button started.
        FragmentActivity love = Robolectric.buildActivity(ShowLoveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        assertEquals("发送给tom", ((TextView) love.findViewById(R.id.parterName)).getText().toString());
        ImageView partnerPic = (ImageView) love.findViewById(R.id.partnerPic);
        // The picture loads asynchronously, so the test polls until a BitmapDrawable is in place;
        // its centre pixel (30, 30) should then be blue.
        Screens.waitFor(() -> partnerPic.getDrawable() instanceof BitmapDrawable);
        assertEquals(Color.BLUE, ((BitmapDrawable) partnerPic.getDrawable()).getBitmap().getPixel(30, 30));

        // Tom's message waits for an answer of its type.
        DialogFragment reply = dialog(love, ReplyDialog.TAG);
        assertEquals("想你了", ((TextView) reply.getView().findViewById(R.id.message)).getText().toString());
        ViewGroup answers = (ViewGroup) reply.getView().findViewById(R.id.answers);
        // The first answer offered for a type 1 message is checked and then tapped to reply.
        assertEquals("我也想你", ((TextView) answers.getChildAt(0)).getText().toString());
        answers.getChildAt(0).performClick();

        // Then today's subjects show as bubbles; one is sent to tom.
        ViewGroup layout = (ViewGroup) love.findViewById(R.id.showLoveLayout);
        // Bubbles count as shown once the layout has more than one child and its last child is
        // visible.
        Screens.waitFor(() -> layout.getChildCount() > 1 && layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE);
        // The child four places from the end is taken as a subject bubble, the same position the
        // refresh test reads.
        TextView bubble = (TextView) layout.getChildAt(layout.getChildCount() - 4);
        String subject = bubble.getText().toString();
        bubble.performClick();
        // Sending needs a confirm in ContentDialog, which is waited for like the reply dialog.
        dialog(love, ContentDialog.TAG).getView().findViewById(R.id.btn_ok).performClick();
        // The test waits until DeviceUtil.canRefresh() returns false, which it takes as the sign
        // that the send has gone through.
        Screens.waitFor(() -> !DeviceUtil.canRefresh());
        // After one subject is sent, the rating shows one star, compared with zero tolerance.
        assertEquals(1f, ((RatingBar) love.findViewById(R.id.showlovestart)).getRating(), 0);

        JsonNode toms = Partners.call(backend, "/dym/love", "", tom);
        // Tom's first love message has to be the subject text of the tapped bubble, and his
        // related user has to be anna.
        assertEquals(subject, toms.get("love_express_msg").get(0).get("content").asText());
        assertEquals("anna", toms.get("relation_user").get("nickname").asText());
        // Tom's message is answered.
        assertEquals(0, Partners.call(backend, "/dym/love", "", anna).get("love_express_msg").size());
    }

    @Test
    public void aRefreshBeforeTheBubblesAppearShowsTodaysSubjects() throws Exception {
        YlyhApplication app = YlyhApplication.getInstance();
        // No message is posted here, so the love screen opens without a reply dialog.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Screens.waitFor(() -> app.partner != null);
        home.findViewById(R.id.home_menu_love).performClick();
        FragmentActivity love = Robolectric.buildActivity(ShowLoveActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
        // Tapped at once, before the screen has built its bubbles.
        love.findViewById(R.id.refreshButton).performClick();

        ViewGroup layout = (ViewGroup) love.findViewById(R.id.showLoveLayout);
        Screens.waitFor(() -> layout.getChildCount() > 1 && layout.getChildAt(layout.getChildCount() - 1).getVisibility() == View.VISIBLE);
        TextView bubble = (TextView) layout.getChildAt(layout.getChildCount() - 4);
        // A non-empty bubble shows that the early refresh still filled today's subjects.
        assertFalse(bubble.getText().toString().isEmpty());
    }

    /**
     * Shown dialogs commit asynchronously, and their view stays null until it is created, so the
     * helper waits for both the fragment and its view before returning it.
     */
    private static DialogFragment dialog(FragmentActivity activity, String tag) throws Exception {
        Screens.waitFor(() -> activity.getSupportFragmentManager().findFragmentByTag(tag) != null
                && ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getView() != null);
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }
}
