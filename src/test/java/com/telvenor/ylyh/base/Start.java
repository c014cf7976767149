package com.telvenor.ylyh.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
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

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command (README): runs the app in Robolectric as Android would, against the backend
 * stand-in on 127.0.0.1. It sends the launcher intent (or the intent given by {@code start.activity}
 * and {@code start.extras}), follows the screens the app opens, prints each screen's visible texts
 * and writes a PNG of it under {@code target/screens/}.
 * <p>
 * Extras: {@code start.extras="s:key=text;i:key=1;l:key=2;b:key=true"}. Run alone, with
 * {@code -Dtest=Start}; the default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(0);
        System.setProperty("ylyh.api", server.baseUrl());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent intent = firstIntent(app);
            int follow = Integer.getInteger("start.follow", 6);
            File dir = new File("target/screens");
            dir.mkdirs();
            for (int n = 1; intent != null && n <= follow; n++) {
                Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
                        .asSubclass(Activity.class);
                ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
                shadowOf(Looper.getMainLooper()).idle();
                Activity activity = controller.get();
                View decor = activity.getWindow().getDecorView();
                System.out.println("== " + n + " " + cls.getSimpleName());
                List<String> texts = new ArrayList<>();
                collectTexts(decor, texts);
                for (String t : texts) {
                    System.out.println("   " + t);
                }
                File png = new File(dir, String.format("%02d-%s.png", n, cls.getSimpleName()));
                writePng(decor, png);
                System.out.println("   [" + png.getPath() + "]");
                intent = shadowOf(activity).getNextStartedActivity();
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
        if (name == null || name.isEmpty()) {
            intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(intent, 0);
            intent.setComponent(new ComponentName(app, found.get(0).activityInfo.name));
        } else {
            if (name.startsWith(".")) {
                name = app.getPackageName() + name;
            }
            intent = new Intent().setComponent(new ComponentName(app, name));
        }
        String extras = System.getProperty("start.extras", "");
        for (String e : extras.split(";")) {
            int colon = e.indexOf(':');
            int eq = e.indexOf('=');
            if (colon < 0 || eq < colon) {
                continue;
            }
            String key = e.substring(colon + 1, eq);
            String value = e.substring(eq + 1);
            switch (e.substring(0, colon)) {
                case "i": intent.putExtra(key, Integer.parseInt(value)); break;
                case "l": intent.putExtra(key, Long.parseLong(value)); break;
                case "b": intent.putExtra(key, Boolean.parseBoolean(value)); break;
                default: intent.putExtra(key, value);
            }
        }
        return intent;
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text == null || text.length() == 0) {
                text = ((TextView) view).getHint();
            }
            if (text != null && text.toString().trim().length() > 0) {
                out.add(text.toString().trim());
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }

    private static void writePng(View decor, File file) throws Exception {
        int w = Math.max(decor.getWidth(), 1);
        int h = Math.max(decor.getHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
