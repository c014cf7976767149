/*
 * Resolves the method into `things`, either from the "things" extra or built from "mytreatment",
 * and sets up the header and buttons from it. For the four known types it reuses or adds the
 * comments fragment, shows the details from the local database, and loads the first page of
 * comments. Network calls go through request() as RESTLoader loaders keyed by id: 1035 fetches
 * missing details, 1023 lists comments and 1024 sends a vote. onLoadFinished sends each result
 * back: saved details re-run showDetail through message 1002, and comments are bound into
 * trendsFragment. Finishing, from the button or from a completed play, stores a MyTreatmentRecord
 * with the tagIds that showDetail loaded, then offers FinishMethodDialog, whose choice leads to
 * WriteFeelActivity or EvaluateMethodDetailActivity.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.TextUtils;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.YaoShan;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.FinishMethodDialog;
import com.telvenor.ylyh.base.dialog.TreatmentMethodFragment;
import com.telvenor.ylyh.base.dialog.TreatmentTrendsFragment;
import com.telvenor.ylyh.base.model.Request_ThingsParam;
import com.telvenor.ylyh.base.model.ThingsDetailRoot;
import com.telvenor.ylyh.base.model.TreatmentComment;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.MattersAndTagReviewHelper;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.ThingsDetailSaver;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One method's detail: its content by type (TreatmentMethodFragment) and its comments
 * (TreatmentTrendsFragment). Opened with "things" from the method lists and the reminder, or with
 * "mytreatment" after an evaluation. Outside the browsing mode ("scanTreatment") the method can be
 * finished here (FinishMethodDialog), or by playing a treatment to its end (TreatmentPlayActivity).
 */
public class TreatmentActivity extends BaseActivity2 implements
		LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener,
		BaseDialogFragment.OnActionListener {
	private static final String TAG = LogUtil.getTag(TreatmentActivity.class);
	/**
	 * The order fixes the codes that typeOf returns, which are index plus one; for example
	 * "yaoshan" at index 2 gives 3.
	 */
	private static final String[] TYPES = {"treatment", "pianfang", "yaoshan", "jiankangrenwu"};

	/** Read by TreatmentTrendsFragment when it builds its view. */
	public boolean hideWriteFeel;

	/**
	 * Non-null after onCreate returns normally; every handler below reads it.
	 */
	Things things;
	boolean fromScan;
	boolean fromNotification;
	TreatmentTrendsFragment trendsFragment;
	/**
	 * Set only after a successful insert; the evaluate choice in the dialog needs it.
	 */
	MyTreatmentRecord finishedRecord;
	/**
	 * Set when the details fetch is sent and never cleared. If the saved response still leaves no
	 * local row, the rerun of showDetail stops instead of fetching again.
	 */
	boolean detailRequested;
	/** The method's symptom tags, kept on its finish record for the evaluation. */
	int[] tagIds;

	/** Message 1002 shows the details once saved: a fragment can't be added inside onLoadFinished. */
	Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1002) {
				showDetail();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_treatment);
		fromScan = getIntent().getBooleanExtra("scanTreatment", false);
		fromNotification = getIntent().getBooleanExtra("notification", false);
		hideWriteFeel = getIntent().getBooleanExtra("isSuccess", false);
		things = (Things) getIntent().getSerializableExtra("things");
		MyTreatment treatment = (MyTreatment) getIntent().getSerializableExtra("mytreatment");
		// "things" wins when both extras are present. Otherwise a minimal Things is built from the
		// type, id and name of the MyTreatment.
		if (things == null && treatment != null) {
			things = new Things();
			things.type = treatment.methodType;
			things.type_id = treatment.methodID;
			things.title = treatment.methodName;
		}
		// Runs before the null check, so a reminder that carries no method is still tracked as an
		// app open.
		if (fromNotification) {
			EventTracker.getInstance().trackEvent("openappfromremind");
			application.setOpenedFromPush(true);
			application.setLaunchSource("ByLocalPush");
		}
		if (things == null) {
			finish();
			return;
		}
		((TextView) findViewById(R.id.header_title)).setText(things.title);
		// The right header button opens the reminder settings, so it is shown only for the user's
		// own tasks.
		findViewById(R.id.header_btn_right).setVisibility(isMine() ? View.VISIBLE : View.GONE);
		findViewById(R.id.btn_finish).setVisibility(fromScan ? View.GONE : View.VISIBLE);
		findViewById(R.id.btn_play).setVisibility("treatment".equals(things.type) ? View.VISIBLE : View.GONE);
		// A type outside the four known ones gets the header and buttons only; trendsFragment
		// stays null and no request is made.
		if (typeOf(things.type) > 0) {
			// After recreation the fragment manager restores the fragment under its tag, and
			// reusing it avoids adding a second copy. Its id and type are set again on both paths
			// because plain fields are not restored.
			trendsFragment = (TreatmentTrendsFragment) getSupportFragmentManager().findFragmentByTag(
					TreatmentTrendsFragment.TAG);
			boolean restored = trendsFragment != null;
			if (!restored) {
				trendsFragment = new TreatmentTrendsFragment();
			}
			trendsFragment.treatmentId = things.type_id;
			trendsFragment.treatmentType = things.type;
			if (!restored) {
				getSupportFragmentManager().beginTransaction().add(R.id.trends_content, trendsFragment,
						TreatmentTrendsFragment.TAG).commit();
			}
			showDetail();
			loadComments("0");
		}
	}

	/** 1 Treatment, 2 PianFang, 3 YaoShan, 4 JianKangRenWu, 0 any other type. */
	private static int typeOf(String type) {
		// For example, typeOf("pianfang") returns 2, and null returns 0 because equals(null) is
		// false.
		for (int i = 0; i < TYPES.length; i++) {
			if (TYPES[i].equals(type)) {
				return i + 1;
			}
		}
		return 0;
	}

	/** True when the task is one of the user's own, so its reminder can be set. */
	private boolean isMine() {
		try {
			// A task with no id, or any database error, counts as not the user's own.
			return !TextUtils.isEmpty(things.id) && application.dbHelper.getThingsDao().idExists(things.id);
		} catch (Exception e) {
			return false;
		}
	}

	/** Shows the stored details; without them they are fetched and shown once saved. */
	private void showDetail() {
		Serializable data = null;
		try {
			// Types 1 to 3 also refresh tagIds, which finishMethod copies onto the record; type 4
			// leaves tagIds as it was.
			switch (typeOf(things.type)) {
			case 1:
				Treatment treatment = application.dbHelper.getTreatmentDao().queryForId(things.type_id);
				tagIds = treatment == null ? null : treatment.tagID;
				data = treatment;
				break;
			case 2:
				PianFang pianFang = application.dbHelper.getPianFangDao().queryForId(things.type_id);
				tagIds = pianFang == null ? null : pianFang.tagID;
				data = pianFang;
				break;
			case 3:
				YaoShan yaoShan = application.dbHelper.getYaoShanDao().queryForId(things.type_id);
				tagIds = yaoShan == null ? null : yaoShan.tagID;
				data = yaoShan;
				break;
			case 4:
				data = application.dbHelper.getJianKangRenWuDao().queryForId(things.type_id);
				break;
			default:
				break;
			}
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		if (data == null) {
			if (detailRequested) {
				return;
			}
			if (NetworkUtil.isNetworkAvailable(this)) {
				List<Request_ThingsParam> params = new ArrayList<Request_ThingsParam>();
				Request_ThingsParam param = new Request_ThingsParam();
				param._id = things.type_id;
				param.type = things.type;
				params.add(param);
				Bundle bundle = new Bundle();
				bundle.putString("treatment_type_id", JsonUtil.getInstance().toJson(params));
				// Set before the request so the rerun after saving cannot start a second fetch.
				detailRequested = true;
				request(1035, "http://api.example/dym/treatment/getinfo", bundle);
			} else {
				// When offline, nothing is shown and detailRequested stays false, so a later call
				// can still fetch.
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			return;
		}
		TreatmentMethodFragment fragment = new TreatmentMethodFragment();
		Bundle args = new Bundle();
		args.putInt("type", typeOf(things.type));
		args.putSerializable("data", data);
		fragment.setArguments(args);
		// replace, not add, so a rerun swaps the fragment rather than stacking a second one.
		getSupportFragmentManager().beginTransaction().replace(R.id.method_content, fragment).commit();
	}

	/**
	 * start is the paging offset: "0" loads the first page, and later offsets come from the
	 * fragment's "more" action.
	 */
	private void loadComments(String start) {
		Bundle params = new Bundle();
		params.putString("treatment_id", things.type_id);
		params.putString("ctype", ctype());
		params.putString("start", start);
		request(1023, "http://api.example/dym/comment/list", params);
	}

	/** The comment type the server files a method's comments under. */
	private String ctype() {
		// "yaoshan", "jiankangrenwu" and any other type all map to "3".
		if ("treatment".equals(things.type)) {
			return "1";
		} else if ("pianfang".equals(things.type)) {
			return "2";
		}
		return "3";
	}

	private void request(int id, String url, Bundle params) {
		Bundle args = new Bundle();
		args.putParcelable("ARGS_URI", Uri.parse(url));
		args.putParcelable("ARGS_PARAMS", params);
		// restartLoader, unlike initLoader, discards an earlier loader with the same id, so a
		// second page or a second vote runs with its new arguments.
		loaderManager.restartLoader(id, args, this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.header_btn_left) {
			goBack();
		} else if (id == R.id.header_btn_right) {
			Intent intent = new Intent(this, MethodSettingsActivity.class);
			intent.putExtra("task", things);
			startActivity(intent);
		} else if (id == R.id.writeFeel) {
			Intent intent = new Intent(this, WriteFeelActivity.class);
			intent.putExtra("things", things);
			startActivity(intent);
		} else if (id == R.id.btn_play) {
			Intent intent = new Intent(this, TreatmentPlayActivity.class);
			intent.putExtra("treatmentID", things.type_id);
			intent.putExtra("scanTreatment", fromScan);
			startActivityForResult(intent, 1000);
		} else if (id == R.id.btn_finish) {
			finishMethod();
		}
	}

	/** Records today's use of the method and offers to share or evaluate it. */
	private void finishMethod() {
		// Today's date string is used both as finishTime and as the input for the period state;
		// element 0 of the calculator's result is stored.
		String today = AppConstants.DATE_FORMAT.format(new Date());
		// If the insert fails, finishedRecord keeps its old value, null on a first finish, yet the
		// logging, tracking and dialog below still run.
		try {
			MyTreatmentRecord record = new MyTreatmentRecord();
			record.finishTime = today;
			record.peroid = PeriodCalculator.getPeriodState(today, application.user.ymPeriod)[0];
			record.treatmentID = things.type_id;
			record.treatmentType = things.type;
			record.methodName = things.title;
			record.methodTagID = tagIds;
			record.uid = application.user.suid;
			application.dbHelper.getMyTreatmentRecordDao().create(record);
			finishedRecord = record;
		} catch (Exception e) {
			LogUtil.e(TAG, e.getLocalizedMessage());
		}
		// The label joins type and id, for example "pianfang|42".
		application.trackEvent("TreatmentActivity", "triggerFinishAction", null, things.type + "|" + things.type_id);
		ThingsManager.getInstance().recordThingsLog(things.type_id, things.type);
		MattersAndTagReviewHelper.recordThingsReview(application, things);
		findViewById(R.id.btn_finish).setVisibility(View.GONE);
		FinishMethodDialog dialog = new FinishMethodDialog();
		dialog.methodName = things.title;
		dialog.show(getSupportFragmentManager(), FinishMethodDialog.TAG);
	}

	/** The player returns OK when all its steps were done outside the browsing mode. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1000 && resultCode == RESULT_OK) {
			finishMethod();
		}
	}

	@Override
	public void OnActionTaken(Bundle arguments, String tag) {
		if (FinishMethodDialog.TAG.equals(tag)) {
			// Sharing is checked first; evaluating also needs a stored record.
			if (arguments.getBoolean("isShare")) {
				Intent intent = new Intent(this, WriteFeelActivity.class);
				intent.putExtra("things", things);
				intent.putExtra("isFinish", true);
				startActivity(intent);
			} else if (arguments.getBoolean("isEvaluate") && finishedRecord != null) {
				Intent intent = new Intent(this, EvaluateMethodDetailActivity.class);
				intent.putExtra("mytreatmentRecord", finishedRecord);
				startActivity(intent);
			}
		} else if (TreatmentTrendsFragment.TAG.equals(tag)) {
			if (arguments.containsKey("more")) {
				loadComments(arguments.getString("more"));
			} else if (arguments.containsKey("comment_id")) {
				Bundle params = new Bundle();
				params.putString("comment_id", arguments.getString("comment_id"));
				// The vote is sent as the string "true" or "false".
				params.putString("vote", String.valueOf(arguments.getBoolean("vote")));
				request(1024, "http://api.example/dym/comment/vote", params);
			}
		}
	}

	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
		// request() always passes args, so the null branch is reached only through another caller.
		if (args == null) {
			return null;
		}
		Uri uri = args.getParcelable("ARGS_URI");
		Bundle params = args.getParcelable("ARGS_PARAMS");
		// The comment list (1023) is a GET; the details (1035) and the vote (1024) are POSTs.
		RESTLoader.HTTPVerb verb = id == 1023 ? RESTLoader.HTTPVerb.GET : RESTLoader.HTTPVerb.POST;
		return new RESTLoader(this, verb, uri, params);
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
		int id = loader.getId();
		// Destroyed at once so a finished result is not delivered again; the next request()
		// creates a fresh loader.
		loaderManager.destroyLoader(id);
		if (data == null || data.getCode() != 200 || TextUtils.isEmpty(data.getData())) {
			// A failed vote stays silent, while failed details or comments show a toast.
			if (id != 1024) {
				Toast.makeText(this, R.string.net_error, Toast.LENGTH_SHORT).show();
			}
			// After a failed comment load, the adapter is notified so the list redraws with the
			// data it already holds.
			if (id == 1023 && trendsFragment.getView() != null && trendsFragment.evaluateList.getAdapter() != null) {
				((BaseAdapter) trendsFragment.evaluateList.getAdapter()).notifyDataSetChanged();
			}
			return;
		}
		switch (id) {
		case 1035:
			ThingsDetailRoot root = JsonUtil.getInstance().fromJson(data.getData(), ThingsDetailRoot.class);
			if (root != null) {
				ThingsDetailSaver.saveDetail(application, root);
				// showDetail then reads the newly saved row through the handler, for the reason
				// given on messageHandler.
				messageHandler.sendEmptyMessage(1002);
			}
			break;
		case 1023:
			TreatmentComment comment = JsonUtil.getInstance().fromJson(data.getData(), TreatmentComment.class);
			// Comments are bound only when both parts parsed and the fragment's view exists.
			if (comment != null && comment.info != null && comment.comment != null && trendsFragment.getView() != null) {
				trendsFragment.bindComment(comment);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
	}

	/** From a reminder, back leads into the app when it isn't showing. */
	private void goBack() {
		// From a reminder, HomeActivity is started first when it is not showing, so finishing does
		// not leave the app.
		if (fromNotification && !HomeActivity.isVisible) {
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("notification", true);
			startActivity(intent);
		}
		finish();
	}

	@Override
	public void onBackPressed() {
		goBack();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause so the analytics library can time the screen.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
