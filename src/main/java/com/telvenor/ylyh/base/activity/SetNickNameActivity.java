/*
 * Asks the user for a nickname, stores it in the shared user record, starts UploadService to
 * upload it, and then either opens a follow-up test screen or finishes with RESULT_OK. Which
 * follow-up runs depends on whether user.ymType is empty, on DeviceUtil.isPregnancyMode and on
 * application.skipDiseaseTest. Results of the test screens arrive in onActivityResult, which
 * forwards them and finishes. When not editing an existing nickname, leaving through the header
 * button or back key shows a NoticeDialog, whose callback saves a fixed default nickname, uploads
 * it and finishes.
 */
package com.telvenor.ylyh.base.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.NoticeDialog;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.DeviceUtil;

public class SetNickNameActivity extends
        BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {

    String exitNote;
    /**
     * From the "updnickname" extra; true means an existing name is being edited, so leaving
     * finishes at once without the notice dialog.
     */
    boolean isUpdatingNickname;
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;

        this.setContentView(R.layout.activity_setnickname);

        this.exitNote = getString(R.string.noteusernickname);

        final EditText nicknameEdit = ((EditText) findViewById(R.id.text_nickname));

        isUpdatingNickname = getIntent().getBooleanExtra("updnickname", false);
        if (isUpdatingNickname) {
            // Prefills the current nickname and puts the cursor at its end.
            nicknameEdit.setText(application.user.nickname);
            nicknameEdit.setSelection(nicknameEdit.getText().length());
        }

        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.setnickname);

        findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final String nickname = nicknameEdit.getText().toString();

                // Empty input only shows a toast and keeps the screen open; nothing is saved.
                if (!TextUtils.isEmpty(nickname)) {
                    application.user.nickname = nickname;
                    // The upload flag is set and the user saved before the service starts, so the
                    // pending upload is recorded even if the service does not run.
                    application.user.needuploadnickname = true;
                    application.saveUser();
                    Intent intent = new Intent(SetNickNameActivity.this, UploadService.class);
                    intent.putExtra("upload", "uploadnickname");
                    startService(intent);

                    // With no ymType a test screen always opens: request 1002 in pregnancy mode,
                    // 1001 otherwise.
                    if (TextUtils.isEmpty(application.user.ymType)) {
                        if (DeviceUtil.isPregnancyMode(context)) {
                            Intent i = new Intent(SetNickNameActivity.this, PregnantDiseaseTestActivity.class);
                            SetNickNameActivity.this.startActivityForResult(i, 1002);
                        } else {
                            Intent i = new Intent(
                                    SetNickNameActivity.this,
                                    YMFirstTestListActivity.class);
                            SetNickNameActivity.this.startActivityForResult(i, 1001);
                        }
                    } else {
                        if (DeviceUtil.isPregnancyMode(context)) {
                            // With ymType set, pregnancy mode still opens the disease test unless
                            // skipDiseaseTest is set; all other cases finish right away.
                            if (!application.skipDiseaseTest) {
                                Intent i = new Intent(SetNickNameActivity.this,
                                        PregnantDiseaseTestActivity.class);
                                SetNickNameActivity.this.startActivityForResult(i,
                                        1002);
                                return;
                            }
                        }
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                } else {
                    Toast.makeText(SetNickNameActivity.this, "亲，设置一个昵称吧！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.header_btn_left) {
            if (!isUpdatingNickname) {
                NoticeDialog dialog = new NoticeDialog();
                dialog.wishMode = false;
                dialog.notice = exitNote;
                dialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
            } else {
                this.finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        switch (requestCode) {
            case 1001:
                // Only a successful test is forwarded; otherwise this screen stays open.
                if (resultCode == RESULT_OK) {
                    String tizhicode = intent.getStringExtra("tizhicode");
                    // Falls back to 0 when the test returned no score.
                    Double score = intent.getDoubleExtra("score", 0);

                    Intent i = new Intent();
                    i.putExtra("tizhicode", tizhicode);
                    i.putExtra("score", score);

                    setResult(RESULT_OK, i);
                    finish();
                }
                break;

            // Finishes with RESULT_OK whatever the disease test returned, including a cancel.
            case 1002:
                setResult(Activity.RESULT_OK);
                finish();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        if (!isUpdatingNickname) {
            NoticeDialog dialog = new NoticeDialog();
            dialog.wishMode = false;
            dialog.notice = exitNote;
            dialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
        } else {
            this.finish();
        }
    }

    @Override
    public void OnActionTaken(Bundle bundle, String tag) {
        // Any action from the notice dialog is taken as leaving without a name, so a fixed default
        // nickname is saved and uploaded before finishing.
        if (NoticeDialog.TAG.equals(tag)) {
            application.user.nickname = "已注册的姑娘";
            application.user.needuploadnickname = true;
            application.saveUser();
            Intent intent = new Intent(SetNickNameActivity.this, UploadService.class);
            intent.putExtra("upload", "uploadnickname");
            startService(intent);
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
