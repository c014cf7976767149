/*
 * Posts one rating and comment for a single treatment record passed in through the intent, then
 * shows a success dialog for the matching stored treatment. submitEvaluation checks the rating,
 * packs the form and starts loader 1002. On server code "1000", onLoadFinished messages the
 * handler, which looks the treatment up in the local database and shows EvaluateSuccessFragment.
 * OnActionTaken closes the screen with RESULT_OK when that dialog reports back, and the handler
 * closes it directly if the lookup throws.
 */
package com.telvenor.ylyh.base.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.EvaluateSuccessFragment;
import com.telvenor.ylyh.base.dialog.NoticeDialog;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("HandlerLeak")
public class EvaluateMethodDetailActivity extends BaseActivity2 implements
        LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener, BaseDialogFragment.OnActionListener {

    private final static String logTag = LogUtil.getTag(EvaluateMethodDetailActivity.class);
    Context context;
    RatingBar ratingBar;
    EditText contentEdit;
    MyTreatmentRecord record;
    
    @Override
    public void OnActionTaken(Bundle params, String action) {
        // Only the success dialog's action closes this screen. Any other action is ignored.
        if (action.equals(EvaluateSuccessFragment.TAG)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluatemethod_detail);
        // record comes from the intent extra. It supplies treatmentID and treatmentType to
        // submitEvaluation and to the handler lookup.
        record = (MyTreatmentRecord) getIntent().getSerializableExtra("mytreatmentRecord");
        context = this;
        application.trackEvent("EvaluateMethodDetailActivity", "enter", null, null);

        findViewById(R.id.header_btn_right_bg).setVisibility(View.VISIBLE);
        findViewById(R.id.header_btn_right).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.header_title)).setText(R.string.evaluatemethod);
       
        ((TextView) findViewById(R.id.youandway)).setText(getString(R.string.youandway, String
                .valueOf("520")));
        ratingBar = (RatingBar) findViewById(R.id.myRatingBar);
        contentEdit = (EditText) findViewById(R.id.myevaluateContent);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.header_btn_right) {
            submitEvaluation();
        } else if (id == R.id.ok) {
            submitEvaluation();
        }
    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // Without args, or with any id but 1002, no loader is created and null is returned.
        if (args != null) {
            switch (id) {

            case 1002:
                Uri postUri = args.getParcelable("ARGS_URI");
                Bundle params = args.getParcelable("ARGS_PARAMS");
                return new RESTLoader(this, RESTLoader.HTTPVerb.POST, postUri, params);
            }
        }
        return null;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
        if (data == null || loader == null) {
            return;
        }
        int loaderID = loader.getId();
        String json = data.getData();
        // Server success needs HTTP 200 and the body code "1000". Other codes only show the server
        // message and keep the screen open for another try.
        if (data != null && data.getCode() == 200) {
            switch (loaderID) {
            case 1002:
                if (!TextUtils.isEmpty(json)) {
                    ResultContent eventPublishData = JsonUtil.getInstance()
                            .fromJson(json, ResultContent.class);
                    if (eventPublishData != null) {
                        if ("1000".equals(eventPublishData.code)) {
                            Toast.makeText(this, eventPublishData.message, Toast.LENGTH_SHORT).show();
                            // The dialog is shown from the handler, after this loader callback has
                            // returned, rather than inside the callback itself.
                            handler.sendEmptyMessage(1002);
                        } else {
                            Toast.makeText(this, eventPublishData.message, Toast.LENGTH_SHORT).show();
                        }

                    } else {
                        Toast.makeText(this, "net error", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, R.string.publishfail, Toast.LENGTH_SHORT).show();
                }
                break;
            }
        }
        // Destroyed after every handled response so a later restartLoader starts fresh and this
        // result is not delivered again.
        loaderManager.destroyLoader(loaderID);
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }

    private void submitEvaluation() {
        String myContent = contentEdit.getText().toString().trim();
        // A zero rating opens the notice dialog and sends nothing. The comment text may be empty.
        if (ratingBar.getProgress() == 0) {
            NoticeDialog noticeDialog = new NoticeDialog();
            noticeDialog.evaluated = true;
            noticeDialog.show(getSupportFragmentManager(), NoticeDialog.TAG);
        } else {
            Bundle params = new Bundle();
            params.putString("treatment_id", record.treatmentID);
            params.putString("star", "" + ratingBar.getProgress());
            params.putString("content", myContent);
            params.putInt("pid", 0);
            params.putInt("category", 0);
            // ctype follows treatmentType: "treatment" gives "1", "pianfang" gives "2", and
            // anything else, null included, gives "3".
            if ("treatment".equals(record.treatmentType)) {
                params.putString("ctype", "1");
            } else if ("pianfang".equals(record.treatmentType)) {
                params.putString("ctype", "2");
            } else {
                params.putString("ctype", "3");
            }

            Bundle args = new Bundle();
            args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/comment/post"));
            args.putParcelable("ARGS_PARAMS", params);
            // restartLoader replaces any earlier loader 1002, so a second submit sends a new
            // request.
            loaderManager.restartLoader(1002, args, this);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        // Only exit is tracked here. Entry is tracked once, in onCreate.
        application.trackEvent("EvaluateMethodDetailActivity", "exit", null, null);
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1002) {
                try {
                    // Finds the locally stored treatment whose methodType and methodID match the
                    // record. queryForFirst returns the first match.
                    MyTreatment treatment = YlyhApplication.getInstance().dbHelper.getMyTreatmentDao().queryBuilder()
                            .where().eq("methodType", record.treatmentType).and()
                            .eq("methodID", record.treatmentID)
                            .queryForFirst();
                    EvaluateSuccessFragment fragment = new EvaluateSuccessFragment();
                    fragment.treatment = treatment;
                    fragment.show(getSupportFragmentManager(), EvaluateSuccessFragment.TAG);
                } catch (Exception e) {
                    e.getLocalizedMessage();
                    // If the lookup fails, the dialog is skipped and the screen closes with
                    // RESULT_OK, because the server has already accepted the evaluation.
                    setResult(RESULT_OK);
                    finish();
                }
            }
            super.handleMessage(msg);
        }
    };
}
