/*
 * Runs the app end to end inside one Robolectric test. start() starts the local backend server and
 * sets the ylyh.api property, prepares the device through onDevice, and optionally signs a user in
 * through signIn. It then takes the first intent from firstIntent and loops: it builds each
 * activity, drains the main looper, prints the texts collectTexts gathers and saves writePng's
 * image. The next intent is the one that activity started. The server is stopped in a finally
 * block whatever happens in the loop.
 */
package com.telvenor.ylyh.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.YMPeriod;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.YMStateUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): runs the app in Robolectric as Android would, against the backend
 * stand-in on 127.0.0.1. It sends the launcher intent (or the intent given by {@code start.activity}
 * and {@code start.extras}), follows the screens the app opens, prints each screen's visible texts
 * and writes a PNG of it under {@code target/screens/}.
 * <p>
 * Extras: {@code start.extras="s:key=text;i:key=1;l:key=2;b:key=true;o:key=Class@{json}"} (o: an
 * object of an app class, e.g. {@code o:things=datamodel.Things@{"type_id":"12","type":"treatment"}}).
 * {@code start.user=NAME} first registers NAME on the backend stand-in and stores the signed-in user
 * with a 28-day cycle whose period started ten days ago, as the basic-info screen saves one, so
 * that a screen that needs a user can be opened directly. Run alone, with {@code -Dtest=Start}; the
 * default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        // The property below gets whatever address the started server reports, so the app's
        // requests reach it.
        BackendServer server = BackendServer.start(0);
        System.setProperty("ylyh.api", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            onDevice(app);
            // The empty default means no sign-in happens and the app starts with whatever user
            // state it already has.
            String name = System.getProperty("start.user", "");
            if (!name.isEmpty()) {
                signIn(server, name);
            }
            Intent intent = firstIntent(app);
            // start.follow caps how many screens are followed, 6 by default, so a chain of screens
            // that keeps opening new ones still ends.
            int follow = Integer.getInteger("start.follow", 6);
            File dir = new File("target/screens");
            dir.mkdirs();
            // The loop stops when a screen opens nothing more or the cap is reached; n numbers
            // both the printed header and the image file.
            for (int n = 1; intent != null && n <= follow; n++) {
                // Only explicit intents reach this line, so the component names a class;
                // asSubclass throws if that class is not an Activity.
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                // setup() drives the activity through create, start, resume and making it visible.
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                // Runs tasks posted to the main looper, such as dialogs and delayed view updates,
                // so they appear in the texts and image.
                shadowOf(Looper.getMainLooper()).idle();
                Activity activity = controller.get();
                View decor = activity.getWindow().getDecorView();
                System.out.println("== " + n + " " + cls.getSimpleName());
                List<String> texts = new ArrayList<>();
                collectTexts(decor, texts);
                for (String t : texts) {
                    System.out.println("   " + t);
                }
                // The two-digit prefix keeps the files in screen order, for example n = 3 and
                // HomeActivity give 03-HomeActivity.png.
                File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
                writePng(decor, png);
                System.out.println("   [" + png.getPath() + "]");
                // Takes the first activity this screen started; any others it started are not
                // followed.
                intent = shadowOf(activity).getNextStartedActivity();
                // An implicit intent has no class to build, so it is printed and the loop ends.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("-> " + intent);
                    intent = null;
                }
            }
        } finally {
            server.stop();
        }
    }

    private static Intent firstIntent(Application app) throws Exception {
        String name = System.getProperty("start.activity");
        Intent intent;
        // With no start.activity, the first launcher activity of the app's own package is used.
        if (name == null || name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            // The component is made explicit so the loop can read a class name from it; an empty
            // query result throws here.
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        } else {
            // A leading dot is short for the app package, so ".activity.HomeActivity" becomes the
            // package name followed by ".activity.HomeActivity".
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            intent = new Intent().setComponent(new ComponentName(app, name));
        }
        String extras = System.getProperty("start.extras", "");
        // An empty start.extras splits into one empty entry, which has no colon and is skipped.
        for (String e : extras.split(";")) {
            int colon = e.indexOf(':');
            int eq = e.indexOf('=');
            // Entries with no '=' (eq is -1) or with '=' before the type's colon are skipped.
            if (colon < 0 || eq < colon) {
                continue;
            }
            // The key runs from the colon to the first '='; the value keeps any later '=', so
            // "i:count=3" puts the int 3 under "count".
            String key = e.substring(colon + 1, eq);
            String value = e.substring(eq + 1);
            switch (e.substring(0, colon)) {
                // Malformed numbers throw NumberFormatException and end the run.
                case "i": intent.putExtra(key, Integer.parseInt(value)); break;
                case "l": intent.putExtra(key, Long.parseLong(value)); break;
                case "b": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                case "o":
                    // The class name is taken up to the first '@' and resolved under the base
                    // package; the JSON after it is parsed into that class, which must be
                    // Serializable for the cast.
                    int at = value.indexOf('@');
                    Class<?> type = Class.forName("com.telvenor.ylyh.base." + value.substring(0, at));
                    intent.putExtra(key, (Serializable) JsonUtil.getInstance().fromJson(value.substring(at + 1), type));
                    break;
                // "s" and any unknown type letter are put as a String.
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }

    /** A device has an ANDROID_ID and its network a type name (WIFI); Robolectric's have none until set. */
    private static void onDevice(Application app) {
        // Gives the device a fixed, non-null ANDROID_ID for code that reads it.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "5f2b9c1d7a3e4b60");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        // Registers the network as the active one, so getActiveNetworkInfo() reports it as
        // connected Wi-Fi.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
    }

    /** Registers the user on the stand-in and stores it as the app does after the basic info. */
    private static void signIn(BackendServer server, String name) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(server.baseUrl() + "/dym/user/register").openConnection();
        http.setDoOutput(true);
        // Writing a body makes this a POST of form fields; the name is sent without URL-encoding,
        // so it should hold only form-safe characters.
        http.getOutputStream().write(("email=" + name + "%40example.com&nickname=" + name
                + "&password=" + CryptoUtil.encrypt(CryptoUtil.encrypt("123456"))).getBytes("UTF-8"));
        // Reading the reply sends the request; a reply without uid or accesstoken fails with a
        // NullPointerException below.
        JsonNode reply = new ObjectMapper().readTree(http.getInputStream());
        YlyhApplication application = YlyhApplication.getInstance();
        application.preferences.setUid(reply.get("uid").asText());
        application.preferences.setAccessToken(reply.get("accesstoken").asText());
        User user = new User();
        user.suid = reply.get("uid").asText();
        user.nickname = name;
        user.email = name + "@example.com";
        user.birthday = "19900101";
        user.ymCycle = 28;
        user.mensesDays = 5;
        Calendar start = Calendar.getInstance();
        // The period starts ten days back, so with a 28-day cycle today is day 11 of it.
        start.add(Calendar.DATE, -10);
        user.lastYMDateStr = AppConstants.DATE_FORMAT.format(start.getTime());
        YMPeriod period = new YMPeriod();
        period.periodDays = 28;
        period.mensesDays = 5;
        period.lastYMStartDate = user.lastYMDateStr;
        // calculatePeriod must run before the marks below, which read lastYMEndDate from its
        // result.
        user.ymPeriod = PeriodCalculator.calculatePeriod(period, 28);
        application.user = user;
        YMStateUtil.markPeriodStart(user.lastYMDateStr, application);
        YMStateUtil.markPeriodEnd(user.ymPeriod.lastYMEndDate, application);
        // Persists the user set on the application above, so screens built later find it signed
        // in.
        application.saveUser();
    }

    private static void collectTexts(View view, List<String> out) {
        // An invisible view is skipped together with all its children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            // An empty field falls back to its hint, so blank inputs still show their prompt.
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        // Children are visited depth-first in child order, so texts print roughly top to bottom as
        // the layout nests them.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View decor, File file) throws Exception {
        // Bitmap.createBitmap rejects a zero size, so a decor that was never laid out still yields
        // a 1×1 image.
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        // The class's NATIVE graphics mode is what makes this draw real pixels.
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
