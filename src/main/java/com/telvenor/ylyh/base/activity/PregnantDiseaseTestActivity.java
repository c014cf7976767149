/*
 * Shows a notice that the user must accept before a test flow starts. The checkbox enables the
 * next button, which opens GuideTestActivity for request 10003; when that returns OK, the code
 * starts either PregnantTestActivity or the first test list for request 10002. An OK result for
 * 10000, 10001 or 10002 is passed up as RESULT_OK and closes this screen.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.umeng.analytics.MobclickAgent;

public class PregnantDiseaseTestActivity extends BaseActivity2 implements View.OnClickListener {
    Context context;
    // 协议是否被选中
    CheckBox readCheckBox;
    // 下一步按钮
    Button nextButton;
    // 整篇scrollview
    ScrollView scrollView;
    // 提示
    LinearLayout promptLayout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnantdiseasetest);
        context = this;
        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.disclaimernotice);

        scrollView = (ScrollView) findViewById(R.id.pregnantdiseasetestscroll);
        TextView testList = (TextView) findViewById(R.id.diseasetestlist);

        promptLayout = (LinearLayout) findViewById(R.id.showpromptLinear);

        // Html.fromHtml renders the middle words bold and in the given red, with the text around
        // them plain.
        String text = "小花生是一款帮助你怀孕的应用软件，所以<font color=\"#FF7272\"><b>不支持</b></font>以下情况：";
        testList.setText(Html.fromHtml(text));

        readCheckBox = (CheckBox) findViewById(R.id.checkreaded);
        nextButton = (Button) findViewById(R.id.nextbutton);
        findViewById(R.id.userclaimer).setOnClickListener(this);
        // Sets the button to match the checkbox's current state, because the listener below fires
        // only on later changes.
        if (readCheckBox.isChecked()) {
            nextButton.setEnabled(true);
            nextButton.setBackgroundResource(R.drawable.finish_bg);
        } else {
            nextButton.setEnabled(false);
            nextButton.setBackgroundResource(R.drawable.button_disabled_normal);
        }
        readCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    // Checking the box also scrolls to the bottom of the page.
                    scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                    nextButton.setEnabled(true);
                    nextButton.setBackgroundResource(R.drawable.finish_bg);
                } else {
                    nextButton.setEnabled(false);
                    nextButton.setBackgroundResource(R.drawable.button_disabled_normal);
                }

            }
        });
    }


    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Both header buttons close without setting a result.
        if (id == R.id.header_btn_left_bg) {
            finish();
        } else if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.nextbutton) {
            Intent intent = new Intent(context, GuideTestActivity.class);
            startActivityForResult(intent, 10003);
        } else if (id == R.id.userclaimer) {
            Intent userClaimer = new Intent(this, WebViewActivity.class);
            // The "cache" extra is false for this page, passed along with its URL to
            // WebViewActivity.
            userClaimer.putExtra("cache", false);
            userClaimer.putExtra("url", "http://m.app.example/ylyh/android/disclaimer/");
            startActivity(userClaimer);
        } else if (id == R.id.showpromptbutton) {
            promptLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10000:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 10001:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 10002:
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 10003: {
                    // An OK result from the guide is not enough on its own; the box must still be
                    // checked, or a toast is shown and nothing starts.
                    if (!readCheckBox.isChecked()) {
                        Toast.makeText(context, "请先阅读使用协议", Toast.LENGTH_SHORT).show();
                    } else {
                        // The analytics event is sent only when DeviceUtil reports mainland China.
                        if (DeviceUtil.isMainlandChina(context)) {
                            MobclickAgent.onEvent(PregnantDiseaseTestActivity.this, "X002-105");
                        }

                        // A test can start directly only with a session token, a user, a
                        // birthday and a menstrual-type test (the diagnosis reads its result).
                        // Otherwise the user goes to the first test list. Both use
                        // request 10002, so either one's OK result closes this screen.
                        if (!TextUtils.isEmpty(application.preferences.getAccessToken()) && application.user != null &&
                                !TextUtils.isEmpty(application.user.birthday) && !TextUtils.isEmpty(application.user.ymTest)) {
                            Intent intent2 = new Intent();
                            intent2.setClass(context, PregnantTestActivity.class);
                            intent2.putExtra("isTestDiseaseStart", true);
                            startActivityForResult(intent2, 10002);
                        } else {
                            Intent intent2 = new Intent();
                            intent2.setClass(context, YMFirstTestListActivity.class);
                            startActivityForResult(intent2, 10002);
                        }
                    }
                }
                break;
            }
        }
    }
}
