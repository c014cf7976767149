/*
 * Checks that a new user's first start reaches LoginEntranceActivity both with a network and with
 * no active network. startFromLauncher resolves the MAIN/LAUNCHER activity of the package as the
 * home screen would, asserts that it is LoadingActivity, and builds it with that same intent. It
 * returns the class LoadingActivity starts while it finishes itself.
 */
package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.YlyhApplication;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A new user's first start goes from the launcher through LoadingActivity to the entrance. */
@RunWith(RobolectricTestRunner.class)
public class FirstStartTest {
    @Rule
    public BackendRule backend = new BackendRule();

    @After
    public void closeDatabase() {
        // Closes the database helper after the test, so a later test does not inherit an open
        // connection.
        YlyhApplication.getInstance().dbHelper.close();
    }

    @Test
    public void launcherOpensTheLoginEntranceOnlineAndOffline() {
        // The first start runs with the default network still active.
        assertEquals(LoginEntranceActivity.class.getName(), startFromLauncher());

        Application app = RuntimeEnvironment.getApplication();
        // Clearing the active network info leaves the device offline for the second start.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals(LoginEntranceActivity.class.getName(), startFromLauncher());
    }

    /** Sends the launcher intent as Android would; returns the screen LoadingActivity opens. */
    static String startFromLauncher() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        // Takes the first activity matching the launcher intent within this package, and asserts
        // it is LoadingActivity.
        String launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0).activityInfo.name;
        assertEquals(LoadingActivity.class.getName(), launcher);
        // The resolved component is set on the same intent, so the activity receives exactly what
        // a launch from the launcher would deliver.
        intent.setComponent(new ComponentName(app, launcher));
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class, intent).setup().get();
        // LoadingActivity must finish itself as it hands over, so back does not return to it.
        assertTrue(loading.isFinishing());
        return shadowOf(loading).getNextStartedActivity().getComponent().getClassName();
    }
}
