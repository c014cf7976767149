/*
 * Lets the user write a short text about the item passed in the launching intent, keeps a live
 * count against a 140-character limit, then posts the text as a comment and can share the same
 * text to Sina, QZone and Tencent through UMeng and to WeChat through its SDK. Pressing OK checks
 * that the text is not blank, disables the button and restarts loader 1002, which onCreateLoader
 * turns into a POST RESTLoader. onLoadFinished re-enables the button and, when the server code is
 * "1000", returns RESULT_OK and closes. The share boxes depend on OAuth state: authListener posts
 * to handler, which resets the Sina, QZone and Tencent boxes from the stored authorisation.
 */
package com.telvenor.ylyh.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.RESTLoader.RESTResponse;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.bean.UMShareMsg;
import com.umeng.socialize.controller.RequestType;
import com.umeng.socialize.controller.UMInfoAgent;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

/**
 * 发表心得，并可同时分享到社交平台
 */
@SuppressLint("HandlerLeak")
public class WriteFeelActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTResponse>, View.OnClickListener {
    EditText feelContent;
    protected InputMethodManager inputManager;
    Things things;
    UMSocialService socialService;
    TextView fontNumberView;
    /**
     * Holds the sequence passed to beforeTextChanged; afterTextChanged compares its length against
     * maxLength to decide whether the counter shows an overflow.
     */
    CharSequence lastText;
    int selectionStart;
    int selectionEnd;
    final int maxLength = 140;
    CheckBox sinaCheck, qzoneCheck, wechatCheck, tencentCheck;
    /**
     * Starts at the limit but is recomputed in onCreate once the text is pre-filled. After that it
     * holds either the characters left or, when the text is too long, the overflow amount.
     */
    int remainingChars = 140;
    /**
     * Read from the "isFinish" extra; it chooses which title string the screen shows.
     */
    boolean finishMode = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_writefeel);
        socialService = UMServiceFactory.getUMSocialService(getPackageName(), RequestType.SOCIAL);
        // The "things" extra must be present, because onCreate reads its title at once and onClick
        // later reads its type_id and type for the post.
        things = (Things) getIntent().getSerializableExtra("things");
        finishMode = getIntent().getBooleanExtra("isFinish", false);
        inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        ((TextView) findViewById(R.id.methodname)).setText(things.title);
        sinaCheck = (CheckBox) findViewById(R.id.sina_share);
        qzoneCheck = (CheckBox) findViewById(R.id.qzone_share);
        wechatCheck = (CheckBox) findViewById(R.id.sharewechatfriend);
        tencentCheck = (CheckBox) findViewById(R.id.tengxun_share);
        fontNumberView = (TextView) findViewById(R.id.txt_fontnumber);
        fontNumberView.setText(remainingChars + "");
        feelContent = (EditText) findViewById(R.id.feelcontent);
        // Pre-fills the box with a formatted string that includes the item title and puts the
        // cursor at its end so the user types after it.
        String temp = getString(R.string.dependappfinish, things.title);
        feelContent.setText(temp);
        feelContent.setSelection(temp.length());

        // The counter must be recomputed here because the pre-filled text already uses part of the
        // 140 characters.
        remainingChars = maxLength - feelContent.getText().length();
        fontNumberView.setText(remainingChars + "");

        feelContent.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter is only updated while the text fits. Negative values are left to
                // afterTextChanged, which shows the overflow with a minus sign.
                remainingChars = maxLength - feelContent.getText().length();
                if (remainingChars >= 0) {
                    fontNumberView.setText(remainingChars + "");
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                fontNumberView.setText(remainingChars + "");
                lastText = s;
            }

            public void afterTextChanged(Editable s) {
                selectionStart = feelContent.getSelectionStart();
                selectionEnd = feelContent.getSelectionEnd();

                // 超出字数时显示超出的数量并标红
                if (lastText.length() > maxLength) {
                    // Here remainingChars holds the overflow instead of the characters left. For
                    // example, 150 characters gives 10, shown as "-10" in red.
                    remainingChars = feelContent.getText().length() - maxLength;
                    fontNumberView.setText("-" + remainingChars);
                    fontNumberView.setTextColor(Color.RED);

                } else {
                    fontNumberView.setTextColor(getResources().getColor(R.color.graytitle));
                }

            }
        });
        TextView title = (TextView) findViewById(R.id.text_title);
        TextView okText = (TextView) findViewById(R.id.btn_ok_text);
        okText.setText(R.string.publishfell);
        if (finishMode) {
            title.setText(R.string.finishway);
        } else {
            title.setText(R.string.recordfeel);
        }
        // Registers the app with the WeChat API before onClick can call getWXAppSupportAPI and
        // sendReq.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        wxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_cancel) {
            finish();
        } else if (id == R.id.btn_ok) {
            // Blank or whitespace-only text only shows a toast. Nothing is posted or shared.
            if (TextUtils.isEmpty(feelContent.getText().toString().trim())) {
                Toast.makeText(getApplicationContext(), R.string.contentnoempty, Toast.LENGTH_SHORT).show();
            } else {
                // Disabled so repeated taps cannot start more posts. onLoadFinished enables it
                // again when any result arrives.
                findViewById(R.id.btn_ok).setEnabled(false);
                Bundle params = new Bundle();
                params.putString("treatment_id", things.type_id);
                params.putString("star", "0");
                // Maps the item type to ctype: "treatment" gives "1" and "pianfang" gives "2". Any
                // other value, including null, gives "3".
                if ("treatment".equals(things.type)) {
                    params.putString("ctype", "1");
                } else if ("pianfang".equals(things.type)) {
                    params.putString("ctype", "2");
                } else {
                    params.putString("ctype", "3");
                }
                params.putString("content", feelContent.getText().toString().trim());
                params.putInt("pid", 0);
                params.putInt("category", 1);
                Bundle args = new Bundle();
                args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/comment/post"));
                args.putParcelable("ARGS_PARAMS", params);
                // restartLoader replaces any earlier loader with id 1002, so each tap sends this
                // bundle and not one cached from before.
                loaderManager.restartLoader(1002, args, this);
                final String content = feelContent.getText().toString().trim();
                // The post has already been queued at this point, so sharing runs alongside it and
                // does not wait for the server result.
                if (sinaCheck.isChecked()) {
                    shareToMedia(content, SHARE_MEDIA.SINA);
                }
                if (wechatCheck.isChecked()) {
                    WXTextObject textObj = new WXTextObject();
                    textObj.text = content;
                    WXMediaMessage msg = new WXMediaMessage();
                    msg.mediaObject = textObj;
                    msg.description = content;
                    SendMessageToWX.Req req = new SendMessageToWX.Req();
                    int wxSdkVersion = wxApi.getWXAppSupportAPI();
                    // 低于此版本的微信不支持该分享
                    if (wxSdkVersion <= 553779201) {
                        Toast.makeText(this, "你的微信版本太低!不支持此功能", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    req.scene = 1;
                    req.transaction = String.valueOf(System.currentTimeMillis());
                    req.message = msg;
                    wxApi.sendReq(req);
                }
                if (qzoneCheck.isChecked()) {
                    shareToMedia(content, SHARE_MEDIA.QZONE);
                }
                if (tencentCheck.isChecked()) {
                    shareToMedia(content, SHARE_MEDIA.TENCENT);
                }
            }
        } else if (id == R.id.sina_share) {
            // When the platform is already authorised, the toggle followed by the opposite
            // setChecked leaves the box as it was when this method began. Otherwise the toggled
            // state stays and OAuth starts; authListener then resets the box from the stored
            // authorisation.
            sinaCheck.toggle();
            if (UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.SINA)) {
                if (sinaCheck.isChecked()) {
                    sinaCheck.setChecked(false);
                } else {
                    sinaCheck.setChecked(true);
                }
            } else {
                socialService.doOauthVerify(WriteFeelActivity.this, SHARE_MEDIA.SINA, authListener);
            }

        } else if (id == R.id.sharewechatfriend) {
            // Unlike the other three boxes, WeChat needs no OAuth here, and handler never resets
            // this box.
            wechatCheck.toggle();
            if (wechatCheck.isChecked()) {
                wechatCheck.setChecked(false);
            } else {
                wechatCheck.setChecked(true);
            }
        } else if (id == R.id.qzone_share) {
            qzoneCheck.toggle();
            if (UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.QZONE)) {
                if (qzoneCheck.isChecked()) {
                    qzoneCheck.setChecked(false);
                } else {
                    qzoneCheck.setChecked(true);
                }
            } else {
                socialService.doOauthVerify(WriteFeelActivity.this, SHARE_MEDIA.QZONE, authListener);
            }
        } else if (id == R.id.tengxun_share) {
            tencentCheck.toggle();
            if (UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.TENCENT)) {
                if (tencentCheck.isChecked()) {
                    tencentCheck.setChecked(false);
                } else {
                    tencentCheck.setChecked(true);
                }
            } else {
                socialService.doOauthVerify(WriteFeelActivity.this, SHARE_MEDIA.TENCENT, authListener);
            }

        }
    }

    @Override
    public Loader<RESTResponse> onCreateLoader(int id, Bundle args) {
        switch (id) {
            case 1002:
                // Returns null for any other id or when args is missing. Only the bundle built in
                // onClick supplies both the URI and the parameters.
                if (args != null) {
                    Uri uri = args.getParcelable("ARGS_URI");
                    Bundle bundle = args.getParcelable("ARGS_PARAMS");
                    return new RESTLoader(this, RESTLoader.HTTPVerb.POST, uri, bundle);
                }
                break;
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTResponse> loader, RESTResponse data) {
        // Enabled again before the response is checked, so the user can retry after a failure or a
        // null result.
        findViewById(R.id.btn_ok).setEnabled(true);
        if (data != null) {
            // Responses that are not HTTP 200 show no message and leave the loader alive. Only 200
            // responses reach destroyLoader below.
            if (data.getCode() == 200) {
                String json = data.getData();
                switch (loader.getId()) {
                    case 1002:
                        if (!TextUtils.isEmpty(json)) {
                            ResultContent content = JsonUtil.getInstance().fromJson(json, ResultContent.class);
                            if (content != null) {
                                // The server signals success with code "1000". Any other code
                                // shows the server's message and keeps the screen open so the text
                                // can be edited.
                                if ("1000".equals(content.code)) {
                                    Toast.makeText(WriteFeelActivity.this, content.message, Toast.LENGTH_SHORT).show();
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                } else {
                                    Toast.makeText(WriteFeelActivity.this, content.message, Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                Toast.makeText(WriteFeelActivity.this, "net error", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(WriteFeelActivity.this, R.string.publishfail, Toast.LENGTH_SHORT).show();
                        }
                        break;
                }
                loaderManager.destroyLoader(loader.getId());
            }
        }

    }

    @Override
    public void onLoaderReset(Loader<RESTResponse> loader) {
    }

    /**
     * Only onComplete acts. Start, error and cancel are ignored, so after a failed or cancelled
     * authorisation the boxes keep their toggled state.
     */
    SocializeListeners.UMAuthListener authListener = new SocializeListeners.UMAuthListener() {

        @Override
        public void onStart(SHARE_MEDIA media) {

        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA media) {

        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform) {
            // Success is judged by a non-empty "uid" in the returned bundle.
            if (value != null && !TextUtils.isEmpty(value.getString("uid"))) {
                Toast.makeText(WriteFeelActivity.this, "授权成功.", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(WriteFeelActivity.this, "授权失败", Toast.LENGTH_SHORT).show();
            }
            // Asks handler to refresh the share boxes from the stored authorisation, whether or
            // not this attempt succeeded.
            handler.sendEmptyMessage(0);


        }

        @Override
        public void onCancel(SHARE_MEDIA media) {

        }
    };

    /**
     * Used for the Sina, QZone and Tencent shares. Each call posts on its own and reports only
     * failures.
     */
    private void shareToMedia(String content, SHARE_MEDIA type) {
        UMShareMsg msg = new UMShareMsg();
        // Text longer than 130 characters keeps its first 131 characters plus "...". A
        // 140-character text therefore becomes 134 characters.
        if (content.length() > 130) {
            msg.text = content.substring(0, 131) + "...";
        } else {
            msg.text = content;
        }
        socialService.postShare(this, type, msg, new SocializeListeners.SnsPostListener() {

            @Override
            public void onStart() {

            }

            @Override
            public void onComplete(SHARE_MEDIA platform, int eCode, SocializeEntity entity) {
                // Only failures are reported. A code of -101 adds a "not authorised" note to the
                // toast.
                if (eCode != 200) {
                    String eMsg = "";
                    if (eCode == -101) {
                        eMsg = "没有授权";
                    }
                    Toast.makeText(getApplicationContext(), "分享失败[" + eCode + "] " + eMsg, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    // 授权结束后按授权状态刷新各分享选项
    private Handler handler = new Handler() {
        // Each box is set straight from UMInfoAgent.isOauthed, so a box is checked only when its
        // platform is authorised. The WeChat box is left alone.
        @Override
        public void handleMessage(Message msg) {
            sinaCheck.setChecked(UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.SINA));
            qzoneCheck.setChecked(UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.QZONE));
            tencentCheck.setChecked(UMInfoAgent.isOauthed(WriteFeelActivity.this, SHARE_MEDIA.TENCENT));
        }
    };

    /**
     * Assigned in onCreate before any click can reach the WeChat branch of onClick.
     */
    private IWXAPI wxApi;

    @Override
    protected void onResume() {
        // Forces the soft keyboard open each time the screen resumes so the user can type at once.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Hides the keyboard using the edit box's window token, balancing the forced show in
        // onResume. MobclickAgent onResume and onPause are likewise called as a pair.
        inputManager.hideSoftInputFromWindow(feelContent.getWindowToken(), 0);
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
