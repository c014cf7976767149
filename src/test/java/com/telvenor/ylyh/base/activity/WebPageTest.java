/*
 * Drives WebViewActivity under Robolectric against the BackendRule server. One test reaches the
 * page from home's upgrade setting and checks the URL it loads, one hands a package link to the
 * page's client and checks the system view intent it starts, and one reports load errors and
 * checks which shipped asset page replaces the content. The shared webView helper builds the
 * activity from an intent's extras and waits until the shadow WebView records a first load; the
 * @Before step prepares the device and signs in before each test.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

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

/** Web pages; the upgrade page from home's list. */
@RunWith(RobolectricTestRunner.class)
public class WebPageTest {
    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * Each test starts from a signed-in session with the backend rule, so the upgrade setting on
     * home is reachable.
     */
    @Before
    public void onDevice() throws Exception {
        Screens.onDevice();
        Partners.signIn(backend, "anna");
    }

    @After
    public void closeDatabase() {
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void theUpgradePageLoadsFromTheSetting() throws Exception {
        // Partners.fromHome gives the intent home starts from that list item; the second-stage
        // confirmation must be visible before the start button is pressed.
        Activity openYb = Robolectric.buildActivity(OpenYbActivity.class, Partners.fromHome(R.id.home_menu_openyb)).setup().get();
        assertEquals(View.VISIBLE, openYb.findViewById(R.id.stage2_ok).getVisibility());
        openYb.findViewById(R.id.startybtest).performClick();
        Intent page = shadowOf(openYb).getNextStartedActivity();
        WebView web = webView(page);
        // The expected URL is built on the test server's base URL, so the upgrade path is resolved
        // against the configured server.
        assertEquals(backend.server.baseUrl() + "/xpeanut/android/upgradeFromYlyh", shadowOf(web).getLastLoadedUrl());
    }

    /** After the first page, a link to a package is still handed to the system to download. */
    @Test
    public void aPackageLinkOnTheLoadedPageIsHandedOn() throws Exception {
        WebView web = webView(new Intent().putExtra("url", "http://m.app.example/xpeanut/android/upgradeFromYlyh"));
        Activity page = (Activity) web.getContext();
        // The link names a host other than the test server, yet the assertion below expects the
        // test server's base URL with the same path, so the page rewrites the host before handing
        // the link on.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://m.app.example/xpeanut/ylyh.apk");
        Intent[] next = new Intent[1];
        // The one-element array lets the lambda keep the intent it found, since a lambda can only
        // capture effectively final locals; waiting covers a hand-off that happens after the call
        // returns.
        Screens.waitFor(() -> (next[0] = shadowOf(page).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, next[0].getAction());
        assertEquals(backend.server.baseUrl() + "/xpeanut/ylyh.apk", next[0].getDataString());
    }

    @Test
    public void aFailedLoadShowsTheShippedPageForNoNetworkOrAnError() throws Exception {
        Intent page = new Intent().putExtra("url", "http://m.vendor.example/ylyh/knowledge/bbt").putExtra("title", "基础体温");
        WebView web = webView(page);
        assertEquals("基础体温", ((TextView) ((Activity) web.getContext()).findViewById(R.id.header_title)).getText().toString());
        // The host reports the failure as Android does.
        WebViewClient client = shadowOf(web).getWebViewClient();
        // With a network present, a connection failure is expected to load errorPage.html.
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", shadowOf(web).getLastLoadedUrl());
        Screens.waitFor(() -> "file:///android_asset/errorPage.html".equals(shadowOf(web).getLastLoadedUrl()));

        // Clearing the active network makes connectivity report none, and the host lookup failure
        // that follows is expected to load disconnect.html instead of the error page.
        shadowOf((ConnectivityManager) YlyhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(null);
        client.onReceivedError(web, WebViewClient.ERROR_HOST_LOOKUP, "no network", backend.server.baseUrl());
        Screens.waitFor(() -> "file:///android_asset/disconnect.html".equals(shadowOf(web).getLastLoadedUrl()));
    }

    /** Opens WebViewActivity with the intent's extras and waits for its first load. */
    private static WebView webView(Intent intent) throws Exception {
        // setClass replaces any component on the intent but keeps its extras; the wait below
        // returns once the activity has made its first load call.
        Activity activity = Robolectric.buildActivity(WebViewActivity.class,
                intent.setClass(YlyhApplication.getInstance(), WebViewActivity.class)).setup().get();
        WebView web = (WebView) activity.findViewById(R.id.webView);
        Screens.waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return web;
    }
}
