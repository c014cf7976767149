/*
 * Shows one of four status panels and, when ready, lets the user open a web page through
 * WebViewActivity. On creation it checks connectivity and shows either the ready panel, which
 * makes the start entry clickable, or the no-connection panel, which checks again when clicked.
 * The loader callbacks handle a POST permission check under loader id 1043: an HTTP 200 reply
 * whose code is "1000" shows the ready or no-permission panel, depending on readyToUse. An OK
 * result for request 10001 closes this screen with RESULT_OK.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.model.ModulePermsCheckRoot;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;

public class OpenYbActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener, BaseDialogFragment.OnActionListener {
    private static final String LOG_TAG = LogUtil.getTag(OpenYbActivity.class);
    Context context;
    // 开启有备按钮
    LinearLayout startYbLayout;
    // 第一阶段加载布局(启动或者联网中)
    LinearLayout loadingLayout;
    // 第二阶段无网络布局
    LinearLayout noConnectionLayout;
    // 第二阶段无权限布局
    LinearLayout noPermsLayout;
    // 第三阶段布局
    LinearLayout okLayout;

    long enterTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_openyb);
        context = this;
        startYbLayout = (LinearLayout) findViewById(R.id.startybtest);
        loadingLayout = (LinearLayout) findViewById(R.id.loadingview);
        noConnectionLayout = (LinearLayout) findViewById(R.id.stage2_no_connection);
        noPermsLayout = (LinearLayout) findViewById(R.id.stage2_no_prems);
        okLayout = (LinearLayout) findViewById(R.id.stage2_ok);


        refreshState();
    }

    /**
     * 根据网络情况调整状态页面
     */
    private void refreshState() {
        // Only local connectivity decides here; no server request is made.
        if (NetworkUtil.isNetworkAvailable(context)) {
            showStage(3);
        } else {
            // 无网络
            showStage(2);
        }
    }

    /**
     * 展示下一步页面
     */
    private void showStage(int step) {
        // Every panel is hidden and the start entry disabled first, so at most one panel shows and
        // the entry is clickable only in stage 3; a value outside 1 to 4 leaves all panels hidden.
        loadingLayout.setVisibility(View.GONE);
        noConnectionLayout.setVisibility(View.GONE);
        okLayout.setVisibility(View.GONE);
        noPermsLayout.setVisibility(View.GONE);
        startYbLayout.setClickable(false);
        switch (step) {
            case 1:
                loadingLayout.setVisibility(View.VISIBLE);
                break;
            case 2:
                noConnectionLayout.setVisibility(View.VISIBLE);
                break;
            case 3:
                okLayout.setVisibility(View.VISIBLE);
                startYbLayout.setClickable(true);
                break;
            case 4:
                noPermsLayout.setVisibility(View.VISIBLE);
                break;

        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.startybtest) {
            // Started without a request code, so the web page's result does not reach
            // onActivityResult.
            Intent intent = new Intent(this, WebViewActivity.class);
            String url = "http://m.app.example/xpeanut/android/upgradeFromYlyh";
            intent.putExtra("url", url);
            startActivity(intent);
        } else if (id == R.id.stage2_no_connection) {
            // Tapping the no-connection panel checks the network again and switches panels if it
            // is now available.
            refreshState();
        }
    }


    @Override
    public void OnActionTaken(Bundle bundleParams, String tag) {

    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // Needs args holding "ARGS_URI" and "ARGS_PARAMS"; without args it returns a null loader.
        Loader<RESTLoader.RESTResponse> loader = null;
        if (args != null) {
            Uri oriurl = args.getParcelable("ARGS_URI");
            Bundle params = args.getParcelable("ARGS_PARAMS");
            loader = new RESTLoader(this, RESTLoader.HTTPVerb.POST, oriurl, params);
        }
        return loader;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
        // Non-200 responses are ignored, and the loader is then left alive.
        if (loader != null && data != null) {
            int statusCode = data.getCode();
            if (statusCode == 200) {
                String rawData = data.getData();
                LOG_TAG.toString();
                String msg = "返回数据：" + rawData;
                switch (loader.getId()) {
                    case 1043: {
                        // An empty body, a failed parse or any other code only shows a toast and
                        // leaves the panels as they were.
                        if (!TextUtils.isEmpty(rawData)) {
                            JsonUtil jsonUtil = JsonUtil.getInstance();
                            ModulePermsCheckRoot moudle = jsonUtil.fromJson(rawData,
                                    ModulePermsCheckRoot.class);
                            if (moudle != null && "1000".equals(moudle.code)) {
                                if (moudle.readyToUse) {
                                    showStage(3);
                                } else {
                                    showStage(4);
                                }
                            } else {
                                Toast.makeText(context, "请求错误", Toast.LENGTH_SHORT).show();
                            }
                        } else {
                            Toast.makeText(context, "出错啦", Toast.LENGTH_SHORT).show();
                        }
                        break;
                    }
                }
                // Destroyed after handling so a later start with the same id builds a new request
                // instead of handing back this response.
                loaderManager.destroyLoader(loader.getId());
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }

    @Override
    protected void onStart() {
        enterTime = System.currentTimeMillis();
        application.trackEvent("OpenYb", "enter", "other", null);
        super.onStart();
    }


    @Override
    protected void onDestroy() {
        // Elapsed time since the latest onStart, in whole seconds by integer division.
        enterTime = System.currentTimeMillis() - enterTime;
        enterTime = enterTime / 1000;
        application.trackEvent("OpenYb", "exit", String.valueOf(enterTime), null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only request 10001 is handled; other OK results are ignored.
                case 10001:
                    setResult(RESULT_OK);
                    finish();
                    break;
                default:
                    break;
            }
        }
    }

}
