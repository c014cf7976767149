/*
 * Drives the invitation-code screens under Robolectric against the backend that BackendRule sets
 * up for each test. Every test starts with anna signed in and an avatar set. A test then either
 * opens VerifyInvitationCodeActivity and presses verify, or opens MyInvitationCodeActivity with
 * home's menu intent and inspects its list rows. Other users' codes are fetched and redeemed
 * directly through Partners.call, so a code can already be used before any screen looks at it.
 * Whether a redeem took effect is read back through moduleReady, which opens the partner entry
 * screen.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.dialog.InvitationCodeDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Jobs 2 and 3: verify an invitation code (opened as the partner entry and my codes open it), my
 * invitation codes (from home's list); the permission rule's refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class InvitationCodeTest {
    /**
     * JUnit applies this rule around each test, so each test gets its own backend; the Partners
     * helpers take it to sign users in and call its endpoints.
     */
    @Rule
    public BackendRule backend = new BackendRule();
    /**
     * anna's session as Partners.signIn returns it; Partners.call takes it to act as her.
     */
    String anna;

    @Before
    public void annaWithAvatar() throws Exception {
        Screens.onDevice();
        anna = Partners.signIn(backend, "anna");
        // The avatar is set on the application's current user object directly, not through the
        // backend.
        YlyhApplication.getInstance().user.avatar = "file:///avatar.png";
    }

    @After
    public void closeDatabase() {
        // The database helper hangs off the application singleton, so it is closed after every
        // test.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void myOwnUnusedCodeActivatesTheModule() throws Exception {
        // Row 0 is the first code listed for anna; its activate click starts the verify screen.
        FragmentActivity mine = myCodes();
        listRow(mine, 0).findViewById(R.id.invitationcode_activate).performClick();
        // The verify screen is built from the intent the row started, and null means nothing is
        // typed, so success here comes from what that intent carried.
        Activity verify = redeem(shadowOf(mine).getNextStartedActivity(), null);
        // Verification completes asynchronously, so the test polls until the activity is finishing
        // before it reads the result.
        Screens.waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // A successful redeem both returns RESULT_OK and goes on to InviteSendActivity.
        assertEquals(InviteSendActivity.class.getName(), shadowOf(verify).getNextStartedActivity().getComponent().getClassName());
        // Redeeming opened the module, so the partner entry now shows its invite section.
        assertTrue(moduleReady());
    }

    @Test
    public void emptyUsedAndUnknownCodesAreRefusedWithTheServersMessage() throws Exception {
        // A blank intent and no typed code: the empty code is expected to draw the same toast as
        // an unknown code.
        refused(redeem(new Intent(), null), "邀请码无效");
        String bobs = Partners.codeOf(backend, Partners.other(backend, "bob"));
        // carol redeems bob's code first, so it is already used when anna tries it.
        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + bobs, Partners.other(backend, "carol"));
        refused(redeem(new Intent(), bobs), "邀请码已被使用");
        // A code the backend never issued.
        refused(redeem(new Intent(), "NOSUCH01"), "邀请码无效");
        // None of the three refusals opened the module for anna.
        assertFalse(moduleReady());
    }

    @Test
    public void myCodesShowWhichAreUsedAndShareAnUnusedOne() throws Exception {
        // anna redeems bob's code, and her code list is then read straight from the endpoint; the
        // test takes its first two entries.
        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + Partners.codeOf(backend, Partners.other(backend, "bob")), anna);
        String[] codes = new String[2];
        for (int i = 0; i < 2; i++) {
            // Each pass calls the list endpoint again and reads the redeem_code field of entry i.
            codes[i] = Partners.call(backend, "/dym/moduleperms/redeemCodeList", "", anna).get("redeemCodes").get(i).get("redeem_code").asText();
        }
        // carol redeems codes[0], so row 0 should show as used and row 1 as unused.
        Partners.call(backend, "/dym/moduleperms/redeem", "redeemCode=" + codes[0], Partners.other(backend, "carol"));

        FragmentActivity mine = myCodes();
        View used = listRow(mine, 0);
        assertEquals(codes[0], ((TextView) used.findViewById(R.id.invitationcode_code)).getText().toString());
        assertEquals(View.VISIBLE, used.findViewById(R.id.invitationcode_used).getVisibility());
        View unused = listRow(mine, 1);
        // On the unused row the activate button is expected to be hidden, and the share button is
        // used instead.
        assertEquals(View.GONE, unused.findViewById(R.id.invitationcode_activate).getVisibility());
        unused.findViewById(R.id.invitationcode_share).performClick();
        // The share click shows its dialog asynchronously, so the fragment manager is polled for
        // the tag before the cast.
        Screens.waitFor(() -> mine.getSupportFragmentManager().findFragmentByTag(InvitationCodeDialog.ACTION_TAG) != null);
        DialogFragment dialog = (DialogFragment) mine.getSupportFragmentManager().findFragmentByTag(InvitationCodeDialog.ACTION_TAG);
        dialog.getView().findViewById(R.id.btn_ok).performClick();
        // Confirming starts a chooser, and the real send intent is carried inside it under
        // EXTRA_INTENT.
        Intent chooser = shadowOf(mine).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The shared text must contain the unused code, codes[1].
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(codes[1]));
    }

    /** Opens the code screen with the caller's intent, types code unless null, and verifies. */
    private Activity redeem(Intent intent, String code) {
        // setClass points the caller's intent at the verify screen, so extras from a row click are
        // kept; setup runs the activity through to resumed.
        Activity verify = Robolectric.buildActivity(VerifyInvitationCodeActivity.class,
                intent.setClass(YlyhApplication.getInstance(), VerifyInvitationCodeActivity.class)).setup().get();
        // null skips typing, which leaves the field as the screen filled it.
        if (code != null) {
            ((EditText) verify.findViewById(R.id.redeemCodeEditText)).setText(code);
        }
        // The click only starts verification, so callers wait for its outcome themselves.
        verify.findViewById(R.id.verifyinvitationcodebutton).performClick();
        return verify;
    }

    /**
     * Waits for exactly the given toast, then checks the screen stayed put: it is not finishing,
     * nothing was started, and the button is enabled again for another try.
     */
    private static void refused(Activity verify, String message) throws Exception {
        Screens.waitFor(() -> message.equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(verify.isFinishing());
        assertNull(shadowOf(verify).getNextStartedActivity());
        assertTrue(verify.findViewById(R.id.verifyinvitationcodebutton).isEnabled());
    }

    /** What the partner entry's module check shows. */
    private static boolean moduleReady() throws Exception {
        // Builds a fresh partner entry screen on each call and waits for its loading view to go
        // away before it reads the section's visibility.
        Activity entry = Robolectric.buildActivity(LinkManfriendActivity.class).setup().get();
        Screens.waitFor(() -> entry.findViewById(R.id.loadingview).getVisibility() == View.GONE);
        return entry.findViewById(R.id.openInvitesendlinear).getVisibility() == View.VISIBLE;
    }

    private static FragmentActivity myCodes() throws Exception {
        // Opens the list with the intent Partners.fromHome builds for the home menu item, then
        // waits until the list container becomes visible.
        FragmentActivity mine = Robolectric.buildActivity(MyInvitationCodeActivity.class, Partners.fromHome(R.id.home_menu_code)).setup().get();
        Screens.waitFor(() -> mine.findViewById(R.id.myinvitationcodelinear).getVisibility() == View.VISIBLE);
        return mine;
    }

    private static View listRow(Activity mine, int position) {
        android.widget.ListView list = (android.widget.ListView) mine.findViewById(R.id.invitationcode_list);
        // Asks the adapter for the row view directly rather than reading the ListView's children,
        // so a row exists even if it was never laid out.
        return list.getAdapter().getView(position, null, list);
    }
}
