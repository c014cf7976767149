package com.telvenor.ylyh.base.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.AppSingletons;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.util.PeriodCalculator;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.function.BooleanSupplier;

/** Helpers of the start tests: wait for the server's answer; the trial user the test leaves. */
public final class Screens {

    /**
     * A device has an ANDROID_ID and its network a type name (WIFI); Robolectric's have none until
     * they are set. The app's singletons keep
     * the application and database of an earlier test in the same JVM: they are dropped.
     */
    public static void onDevice() throws Exception {
        Settings.Secure.putString(YlyhApplication.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1d7a3e4b60");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) YlyhApplication.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE))
                .setActiveNetworkInfo(wifi);
        AppSingletons.reset();
    }

    /** Runs the main looper until the condition holds (requests and loaders run on other threads). */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out, last toast: " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    /** The trial user after home's trial login gave it a uid and token. */
    public static void trialSession() throws Exception {
        onDevice();
        trialUser(3);
        Robolectric.buildActivity(HomeActivity.class).setup();
        waitFor(() -> !"t1001".equals(YlyhApplication.getInstance().preferences.getUid()));
    }

    /** The "t1001" user that the menstrual-type test saves: period started daysAgo days ago, 28-day cycle. */
    public static User trialUser(int daysAgo) {
        YlyhApplication app = YlyhApplication.getInstance();
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DAY_OF_YEAR, -daysAgo);
        User user = new User();
        user.suid = "t1001";
        user.birthday = "1990-05-01";
        user.lastYMDateStr = AppConstants.DATE_FORMAT.format(start.getTime());
        user.ymCycle = 28;
        user.mensesDays = 5;
        user.hasLocalChange = 1;
        YMPeriod period = new YMPeriod();
        period.lastYMStartDate = user.lastYMDateStr;
        period.mensesDays = 5;
        user.ymPeriod = PeriodCalculator.calculatePeriod(period, 28);
        app.user = user;
        app.saveUser();
        app.preferences.setUid("t1001");
        return user;
    }
}
