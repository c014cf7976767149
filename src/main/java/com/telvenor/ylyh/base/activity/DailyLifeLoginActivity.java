/*
 * Validates an email and password typed on a login screen, posts them with an encrypted device id
 * through Volley, and on success stores the returned uid and access token in application
 * preferences and finishes with RESULT_OK. onClick builds the request and shows a LoadingDialog.
 * Both the success and the error listener send an empty message to the handler, which dismisses
 * that dialog. A parsed ResultContent whose code is "1000" is the only path that writes
 * credentials and closes the screen; every other outcome shows a toast and leaves the screen open.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.LoadingDialog;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.CryptoUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.ToastUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

public class DailyLifeLoginActivity extends BaseActivity2 implements View.OnClickListener,
        BaseDialogFragment.OnActionListener {
    static final String logTag = LogUtil.getTag(DailyLifeLoginActivity.class);
    /**
     * Set to the activity itself in onCreate and used as the Context for toasts, device id lookup
     * and request headers.
     */
    Context            context;
    EditText           emailInput;
    EditText           passwordInput;
    /**
     * Created once in onCreate and reused for every submit; the handler below is what dismisses
     * it.
     */
    LoadingDialog      progressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dailylifelogin);
        context = this;

        progressDialog = new LoadingDialog();
        TextView titleTextView = (TextView) findViewById(R.id.header_title);
        titleTextView.setText(R.string.dailyliferegister);

        emailInput = (EditText) findViewById(R.id.text_email);
        passwordInput = (EditText) findViewById(R.id.text_password);
    }

    /**
     * Each message, whatever its what value, only dismisses the loading dialog, and does nothing
     * if the dialog is no longer showing.
     */
    Handler handler = new Handler() {

                        @Override
                        public void handleMessage(Message msg) {
                            if (progressDialog.isShowing()) {
                                progressDialog.dismiss();
                            }
                            super.handleMessage(msg);
                        }

                    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The left header button closes the screen with no result set.
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.login_submit_button) {
            final String email = emailInput.getText().toString();
            final String password = passwordInput.getText().toString();

            if (!android.util.Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
                Toast.makeText(context, R.string.emailerror, Toast.LENGTH_LONG).show();
            } else if (password.length() < 6) {
                Toast.makeText(context, R.string.no_password, Toast.LENGTH_LONG).show();
            } else {
                // The email is saved before the request is sent, so it stays saved even when the
                // login later fails.
                application.preferences.setEmail(email);
                final String deviceId = CryptoUtil.encrypt(DeviceUtil.getDeviceId(context));
                // An empty encrypted device id is shown as a network error and no request is sent.
                if (TextUtils.isEmpty(deviceId)) {
                    Toast.makeText(context, R.string.net_error, Toast.LENGTH_LONG).show();
                } else {
                    String url = "https://api.example/dym/user/login";
                    Response.Listener<String> listener = new Response.Listener<String>() {

                        /**
                         * Called when a response is received.
                         */

                        @Override
                        public void onResponse(String response) {
                            // The dialog is dismissed before parsing, so it closes on every
                            // outcome, including an empty or unparseable body.
                            handler.sendEmptyMessage(0);
                            if (!TextUtils.isEmpty(response)) {
                                ResultContent resultContent = JsonUtil.getInstance().fromJson(
                                        response, ResultContent.class);
                                if (resultContent != null) {
                                    if ("1000".equals(resultContent.code)) {
                                        // If a different uid was stored, it is removed and kept as
                                        // the previous uid; when the uid is the same or nothing
                                        // was stored, no uid entry is changed here.
                                        String lastUid = application.preferences.getUid();
                                        if (!TextUtils.isEmpty(lastUid)
                                                && !lastUid.equals(resultContent.uid)) {
                                            application.preferences.removeUid(lastUid);
                                            application.preferences
                                                    .setPreviousUid(lastUid);
                                        }
                                        application.preferences
                                                .setAccessToken(resultContent.accesstoken);
                                        application.preferences.setUid(resultContent.uid);
                                        // A User is built only when none is loaded; an existing
                                        // application.user is kept unchanged even if the uid
                                        // differs.
                                        if (null == application.user) {
                                            application.user = new User();
                                            application.user.suid = resultContent.uid;
                                            application.loadUserInfo();
                                        }
                                        // RESULT_OK lets the calling activity tell a completed
                                        // login from a plain back press.
                                        DailyLifeLoginActivity.this.setResult(RESULT_OK);
                                        DailyLifeLoginActivity.this.finish();
                                    } else {
                                        Toast.makeText(context, resultContent.message,
                                                Toast.LENGTH_SHORT).show();
                                    }
                                } else {
                                    Toast.makeText(context, R.string.serverfail,
                                            Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(context, R.string.serverfail,
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                    };
                    Response.ErrorListener error = new Response.ErrorListener() {

                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Transport failures get a generic network-error toast; only the
                            // success listener shows the server's own message.
                            handler.sendEmptyMessage(0);
                            ToastUtil.show(context, getString(R.string.net_error));
                        }
                    };
                    // getParams re-reads both input fields when the body is built, rather than
                    // using the validated email and password locals.
                    StringRequest request = new StringRequest(Request.Method.POST, url, listener,
                            error) {

                        @Override
                        protected Map<String, String> getParams() throws AuthFailureError {
                            Map<String, String> params = new HashMap<String, String>();
                            params.put("deviceid", deviceId);
                            params.put("email", emailInput.getText().toString().trim());
                            // The trimmed password goes through CryptoUtil.encrypt twice, with the
                            // output of the first call passed to the second.
                            params.put("password", CryptoUtil.encrypt(CryptoUtil
                                    .encrypt(passwordInput.getText().toString().trim())));
                            params.put("refer", "index");
                            return params;
                        }

                        @Override
                        public Map<String, String> getHeaders() throws AuthFailureError {
                            return NetworkUtil
                                    .getHeaders(DailyLifeLoginActivity.this.context, false);
                        }

                    };
                    // The request is queued before the dialog is shown.
                    application.addRequest(request);
                    progressDialog.show(getSupportFragmentManager(),
                            LoadingDialog.TAG);
                }
            }
        }
    }

    @Override
    public void OnActionTaken(Bundle result, String action) {
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics resume and pause are paired in onResume and onPause so each visible period is
        // recorded as a session.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
