/*
 * Signs a user in by email, registers a new email account, or links an account through the Umeng
 * social SDK, then loads that user's data before closing or moving to the next setup screen. Login
 * and registration are Volley StringRequests queued with application.addRequest. On success, their
 * callbacks store the token and uid in application.preferences, set application.user, and call
 * loadRecordInfo. loadRecordInfo starts loader 1005; its result starts 1014, and that result
 * starts 1036. The 1036 handler saves the things data and chooses the next activity, whose result
 * comes back through onActivityResult. Any handler message other than 1003 dismisses
 * loadingDialog. thirdPlatformInfo, filled by fetchPlatformInfo, changes how registration builds
 * its password and parameters.
 */
package com.telvenor.ylyh.base.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.LoadingDialog;
import com.telvenor.ylyh.base.dialog.NoticeDialog;
import com.telvenor.ylyh.base.model.RecordRoot;
import com.telvenor.ylyh.base.model.RecordUtil;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.model.UserPlatformInfo;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.AppInitializer;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.cache.CustomTaskManager;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.telvenor.ylyh.base.util.UserSyncUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.MultiStatus;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

/**
 * The activity is its own click listener, dialog action listener and loader callback target, so
 * every loader started with `this` reports back to onLoadFinished here. The HandlerLeak lint
 * warning is suppressed for the anonymous Handler field below.
 */
@SuppressLint("HandlerLeak")
public class RegisterActivity extends BaseActivity2 implements BaseDialogFragment.OnActionListener, View.OnClickListener,
        LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse> {
    static final String TAG = LogUtil.getTag(RegisterActivity.class);
    /**
     * Set to this in onCreate. The anonymous Volley and Umeng callbacks use it to show toasts and
     * build headers.
     */
    Context context;
    /**
     * Shown when a login or registration request starts. It is dismissed only when the handler
     * receives a message other than 1003.
     */
    LoadingDialog loadingDialog;
    /**
     * Login reads emailInput and loginPasswordInput. Registration reads regEmailInput,
     * usernameInput, regPasswordInput and passwordConfirmInput.
     */
    EditText usernameInput;
    EditText emailInput;
    EditText regEmailInput;
    EditText regPasswordInput;
    EditText loginPasswordInput;
    EditText passwordConfirmInput;
    /**
     * Stays in the layout until fetchPlatformInfo fills it with a prompt and makes it visible
     * after a third-party account is fetched.
     */
    TextView noteTextView;
    /**
     * 第三方平台登录信息
     */
    UserPlatformInfo thirdPlatformInfo;

    /**
     * Created in onCreate. startOauth and fetchPlatformInfo both go through this instance, so they
     * depend on onCreate having run.
     */
    UMSocialService shareService;

    public LayoutInflater layoutInflater;
    /**
     * The Handler is built when the activity is constructed, so it is bound to the main looper and
     * its messages run on the UI thread. Callers send what = 0 to end a flow by dismissing the
     * dialog, and what = 1003 to run the record-loading chain again.
     */
    Handler handler = new Handler() {

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 1003:
                    loadRecordInfo();
                    break;
                default:
                    // The isShowing check lets several failure paths send the same message without
                    // each one having to know whether the dialog is already up.
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // Assigned before any click can arrive, because every later callback toasts through this
        // field.
        context = this;

        layoutInflater = this.getLayoutInflater();

        noteTextView = (TextView) this.findViewById(R.id.noteuserregister);
        regEmailInput = (EditText) this.findViewById(R.id.regtext_email);
        regPasswordInput = (EditText) this.findViewById(R.id.regtext_password);
        usernameInput = (EditText) this.findViewById(R.id.text_username);
        passwordConfirmInput = (EditText) this.findViewById(R.id.text_password_confirm);
        emailInput = (EditText) this.findViewById(R.id.text_email);
        loginPasswordInput = (EditText) this.findViewById(R.id.text_password);
        findViewById(R.id.forget_button).setOnClickListener(this);

        loadingDialog = new LoadingDialog();
        // The service is keyed by the package name. The same instance is used for both OAuth and
        // profile fetches.
        shareService = UMServiceFactory.getUMSocialService(getPackageName(), RequestType.SOCIAL);

        // The config limits the social platforms to SHARE_MEDIA.SINA and registers a follow uid
        // for that platform. Its follow listener is empty, so the follow outcome is ignored.
        SocializeConfig config = new SocializeConfig();
        config.setPlatforms(SHARE_MEDIA.SINA);
        config.addFollow(SHARE_MEDIA.SINA,"YOUR_SINA_FOLLOW_UID");
        config.setOauthDialogFollowListener(new SocializeListeners.MulStatusListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(MultiStatus multiStatus, int stCode, SocializeEntity entity) {
            }

        });
        shareService.setConfig(config);

        // The keyboard starts hidden, and the window resizes when it opens so the input fields are
        // not covered.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    /**
     * Dialog actions are received but not acted on.
     */
    @Override
    public void OnActionTaken(Bundle result, String action) {

    }

    /**
     * Dispatches on the id of the clicked view. Only one branch runs per click, and an id not
     * listed here does nothing.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both social sign-in buttons check connectivity first. Without a network they only toast,
        // and no OAuth dialog opens.
        if (id == R.id.btn_login_sina) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                this.startOauth(SHARE_MEDIA.SINA);
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.forget_button) {
            startActivity(new Intent(RegisterActivity.this, ForgotPasswordActivity.class));
        } else if (id == R.id.btn_login_qq) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                this.startOauth(SHARE_MEDIA.QZONE);
            } else {
                Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.login_submit_button) {
            String email = emailInput.getText().toString();
            final String password = loginPasswordInput.getText().toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(context, R.string.emailerror, Toast.LENGTH_LONG).show();
            } else if (password.length() < 6) {
                Toast.makeText(context, R.string.no_password, Toast.LENGTH_LONG).show();
            } else {
                // prepareLogin runs and the email is stored before the server answers, so they are
                // set even if the login then fails.
                application.prepareLogin();
                application.preferences.setEmail(email);
                // The device id is encrypted once. If the result is empty, no request is sent and
                // only net_error is shown.
                final String deviceId = CryptoUtil.encrypt(DeviceUtil.getDeviceId(context));
                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
                } else {
                    // Success here leads straight into the loader chain through loadRecordInfo.
                    // Any other outcome sends what = 0 to dismiss the dialog.
                    StringRequest lgRequest = new StringRequest(Request.Method.POST, "https://api.example/dym/user/login", new com.android.volley.Response.Listener() {
                        @Override
                        public void onResponse(Object o) {
                            String response = (String) o;
                            if (!TextUtils.isEmpty(response)) {
                                final ResultContent result = JsonUtil.getInstance().fromJson(response, ResultContent.class);
                                if (result != null) {
                                    // Only a result code of "1000" stores credentials. Any other
                                    // code shows the server's message instead.
                                    if ("1000".equals(result.code)) {
                                        String previousUid = application.preferences.getUid();
                                        // When a different account was stored, its uid and
                                        // password are kept as the previous pair. For example, a
                                        // stored "u1" with a returned "u2" saves "u1" as the
                                        // previous uid. The same uid, or no stored uid, leaves the
                                        // previous values untouched.
                                        if (!TextUtils.isEmpty(previousUid)
                                                && !previousUid.equals(result.uid)) {
                                            application.preferences.setPreviousUid(previousUid);
                                            application.preferences.setPreviousPassword(application.preferences.getPassword());
                                        }

                                        application.preferences.setAccessToken(result.accesstoken);
                                        application.preferences.setUid(result.uid);

                                        // application.user is replaced only when it is missing or
                                        // belongs to another uid. A returning user keeps the local
                                        // profile fields and only has the token and uid refreshed.
                                        if (application.user == null || !application.user.suid.equals(result.uid)) {
                                            application.user = new User();
                                            application.user.suid = result.uid;
                                            application.user.isPregnant = application.preparePregnancyMode;
                                            application.saveUser();
                                            // AppInitializer.init runs only after a new user
                                            // object is saved, so it sees the new uid.
                                            AppInitializer.init();
                                        }

                                        // The loading dialog stays up. The loader chain dismisses
                                        // it when it finishes or fails.
                                        loadRecordInfo();
                                    } else {
                                        handler.sendEmptyMessage(0);
                                        Toast.makeText(RegisterActivity.this.context, result.message, Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    handler.sendEmptyMessage(0);
                                    Toast.makeText(context, R.string.serverfail, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                handler.sendEmptyMessage(0);
                                Toast.makeText(context, R.string.serverfail, Toast.LENGTH_SHORT).show();
                            }
                        }
                    },
                            new com.android.volley.Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error) {
                                    error.toString();
                                    handler.sendEmptyMessage(0);
                                    ToastUtil.show(context, getString(R.string.net_error));
                                }
                            }) {
                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            // Login headers are built with false. The cycle-info upload during
                            // registration passes true.
                            return NetworkUtil.getHeaders(context, false);
                        }

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<>();
                            params.put("deviceid", deviceId);
                            params.put("email", emailInput.getText().toString().trim());
                            params.put("password",
                                    CryptoUtil.encrypt(CryptoUtil.encrypt(loginPasswordInput.getText().toString().trim())));
                            params.put("refer", "index");
                            return params;
                        }
                    };
                    // The request is queued before the dialog is shown. Any response still reaches
                    // the handler on the main thread, after the show call.
                    application.addRequest(lgRequest);
                    loadingDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);
                }

            }
        } else if (id == R.id.register_submit_button) {
            // Registration checks the email pattern first, then that the username is not empty.
            // The password checks below apply only when no third-party account is bound.
            final String eEmail = regEmailInput.getText().toString();
            final String username = usernameInput.getText().toString();
            if (!Patterns.EMAIL_ADDRESS.matcher(eEmail).matches()) {
                Toast.makeText(context, R.string.emailerror, Toast.LENGTH_LONG).show();
            } else if (TextUtils.isEmpty(username)) {
                Toast.makeText(context, R.string.no_username, Toast.LENGTH_LONG).show();
            } else {
                String localPassword = "";
                final Bundle arguments = new Bundle();
                // When a platform account with a non-empty userId is bound, the password is that
                // id encrypted once and the password fields are not read at all.
                boolean flag = thirdPlatformInfo != null && !TextUtils.isEmpty(thirdPlatformInfo.userId); //判断是否绑定第三方
                if (flag) {
                    localPassword = CryptoUtil.encrypt(thirdPlatformInfo.userId); //用第三方的id作密码
                    arguments.putString("password", localPassword);
                } else {
                    String eRpassword = regPasswordInput.getText().toString();
                    String eRPconfirm = passwordConfirmInput.getText().toString();
                    // A short password is rejected before the confirmation is compared. For
                    // example, "abc" typed twice gives no_password, while "abcdef" and "abcdeg"
                    // give password_not_match.
                    if (eRpassword.length() < 6) {
                        Toast.makeText(this.context, R.string.no_password, Toast.LENGTH_LONG).show();
                        return;
                    }
                    if (!eRpassword.equals(eRPconfirm)) {
                        Toast.makeText(context, R.string.password_not_match, Toast.LENGTH_LONG).show();
                        return;
                    }
                    localPassword = CryptoUtil.encrypt(CryptoUtil.encrypt(eRpassword));
                    arguments.putString("password", localPassword);
                }
                // Copied into a final local so the nested request's getParams can read it.
                final String password = localPassword;
                final String deviceId = CryptoUtil.encrypt(DeviceUtil.getDeviceId(context));
                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
                } else {
                    // Unlike login, registration also checks connectivity before sending anything.
                    if (!NetworkUtil.isNetworkAvailable(context)) {
                        ToastUtil.show(context, getString(R.string.net_error));
                    } else {
                        loadingDialog.show(getSupportFragmentManager(), LoadingDialog.TAG);
                        // Registration is two requests in sequence. The local cycle info is posted
                        // first, and the register request is sent only when that upload returns
                        // code "1000". Any other outcome dismisses the dialog with serverfail or
                        // net_error.
                        final StringRequest infoRequest = new StringRequest(Request.Method.POST, "http://api.example/dym/record/yminfo",
                                new com.android.volley.Response.Listener() {
                                    @Override
                                    public void onResponse(Object o) {
                                        String response = (String) o;
                                        if (!TextUtils.isEmpty(response)) {
                                            final ResultContent result = JsonUtil.getInstance().fromJson(response, ResultContent.class);
                                            if (result != null && "1000".equals(result.code)) {
                                                if (application.user != null) {
                                                    // The upload accepted the local data, so
                                                    // hasLocalChange is cleared to 0 and saved before
                                                    // the account is created.
                                                    application.user.hasLocalChange = 0;
                                                    application.saveUser();
                                                }
                                                StringRequest registerRequest = new StringRequest(Request.Method.POST, "https://api.example/dym/user/register",
                                                        new com.android.volley.Response.Listener() {
                                                            @Override
                                                            public void onResponse(Object o) {
                                                                String response = (String) o;
                                                                if (!TextUtils.isEmpty(response)) {
                                                                    final ResultContent result = JsonUtil.getInstance().fromJson(response, ResultContent.class);
                                                                    if (result != null) {
                                                                        if ("1000".equals(result.code)) {
                                                                            application.preferences.setAccessToken(result.accesstoken);
                                                                            application.preferences.setUid(result.uid);
                                                                            // A "1000" response with a uid always replaces
                                                                            // application.user with a fresh object holding the
                                                                            // typed email and nickname and the encrypted
                                                                            // password. The loader chain then starts. With an
                                                                            // empty uid, the server message is shown in a
                                                                            // NoticeDialog instead.
                                                                            if (!TextUtils.isEmpty(result.uid)) {
                                                                                User u = new User();
                                                                                u.suid = result.uid;
                                                                                u.email = eEmail;
                                                                                u.nickname = username;
                                                                                u.password = password;
                                                                                u.isPregnant = application.preparePregnancyMode;
                                                                                application.user = u;
                                                                                application.saveUser();
                                                                                AppInitializer.init();
                                                                                loadRecordInfo();
                                                                            } else {
                                                                                // wishMode is set to false on this NoticeDialog
                                                                                // before it is shown.
                                                                                NoticeDialog dialog = new NoticeDialog();
                                                                                dialog.wishMode = false;
                                                                                dialog.notice = result.message;
                                                                                dialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
                                                                            }
                                                                        } else {
                                                                            handler.sendEmptyMessage(0);
                                                                            Toast.makeText(context, result.message, Toast.LENGTH_SHORT).show();
                                                                        }
                                                                    } else {
                                                                        handler.sendEmptyMessage(0);
                                                                        Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                                                                    }
                                                                } else {
                                                                    handler.sendEmptyMessage(0);
                                                                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
                                                                }
                                                            }
                                                        },
                                                        new com.android.volley.Response.ErrorListener() {
                                                            @Override
                                                            public void onErrorResponse(VolleyError error) {
                                                                error.toString();
                                                                handler.sendEmptyMessage(0);
                                                                ToastUtil.show(context, getString(R.string.net_error));
                                                            }
                                                        }) {
                                                    @Override
                                                    protected Map<String, String> getParams() throws AuthFailureError {
                                                        Map<String, String> params = new HashMap<>();
                                                        params.put("password", password);
                                                        params.put("deviceid", deviceId);
                                                        params.put("refer", "trial");
                                                        if (thirdPlatformInfo != null) {
                                                            params.put("third", thirdPlatformInfo.platform);
                                                            params.put("avatar", thirdPlatformInfo.userIcon);
                                                            params.put("thirdid", thirdPlatformInfo.userId);
                                                        }
                                                        params.put("email", eEmail);
                                                        params.put("nickname", username);
                                                        return params;
                                                    }

                                                    @Override
                                                    public Map<String, String> getHeaders() throws AuthFailureError {
                                                        return NetworkUtil.getHeaders(context, false);
                                                    }
                                                };
                                                application.addRequest(registerRequest);
                                            } else {
                                                handler.sendEmptyMessage(0);
                                                ToastUtil.show(context, getString(R.string.serverfail));
                                            }
                                        } else {
                                            handler.sendEmptyMessage(0);
                                            ToastUtil.show(context, getString(R.string.serverfail));
                                        }
                                    }
                                },
                                new com.android.volley.Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        handler.sendEmptyMessage(0);
                                        ToastUtil.show(context, getString(R.string.net_error));
                                    }
                                }) {

                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<>();
                                if (application.user == null) {// 新用户还没有经期信息
                                    return params;
                                }
                                params.put("lastYimaDay", application.user.lastYMDateStr);
                                params.put("yimaCycle", String.valueOf(application.user.ymCycle));
                                params.put("yimaDays", String.valueOf(application.user.mensesDays));
                                params.put("birthday", application.user.birthday);
                                params.put("longPeriodDays",
                                        String.valueOf(application.user.ymPeriod.longPeriodDays));
                                params.put("egg_prepare_days", String.valueOf(application.user.egg_prepare_days));
                                params.put("shortPeriodDays",
                                        String.valueOf(application.user.ymPeriod.shortPeriodDays));

                                // yimaType and yimaTest are sent together, and only when ymType is
                                // not empty.
                                if (!TextUtils.isEmpty(application.user.ymType)) {
                                    params.put("yimaType", application.user.ymType);
                                    params.put("yimaTest", application.user.ymTest);
                                }
                                // A null or empty pregnantedDate is sent as an empty string, so
                                // the key is always present.
                                params.put("pregnantedDate", TextUtils.isEmpty(application.user.pregnantedDate) ? "" : application.user.pregnantedDate);
                                params.put("averageMensDay",
                                        String.valueOf(application.user.averageMensDay));
                                params.put("averageYmCycle",
                                        String.valueOf(application.user.averageYmCycle));
                                return params;
                            }

                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                // This upload's headers are built with true, unlike the login and
                                // register requests.
                                return NetworkUtil.getHeaders(context, true);
                            }
                        };
                        application.addRequest(infoRequest);
                    }
                }
            }
        } else if (id == R.id.switch_to_dailylife) {
            // The two switch buttons toggle between the daily-life and email registration layouts.
            // Each branch keeps exactly one layout and one switch button visible.
            findViewById(R.id.register_use_dailylife).setVisibility(View.VISIBLE);
            findViewById(R.id.register_use_email).setVisibility(View.GONE);
            findViewById(R.id.switch_to_dailylife).setVisibility(View.GONE);
            findViewById(R.id.switch_to_email).setVisibility(View.VISIBLE);
        } else if (id == R.id.switch_to_email) {
            findViewById(R.id.register_use_dailylife).setVisibility(View.GONE);
            findViewById(R.id.register_use_email).setVisibility(View.VISIBLE);
            findViewById(R.id.switch_to_dailylife).setVisibility(View.VISIBLE);
            findViewById(R.id.switch_to_email).setVisibility(View.GONE);
        } else if (id == R.id.header_btn_left) {
            this.finish();
        }
    }

    /**
     * Loaders are built only from an args bundle, and a null bundle gives a null loader. Id 1005
     * is a GET with no body. Ids 1014 and 1036 are POSTs whose last flag is false. Every other id,
     * including 1010 and 1017, is a POST whose last flag is true. For 1036 no ARGS_PARAMS is put,
     * so params is null.
     */
    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        Uri uri;
        Loader<RESTLoader.RESTResponse> loader = null;
        if (args != null) {
            uri = args.getParcelable("ARGS_URI");
            if (1005 == id) {
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, null);
            } else if (1014 == id || 1036 == id) {
                Bundle params = args.getParcelable("ARGS_PARAMS");
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params, false);
            } else {
                Bundle params = args.getParcelable("ARGS_PARAMS");
                loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, params, true);
            }
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse resultParam) {
        // Connectivity is checked again on delivery. Without a network the result is discarded and
        // the dialog is dismissed.
        if (!NetworkUtil.isNetworkAvailable(context)) {
            Toast.makeText(context, R.string.net_error, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(0);
            return;
        }

        // Only an HTTP 200 with non-empty data reaches the switch. Anything else shows serverfail
        // and dismisses the dialog, and the loader is not destroyed on that path.
        if (loader != null && resultParam != null && resultParam.getCode() == 200 && !TextUtils.isEmpty(resultParam.getData())) {
            ResultContent result = null;
            final String data = resultParam.getData();
            switch (loader.getId()) {
                case 1005:

                    // The fetched record info is synced into application first. The next query
                    // then reads application.user.suid, so a user must exist by this point.
                    UserSyncUtil.syncUserData(data, application, "", "", context, false);

                    // query record detail
                    Bundle params = new Bundle();
                    params.putString("uid", application.user.suid);
                    Bundle args = new Bundle();
                    args.putParcelable("ARGS_PARAMS", params);
                    args.putParcelable("ARGS_URI",
                            Uri.parse("http://api.example/dym/record/queryymdtl"));
                    // Starts step two of the chain, the record detail query for this uid.
                    loaderManager.restartLoader(1014, args, this);
                    break;
                case 1017:
                    // Handled like an email login response. On "1000" the token and uid are
                    // stored, a new user is created only when the uid differs, and the loader
                    // chain starts again.
                    result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                    if (result != null) {
                        if ("1000".equals(result.code)) {
                            application.preferences.setAccessToken(result.accesstoken);
                            application.preferences.setUid(result.uid);
                            if (application.user == null || !application.user.suid.equals(result.uid)) {
                                application.user = new User();
                                application.user.suid = result.uid;
                                application.saveUser();
                                AppInitializer.init();
                            }
                            loadRecordInfo();
                        } else {
                            handler.sendEmptyMessage(0);
                            Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                        Toast.makeText(this, R.string.serverfail, Toast.LENGTH_SHORT).show();
                    }
                    break;
                case 1014:
                    RecordRoot rr = JsonUtil.getInstance().fromJson(data, RecordRoot.class);
                    if (rr != null) {
                        // Records are written to the database only when the list is non-empty.
                        // Either way the chain moves on to the things load, even if parsing
                        // failed.
                        if (rr.record != null && rr.record.size() > 0) {
                            RecordUtil.setRecordToDB(application, rr);
                        }
                    }
                    Bundle thingsParams = new Bundle();
                    thingsParams.putParcelable("ARGS_URI",
                            Uri.parse("http://api.example/dym/things/load"));
                    loaderManager.restartLoader(1036, thingsParams, this);
                    break;
                case 1036:

                    // Final step of the chain. Things, repeating things, the logbook and custom
                    // tasks are saved when the body parses, and application.onDataLoaded always
                    // runs after that.
                    ThingsRoot tr = JsonUtil.getInstance().fromJson(data, ThingsRoot.class);
                    if (tr != null) {
                        ThingsDetailSaver.saveThings(application, tr.things);
                        ThingsDetailSaver.saveRepeatThings(context, application, tr.things_repeat);
                        ThingsDetailSaver.saveLogbook(application, tr.things_logbook);
                        CustomTaskManager.getInstance().saveCustomTasks(tr.custom_tasks, context);
                    }
                    application.onDataLoaded();

                    Intent intent = new Intent();

                    // Routing order: an empty nickname goes to SetNickNameActivity (1002).
                    // Otherwise an unfinished disease test that is not skipped goes to
                    // PregnantDiseaseTestActivity (1004). Otherwise a user with both birthday and
                    // cycle set returns RESULT_OK and finishes, and any other user goes to
                    // SelectYMUserInfoActivity (10003).
                    if (TextUtils.isEmpty(application.user.nickname)) {
                        intent.setClass(this, SetNickNameActivity.class);
                        startActivityForResult(intent, 1002);
                    } else {
                        if (!DeviceUtil.isDiseaseTestDone() && !application.skipDiseaseTest) {
                            // 验证信息
                            startActivityForResult(
                                    new Intent(RegisterActivity.this, PregnantDiseaseTestActivity.class),
                                    1004);
                        } else {// 这里没有身份信息也需要收集身份信息
                            // "0000-00-00" is the birthday value treated as unset. A user needs a
                            // real birthday and a non-zero ymCycle to skip the info screen.
                            if (!TextUtils.equals(application.user.birthday, "0000-00-00")
                                    && application.user.ymCycle != 0) {
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                Intent selectIntent = new Intent();
                                selectIntent.setClass(context, SelectYMUserInfoActivity.class);
                                startActivityForResult(selectIntent, 10003);
                            }
                        }
                    }
                    // The chain ends here, so the loading dialog is dismissed whichever screen was
                    // chosen.
                    handler.sendEmptyMessage(0);
                    break;
                case 1010:
                    // Response to the third-party account lookup that fetchPlatformInfo starts. A
                    // "3100" code only creates a local user when none exists and a uid came back;
                    // no token is stored and no data is loaded.
                    result = JsonUtil.getInstance().fromJson(data, ResultContent.class);
                    if (result != null) {
                        if ("3100".equals(result.code)) {
                            if (application.user == null && !TextUtils.isEmpty(result.uid)) {
                                application.user = new User();
                                application.user.suid = result.uid;
                                application.saveUser();
                            }
                        } else if ("1000".equals(result.code)) {
                            // On "1000" the token is stored. With a non-empty uid, the user is
                            // read from the local database by uid and created only if missing, so
                            // an existing local profile is reused before loading starts.
                            application.preferences.setAccessToken(result.accesstoken);
                            String uid = result.uid;
                            if (!TextUtils.isEmpty(uid)) {
                                application.preferences.setUid(uid);
                                try {
                                    application.user = application.dbHelper.getUserDao().queryForId(uid);
                                    if (application.user == null) {// first, create a useritem,
                                        application.user = new User();
                                        application.user.suid = uid;
                                        application.user.isPregnant = application.preparePregnancyMode;
                                        application.saveUser();
                                    }
                                    loadRecordInfo();
                                } catch (SQLException e) {
                                    handler.sendEmptyMessage(0);
                                    e.getLocalizedMessage();
                                }
                            }
                        } else {
                            handler.sendEmptyMessage(0);
                            Toast.makeText(this, result.message, Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        handler.sendEmptyMessage(0);
                        // Returns early, so destroyLoader below is not reached for this loader.
                        return;
                    }
                    break;
                default:
                    break;
            }
            // Each handled loader is destroyed after its result is used, so restartLoader with the
            // same id later starts a fresh request.
            loaderManager.destroyLoader(loader.getId());
        } else {
            Toast.makeText(context, R.string.serverfail, Toast.LENGTH_SHORT).show();
            handler.sendEmptyMessage(0);
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }


    /**
     * restartLoader is used because the chain can run more than once per screen (after login,
     * registration, or result 1003). It discards any previous 1005 loader and its cached result.
     */
    final void loadRecordInfo() {
        Bundle params = new Bundle();
        params.putParcelable("ARGS_URI",
                Uri.parse("http://api.example/dym/record/getinfo"));
        loaderManager.restartLoader(1005, params, this);
    }


    /**
     * Only a completed authorization whose bundle has a non-empty "uid" moves on to fetching the
     * profile. Errors and cancels do nothing, and an empty uid shows a failure toast.
     */
    private void startOauth(final SHARE_MEDIA platform) {
        shareService.doOauthVerify(context, platform, new SocializeListeners.UMAuthListener() {

            @Override
            public void onError(SocializeException arg0, SHARE_MEDIA arg1) {
            }

            @Override
            public void onComplete(Bundle value, SHARE_MEDIA platform) {
                if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                    fetchPlatformInfo(context, platform);
                } else {
                    Toast.makeText(getApplicationContext(), "授权失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCancel(SHARE_MEDIA arg0) {
            }

            @Override
            public void onStart(SHARE_MEDIA arg0) {
            }
        });
    }

    /**
     * The profile is turned into thirdPlatformInfo, and the uid is made a string with + ""
     * whatever its type. A uid that is empty or "0" shows an unauthorized toast and changes no UI.
     * A valid one starts the 1010 lookup and switches the form to the linked state.
     */
    protected final void fetchPlatformInfo(final Context context, final SHARE_MEDIA platform) {
        shareService.getPlatformInfo(context, platform, new SocializeListeners.UMDataListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(int status, Map<String, Object> info) {
                info.toString();
                if (info.get("uid") != null) {
                    thirdPlatformInfo = new UserPlatformInfo();
                    thirdPlatformInfo.userId = info.get("uid") + "";
                    // The platform's toString value is sent as the "third" parameter and also
                    // picks which nickname label is shown below.
                    thirdPlatformInfo.platform = platform.toString();
                    thirdPlatformInfo.userIcon = (String) info.get("profile_image_url");
                    thirdPlatformInfo.nickName = (String) info.get("screen_name");
                    if (thirdPlatformInfo != null && !TextUtils.isEmpty(thirdPlatformInfo.userId) && !"0".equals(thirdPlatformInfo.userId)) {
                        Bundle params = new Bundle();
                        params.putString("thirdid", thirdPlatformInfo.userId);
                        params.putString("third", thirdPlatformInfo.platform);
                        params.putString("avatar", thirdPlatformInfo.userIcon);
                        Bundle args = new Bundle();
                        args.putParcelable("ARGS_URI", Uri.parse("https://api.example/dym/user/third"));
                        args.putParcelable("ARGS_PARAMS", params);

                        // Started with RegisterActivity.this because this callback is an anonymous
                        // listener and the loader must report to the activity.
                        loaderManager.restartLoader(1010, args, RegisterActivity.this);

                        ((LinearLayout) findViewById(R.id.third_all_btn))
                                .setVisibility(View.GONE);
                        ((LinearLayout) findViewById(R.id.third_success))
                                .setVisibility(View.VISIBLE);
                        noteTextView.setText(R.string.showinputthisnewstoregister);
                        noteTextView.setVisibility(View.VISIBLE);
                        // The password rows are hidden because registration with a bound account
                        // uses the encrypted platform id as its password.
                        findViewById(R.id.passwordone).setVisibility(View.GONE);
                        findViewById(R.id.passwordtwo).setVisibility(View.GONE);
                        ((TextView) findViewById(R.id.finishTextView)).setText(R.string.finish);
                        // Only "qzone" and "sina" have a label. Any other platform value leaves
                        // both labels hidden.
                        if (thirdPlatformInfo.platform.equals("qzone")) {
                            TextView qqTextView = (TextView) findViewById(R.id.third_success_qq);
                            qqTextView.setVisibility(View.VISIBLE);
                            qqTextView.setText(thirdPlatformInfo.nickName);
                        } else if (thirdPlatformInfo.platform.equals("sina")) {
                            TextView sinaTextView = (TextView) findViewById(R.id.third_success_sina);
                            sinaTextView.setVisibility(View.VISIBLE);
                            sinaTextView.setText(thirdPlatformInfo.nickName);
                        }
                    } else {
                        Toast.makeText(context, "你的帐号未授权", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // These calls open and close the Umeng analytics session for this screen, so they stay
        // paired with onPause.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // After the nickname is set, the same birthday and cycle test as the loader chain
            // decides between finishing and the info screen. Both paths add a getmethod extra set
            // to true.
            case 1002:
                if (resultCode == RESULT_OK) {

                    if (!TextUtils.equals(application.user.birthday, "0000-00-00")
                            && application.user.ymCycle != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("getmethod", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("getmethod", true);
                        intent.setClass(context, SelectYMUserInfoActivity.class);
                        startActivityForResult(intent, 10003);
                    }

                }
                break;
            case 1003:
                // Re-sent through the handler as what = 1003, which reruns loadRecordInfo from the
                // start of the chain.
                if (resultCode == RESULT_OK) {
                    Message msg = new Message();
                    msg.what = 1003;
                    handler.sendMessage(msg);
                }
                break;
            // After the disease test, the routing is the same as after the nickname screen.
            case 1004:
                if (resultCode == RESULT_OK) {
                    if (!TextUtils.equals(application.user.birthday, "0000-00-00")
                            && application.user.ymCycle != 0) {
                        Intent intent = new Intent();
                        intent.putExtra("getmethod", true);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        Intent intent = new Intent();
                        intent.putExtra("getmethod", true);
                        intent.setClass(context, SelectYMUserInfoActivity.class);
                        startActivityForResult(intent, 10003);
                    }
                }
                break;
            case 10003:
                // The info screen's result Intent is passed through unchanged as this activity's
                // result.
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
        }
    }
}
