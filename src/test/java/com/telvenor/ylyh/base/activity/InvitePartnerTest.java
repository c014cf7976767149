/*
 * Tests InviteSendActivity, the screen that sends anna's invite link. Before each test anna signs
 * in. A test gives her an open module by redeeming bob's code through the backend, opens the
 * screen, and waits for its content. The SMS, WeChat and email buttons are then pressed in turn,
 * and each is checked against what Robolectric or the SENT list on WXAPIFactory recorded. The link
 * taken from the SMS text is then opened as tom to show that the two are now partners. The second
 * test follows the reload path: before the redeem only reload appears, and after it a reload shows
 * the content.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.dialog.SendEmailDialog;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXTextObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Invite the partner. The screen is opened as the partner entry and the code screen open
 * it (nothing else in the app does yet).
 */
@RunWith(RobolectricTestRunner.class)
public class InvitePartnerTest {
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * anna's session, which Partners.call uses to act as her.
     */
    String anna;

    @Before
    public void signIn() throws Exception {
        Screens.onDevice();
        anna = Partners.signIn(backend, "anna");
    }

    @After
    public void closeDatabase() {
        // Closes the application's shared database helper after each test.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void theLinkGoesBySmsWechatAndEmailAndRelatesThePartnerWhoOpensIt() throws Exception {
        // Redeeming bob's code is what lets anna's invite screen show its content; the second test
        // shows the refusal without it.
        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + Partners.codeOf(backend, Partners.other(backend, "bob")), anna);
        FragmentActivity invite = open();
        // The content appears only after the screen has loaded, so the test polls for it.
        Screens.waitFor(() -> invite.findViewById(R.id.showContent).getVisibility() == View.VISIBLE);

        invite.findViewById(R.id.sendsmsbutton).performClick();
        Intent sms = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        String text = sms.getStringExtra("sms_body");
        // The link is everything from the first "http" to the end of the SMS body, and it is kept
        // so tom can open it later.
        String link = text.substring(text.indexOf("http"));
        // The body starts with the inviter's nickname.
        assertTrue(text.startsWith("anna邀请你"));

        invite.findViewById(R.id.sendweixinbutton).performClick();
        // The WeChat share must send exactly the SMS text, and it is the first message recorded.
        assertEquals(text, ((WXTextObject) WXAPIFactory.SENT.get(0).message.mediaObject).text);

        invite.findViewById(R.id.sendemailbutton).performClick();
        // The email button shows SendEmailDialog, and dialog() waits for it by its tag.
        DialogFragment email = dialog(invite);
        ((EditText) email.getView().findViewById(R.id.email)).setText("tom@example.com");
        email.getView().findViewById(R.id.btn_ok).performClick();
        // Sending the email closes the invite screen and leaves the sent toast.
        Screens.waitFor(invite::isFinishing);
        assertEquals("邀请邮件已发送", ShadowToast.getTextOfLatestToast());

        // The partner's own app opens the link with his session.
        String tom = Partners.other(backend, "tom");
        Partners.call(backend, link.substring(link.indexOf("/dym/")), "", tom);
        // After opening the link, tom's record names anna as his partner.
        assertEquals("anna", Partners.call(backend, "/dym/record/getinfo", "", tom).get("partner").get("nickname").asText());
    }

    @Test
    public void noLinkBeforeTheModuleIsReadyAndABadAddressKeepsTheEmailDialog() throws Exception {
        FragmentActivity refused = open();
        // Before any redeem the screen offers reload and keeps the content hidden.
        Screens.waitFor(() -> refused.findViewById(R.id.reload).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, refused.findViewById(R.id.showContent).getVisibility());

        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + Partners.codeOf(backend, Partners.other(backend, "bob")), anna);
        // Reload fetches again now that anna's module is open.
        refused.findViewById(R.id.reload).performClick();
        Screens.waitFor(() -> refused.findViewById(R.id.showContent).getVisibility() == View.VISIBLE);
        refused.findViewById(R.id.sendemailbutton).performClick();
        DialogFragment email = dialog(refused);
        ((EditText) email.getView().findViewById(R.id.email)).setText("tom.example.com");
        email.getView().findViewById(R.id.btn_ok).performClick();
        // The format toast appears while the screen stays open and the dialog stays visible, so
        // the address can be corrected.
        Screens.waitFor(() -> "邮箱格式错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(refused.isFinishing());
        assertTrue(email.isVisible());
    }

    private static FragmentActivity open() {
        // Built fresh on each call with no extras.
        return Robolectric.buildActivity(InviteSendActivity.class).setup().get();
    }

    private static DialogFragment dialog(FragmentActivity invite) throws Exception {
        // Dialog fragments are added asynchronously, so the fragment manager is polled by tag.
        Screens.waitFor(() -> invite.getSupportFragmentManager().findFragmentByTag(SendEmailDialog.TAG) != null);
        return (DialogFragment) invite.getSupportFragmentManager().findFragmentByTag(SendEmailDialog.TAG);
    }
}
