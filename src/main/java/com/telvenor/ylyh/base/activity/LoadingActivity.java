/*
 * Decides at launch which screen the user sees next, and before that pushes locally changed custom
 * tasks and then changed things to the server. onCreate and checkLoginState route by the stored
 * uid, privacy password, network state, birthday and nickname. Routes that need more checks post a
 * message to navigationHandler, which opens the disease test, preparation plan, profile setup or
 * home screen. Uploads run as two chained loaders: the custom-task response (id 1042) starts the
 * things upload (id 1031) only when something changed, and each end of that chain posts to
 * navigationHandler. Screens started for a result report back through onActivityResult, which
 * either continues routing or finishes this activity.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.Menu;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.model.CustomRoot;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.AppInitializer;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.AppMetaDataReader;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.umeng.analytics.MobclickAgent;

/**
 * 应用启动界面  根据状态跳转不同的activity
 * <p/>
 * 这里面也做了自定义任务和物品的网络请求
 */
public class LoadingActivity extends FragmentActivity implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse> {
    private static final String LOG_TAG = LogUtil.getTag(LoadingActivity.class);
    /**
     * Application singleton holding the user, the preferences and the skipDiseaseTest flag that
     * all routing reads; assigned in onCreate before any routing runs.
     */
    YlyhApplication app;

    /**
     * Set to this activity in onCreate; navigationHandler uses it to build intents and check
     * connectivity.
     */
    Context context;
    ImageButton imageButton;
    /**
     * Taken in onCreate so loadCustomTasks and onLoadFinished can restart and destroy the upload
     * loaders by id.
     */
    LoaderManager loaderManager;
    // 根据用户状态决定跳转页面
    Handler navigationHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {

            // The message's what value is never read, so every send runs the same checks and the
            // first match wins. An undone disease test while online and not skipped comes first,
            // then the suid check, then an incomplete profile; only a user passing all three goes
            // home. The handler is built with the activity on the main thread, so sendEmptyMessage
            // defers these checks until the current callback returns.
            if (!DeviceUtil.isDiseaseTestDone() && NetworkUtil.isNetworkAvailable(context) && !app.skipDiseaseTest) {
                Intent intent = new Intent(LoadingActivity.this, PregnantDiseaseTestActivity.class);
                // Request code 10002 makes onActivityResult open HomeActivity with getmethod set
                // when the test returns RESULT_OK.
                LoadingActivity.this.startActivityForResult(intent, 10002);
            } else if ("t1001".equals(app.user.suid) && NetworkUtil.isNetworkAvailable(context)) {
                // Clears the stored preparation plan before opening the plan screen with intohome
                // set; RESULT_OK reaches a caller only if this activity was itself started for a
                // result.
                app.preferences.setPreparationPlan("");
                Intent intent = new Intent();
                intent.putExtra("intohome", true);
                intent.setClass(context, PreparationPlanActivity.class);
                startActivity(intent);
                setResult(RESULT_OK);
                finish();
            } else if (TextUtils.equals(app.user.birthday, "0000-00-00") || app.user.ymCycle == 0 ||
                    TextUtils.isEmpty(app.user.birthday) ||
                    app.user.mensesDays == 0 || TextUtils.equals(app.user.lastYMDateStr,"0") ||
                    TextUtils.isEmpty(app.user.lastYMDateStr)) {// 用户信息不完整时进入信息设置界面, 否则直接进主页
                // Example: a user with birthday "1990-05-01" but ymCycle 0 lands here. Code 10003
                // sends a RESULT_OK return on to goToHome.
                Intent intent = new Intent();
                intent.setClass(context, SelectYMUserInfoActivity.class);
                intent.putExtra("addUserInfo", true);
                startActivityForResult(intent, 10003);

            } else {
                goToHome();

            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        app = YlyhApplication.getInstance();
        // Crash reporting starts before the routing below, so crashes in it are captured.
        Crashlytics.start(this);
        AppInitializer.init();
        Intent i = getIntent();
        // A launch from a local reminder carries notification=true; goToHome forwards the same
        // extra to HomeActivity.
        if (i != null && i.getBooleanExtra("notification", false)) {
            EventTracker.getInstance().trackEvent("openappfromremind");
            app.setLaunchSource("ByLocalPush");
        }
        this.context = this;
        loaderManager = getSupportLoaderManager();
        setContentView(R.layout.activity_login_entrance);
        YlyhApplication.launchTime = System.currentTimeMillis();

        if (NetworkUtil.isNetworkAvailable(context)) {
            if (TextUtils.equals(AppMetaDataReader.getMetaDataString(context, "UMENG_CHANNEL"), "Android039")) {
                findViewById(R.id.wangdoujia);
            }
        }

        final TextView welcomBtnTry = (TextView) findViewById(R.id.welcom_btn_try);
        // Both welcome buttons in this layout stay invisible, so the screen offers no actions
        // while routing runs.
        welcomBtnTry.setVisibility(View.INVISIBLE);
        final View welcomBtnLogin = findViewById(R.id.welcome_btn_login);
        welcomBtnLogin.setVisibility(View.INVISIBLE);
        imageButton = (ImageButton) findViewById(R.id.imagebutton);

        app = YlyhApplication.getInstance();

        final Intent intent = getIntent();

        // Only a launcher start marks the launch as manual; if a notification intent also carries
        // ACTION_MAIN, this overwrites the ByLocalPush source set above.
        if (Intent.ACTION_MAIN.equals(intent.getAction())) {//手动启动
            app.setLaunchedManually(true);
            app.setLaunchSource("ByUserManually");
        }
        //判断登录状态
        if (!TextUtils.isEmpty(app.preferences.getUid()) && !TextUtils.isEmpty(app.preferences.getPrivacyPassword())) {
            //密码判断
            Intent passWordIntent = new Intent(this, PrivacyPasswordActivity.class);
            // Code 10000 makes onActivityResult resume with checkLoginState only when
            // passwordright is true.
            startActivityForResult(passWordIntent, 10000);
        } else {
            if (NetworkUtil.isNetworkAvailable(context)) {
                // Online path: stores the device id, then mirrors checkLoginState, except that a
                // user with no birthday but a nickname goes through the disease test check instead
                // of YMFirstTestListActivity.
                app.preferences.setDeviceId(DeviceUtil.getDeviceId(this));
                if (app.user == null || TextUtils.isEmpty(app.preferences.getUid())) {
                    Intent intent2 = new Intent();
                    intent2.putExtra("start", true);
                    intent2.setClass(this, LoginEntranceActivity.class);
                    startActivity(intent2);
                    finish();
                } else {
                    //用户基本信息
                    if (TextUtils.isEmpty(app.user.birthday)) {
                        if (TextUtils.isEmpty(app.user.nickname)) {
                            startActivity(new Intent(new Intent(this, SetNickNameActivity.class)));
                            finish();
                        } else {
                            if (app.skipDiseaseTest || DeviceUtil.isDiseaseTestDone()) {
                                // The test is done or skipped, so the handler routes; with the
                                // birthday empty it ends at profile setup unless the suid check
                                // matches first.
                                navigationHandler.sendEmptyMessage(10000);
                            } else {
                                Intent intent3 = new Intent(this, PregnantDiseaseTestActivity.class);
                                startActivityForResult(intent3, 10002);
                            }
                        }
                    } else {
                        if (NetworkUtil.isNetworkAvailable(context)) {
                            // Changed custom tasks are uploaded first, and routing waits until the
                            // upload chain ends.
                            loadCustomTasks();
                        } else {
                            navigationHandler.sendEmptyMessage(10000);
                        }
                    }
                }

            } else {
                // An offline start skips the uploads, and checkLoginState does the routing.
                checkLoginState();
            }
        }
    }

    /**
     * Routes a user after the password screen or on an offline start, storing the device id first.
     * No stored user or uid leads to the login entrance with start=true. An empty birthday leads
     * to nickname setup or, with a nickname, to YMFirstTestListActivity. Otherwise uploads start
     * when online, or navigationHandler routes directly. Each branch that opens a screen without a
     * result finishes this activity.
     */
    private void checkLoginState() {
        app.preferences.setDeviceId(DeviceUtil.getDeviceId(this));
        // 检查登录状态
        if (app.user == null || TextUtils.isEmpty(app.preferences.getUid())) {
            Intent intent2 = new Intent();
            intent2.putExtra("start", true);
            intent2.setClass(this, LoginEntranceActivity.class);
            startActivity(intent2);
            finish();
        } else {
            if (TextUtils.isEmpty(app.user.birthday)) {
                if (TextUtils.isEmpty(app.user.nickname)) {
                    startActivity(new Intent(new Intent(this, SetNickNameActivity.class)));
                    finish();
                } else {
                    Intent intent1 = new Intent(this, YMFirstTestListActivity.class);
                    startActivity(intent1);
                    finish();
                }
            } else if (NetworkUtil.isNetworkAvailable(context)) {
                loadCustomTasks();
            } else {
                navigationHandler.sendEmptyMessage(10000);
            }
        }

    }

    @Override
    protected void onResume() {
        // Analytics sessions are paired: resumed here, paused in onPause and also when an options
        // panel closes.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    private void loadCustomTasks() {
        if (!NetworkUtil.isNetworkAvailable(this)) {// 检查联网状态
            navigationHandler.sendEmptyMessage(10000);
        }
        Bundle postParams = new Bundle();
        // An empty result means nothing to upload, so routing proceeds at once without a request.
        String customTasksJson = CustomTaskManager.getInstance().getChangedTasksJson();
        if (!TextUtils.isEmpty(customTasksJson)) {
            postParams.putString("custom_tasks", customTasksJson);
            Bundle args = new Bundle();
            Uri uri = Uri.parse("https://api.example/dym/customtask/upload");
            args.putParcelable("ARGS_URI", uri);
            args.putParcelable("ARGS_PARAMS", postParams);
            // restartLoader discards any earlier loader with id 1042 and makes a new POST with
            // these arguments; the result arrives in onLoadFinished.
            loaderManager.restartLoader(1042, args, this);
        } else {
            navigationHandler.sendEmptyMessage(10000);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK from the password screen (10000) returns without finishing. From the disease
        // test (10002) it opens HomeActivity with getmethod and finishes; from profile setup
        // (10003) it goes through goToHome; with any other code it returns without action. Any
        // other result code, such as the user backing out, finishes this activity.
        if (resultCode == RESULT_OK) {
            //密码页面
            if (requestCode == 10000) {
                if (data != null && data.getBooleanExtra("passwordright", false)) {
                    //密码判断成功,检查登录状态
                    checkLoginState();
                }
                return;
            }
            if (requestCode == 10002) {
                Intent intent = new Intent();
                intent.setClass(context, HomeActivity.class);
                intent.putExtra("getmethod", true);
                startActivity(intent);
            } else {
                if (requestCode == 10003) {
                    goToHome();
                }
                return;
            }
        }
        finish();
    }

    @Override
    public void onPanelClosed(int featureId, Menu menu) {
        // Closing an options panel makes the same analytics pause call as onPause.
        MobclickAgent.onPause(this);
        super.onPanelClosed(featureId, menu);
    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        Loader<RESTLoader.RESTResponse> loader = null;

        // Without args no loader is built and null is returned.
        if (args != null) {
            Uri action = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");

            // Each loader is a POST using the URI and form parameters packed under ARGS_URI and
            // ARGS_PARAMS by loadCustomTasks or by the 1042 branch below.
            loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, action, params);
        }

        return loader;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse restResponse) {
        // A transport failure or non-200 status abandons the rest of the upload chain and routes
        // at once; nothing is saved or cleared locally.
        if (loader == null || restResponse == null || restResponse.getCode() != 200) {
            navigationHandler.sendEmptyMessage(10000);
        } else {
            String response = restResponse.getData();

            switch (loader.getId()) {
                case 1042: {
                    if (TextUtils.isEmpty(response)) {
                        navigationHandler.sendEmptyMessage(10000);
                    } else {
                        // Only a body that parses to CustomRoot with code "1000" gets its custom
                        // tasks saved locally and moves on to the things upload.
                        CustomRoot customRoot = JsonUtil.getInstance().fromJson(response, CustomRoot.class);
                        if (customRoot == null || !("1000".equals(customRoot.code))) {
                            navigationHandler.sendEmptyMessage(10000);
                        } else {
                            CustomTaskManager.getInstance().saveCustomTasks(customRoot.custom_tasks, context);

                            if (NetworkUtil.isNetworkAvailable(this)) {
                                Bundle postParams = new Bundle();
                                boolean canDo = false;// 判断是否有需要上传数据
                                // Things, repeats and log books are each added only when their
                                // changed JSON is non-empty; for example, if only repeats changed,
                                // the POST carries just things_repeat.
                                String thingsJson = ThingsManager.getInstance().getChangedThingsJson();
                                if (!TextUtils.isEmpty(thingsJson)) {
                                    canDo = true;
                                    postParams.putString("things", thingsJson);
                                }
                                String repeatsJson = ThingsManager.getInstance().getChangedRepeatsJson();
                                if (!TextUtils.isEmpty(repeatsJson)) {
                                    canDo = true;
                                    postParams.putString("things_repeat", repeatsJson);
                                }
                                String logBooksJson = ThingsManager.getInstance().getChangedLogBooksJson();
                                if (!TextUtils.isEmpty(logBooksJson)) {
                                    canDo = true;
                                    postParams.putString("things_logbook", logBooksJson);
                                }
                                if (canDo) {

                                    // 执行数据上传
                                    Bundle args = new Bundle();
                                    Uri uri = Uri.parse("https://api.example/dym/things/upload");
                                    args.putParcelable("ARGS_URI", uri);
                                    args.putParcelable("ARGS_PARAMS", postParams);
                                    // Starting loader 1031 and breaking out of the switch skips
                                    // the navigation message below, so routing waits for the
                                    // things response; loader 1042 is still destroyed after the
                                    // switch.
                                    loaderManager.restartLoader(1031, args, this);
                                    break;
                                }
                            }
                            // Reached when offline at this point or when no things changed.
                            navigationHandler.sendEmptyMessage(10000);
                        }
                    }
                }
                break;
                case 1031: {

                    if (!TextUtils.isEmpty(response)) {
                        ThingsRoot thingsRoot = JsonUtil.getInstance().fromJson(response, ThingsRoot.class);

                        if (thingsRoot != null && "1000".equals(thingsRoot.code)) {
                            // Local change markers are cleared only when the server answers with
                            // code "1000"; otherwise they stay as they are.
                            ThingsManager.getInstance().clearLocalChanges(thingsRoot);
                        }
                    }
                }
                // Routing follows the things upload whether or not the server accepted it.
                navigationHandler.sendEmptyMessage(10000);
                break;
                default:
                    break;
            }

            // Destroying the finished loader stops LoaderManager from keeping its result and
            // delivering it again, such as after the activity is recreated.
            loaderManager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
    }

    /**
     * 跳转到Home Activity
     */
    private void goToHome() {
        // Copies five launch flags from the original intent, each defaulting to false, so
        // HomeActivity sees how the app was opened; finishing afterwards keeps Back from returning
        // here.
        Intent intent = new Intent();
        intent.putExtra("notification", getIntent().getBooleanExtra("notification", false));
        intent.putExtra("isGetTreatment", getIntent().getBooleanExtra("isGetTreatment", false));
        intent.putExtra("startNotification", getIntent().getBooleanExtra("startNotification", false));
        intent.putExtra("startMethod", getIntent().getBooleanExtra("startMethod", false));
        intent.putExtra("from_login", getIntent().getBooleanExtra("from_login", false));
        intent.setClass(context, HomeActivity.class);
        startActivity(intent);

        finish();
    }
}
