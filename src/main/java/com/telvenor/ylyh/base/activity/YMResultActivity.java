/*
 * Shows a test result screen built from a YMResult. onCreate takes the result from the "tizhicode"
 * extra, or from application.user.ymType when that extra is empty, then fills the title,
 * description, trait stubs and the cause, improvement, question and note lists from it. The
 * questions come from a database query on the user's serious tag IDs, which runs before the
 * question list is built. With a network, loader 1012 fetches a ResultPercent; onLoadFinished
 * posts it to ResultPercentHandler, which places a marker and label along the alert bar or hides
 * the bar. Clicks either finish with RESULT_OK, open HealthTargetActivity for a result, or show a
 * share dialog.
 */
package com.telvenor.ylyh.base.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.MCNewsCache;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ShareDialog;
import com.telvenor.ylyh.base.model.ResultPercent;
import com.telvenor.ylyh.base.model.YMResult;
import com.telvenor.ylyh.base.model.YMResultCharacter;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.pregnant.util.MenstrualContentManager;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.YMResultUtil;
import com.telvenor.ylyh.base.view.FixedListView;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.umeng.analytics.MobclickAgent;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class YMResultActivity extends BaseActivity2
		implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener,
		BaseDialogFragment.OnActionListener {

	private static final String logTag = LogUtil.getTag(YMResultActivity.class);
	/**
	 * Set in onCreate and read again by onClick to build the share text.
	 */
	YMResult result;
	/**
	 * Comes from the intent, or from result.yimaCode when the extra is empty; it picks the logo
	 * and the special "Z" case.
	 */
	String tizhiCode;
	String resultName;
	double score;
	/**
	 * Filled by the query in onCreate; it stays null when the user has no serious tag IDs or the
	 * query throws, and then the question section is hidden.
	 */
	public List<YMQuestion> questions;
	Context context;
	LinearLayout resultButtonLayout;
	private LayoutInflater inflater;
	/**
	 * Set on create and on every resume; onPause reports the seconds elapsed since it.
	 */
	long startTime = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ym_result);
		context = YMResultActivity.this;
		inflater = getLayoutInflater();
		startTime = System.currentTimeMillis();
		application.trackEvent("YMResultActivity", "enter", null, null);
		ScrollView scrollview = (ScrollView) findViewById(R.id.scrollview_ymresult);
		scrollview.smoothScrollTo(0, 10);
		resultButtonLayout = (LinearLayout) findViewById(R.id.resultymbutton);
		// The percent request only starts with a network; otherwise the alert bar is hidden at
		// once, because no handler message will ever arrive to fill it.
		if (NetworkUtil.isNetworkAvailable(this)) {
			Bundle args4Percent = new Bundle();
			Uri baseUri = Uri.parse("http://api.example/dym/record/percent");
			args4Percent.putParcelable("ARGS_URI", baseUri);
			// The null params entry is read back in onCreateLoader and passed as-is to RESTLoader.
			args4Percent.putParcelable("ARGS_PARAMS", null);
			// restartLoader drops any earlier loader with id 1012; onLoadFinished destroys it
			// again after one response.
			loaderManager.restartLoader(1012, args4Percent, YMResultActivity.this);
		} else {
			findViewById(R.id.alert_layout).setVisibility(View.GONE);
		}
		tizhiCode = getIntent().getStringExtra("tizhicode");
		score = getIntent().getDoubleExtra("score", 0);
		// Only the pregnancy app shows the explanation text held by MCNewsCache.
		if (DeviceUtil.isPregnancyApp(context)) {
			TextView showXpeanutExpalin = (TextView) findViewById(R.id.showxpeanutexpalin);
			showXpeanutExpalin.setVisibility(View.VISIBLE);
			MCNewsCache mcNewsCache = MCNewsCache.getInstance();
			showXpeanutExpalin.setText(mcNewsCache.getMcExplain());
		}
		boolean fromHis = getIntent().getBooleanExtra("fromHis", false);
		int[] seriousTagIDs = application.user.seriousTagIDs;
		if (seriousTagIDs != null) {
			// The int[] is boxed into a List because the ORMLite in() clause takes a collection of
			// values.
			ArrayList<Integer> integers = new ArrayList<Integer>(seriousTagIDs.length);
			for (int i : seriousTagIDs) {
				integers.add(i);
			}
			try {
				QueryBuilder<YMQuestion, Integer> questionBuilder =
						application.dbHelper.getYMQuestionDao().queryBuilder();
				// Only tag and explain are selected, which are the two fields QuestionAdapter
				// reads.
				questionBuilder.selectColumns("tag", "explain");
				Where<YMQuestion, Integer> where = questionBuilder.where();
				where.in("tagID", integers);
				questions = questionBuilder.query();
			} catch (SQLException e) {
				// questions stay unset when the query fails
			}
		}
		TextView resultTypeText = (TextView) findViewById(R.id.resultTypeText);
		TextView resultTypeFeature = (TextView) findViewById(R.id.resultTypeFeature);
		// With no code in the intent, the user's stored type decides the result and its code is
		// adopted, so the later "Z" check and logo lookup read that code.
		if (TextUtils.isEmpty(tizhiCode)) {
			result = YMResultUtil.getResult(application.user.ymType);
			tizhiCode = result.yimaCode;
			resultName = result.yimaName;
			resultTypeText.setText(result.yimaName);
			if (!TextUtils.isEmpty(result.yimaResultFeature)) {
				resultTypeFeature.setText("(" + result.yimaResultFeature + ")");
			}
			showTitleAndDescription(resultName, result.yimaDesciption);
			showCharacterTraits(resultName, result.yimaFeaturre);
			// A true "goneresult" hides the whole button row; otherwise result_first is swapped
			// for result_rester.
			boolean gone = getIntent().getBooleanExtra("goneresult", false);
			if (gone) {
				resultButtonLayout.setVisibility(View.GONE);
			} else {
				findViewById(R.id.result_first).setVisibility(View.GONE);
				findViewById(R.id.result_rester).setVisibility(View.VISIBLE);
			}
		} else {
			result = YMResultUtil.getResult(tizhiCode);
			resultTypeText.setText(result.yimaName);
			if (!TextUtils.isEmpty(result.yimaResultFeature)) {
				resultTypeFeature.setText("(" + result.yimaResultFeature + ")");
			}
			resultName = result.yimaName;
			showTitleAndDescription(resultName, result.yimaDesciption);
			showCharacterTraits(resultName, result.yimaFeaturre);
			// Here the "goneresult" flag only matters for entries opened from history, and
			// hideResultButtons can still hide the row afterwards.
			if (fromHis) {
				boolean gone = getIntent().getBooleanExtra("goneresult", false);
				if (gone) {
					resultButtonLayout.setVisibility(View.GONE);
				} else {
					findViewById(R.id.result_first).setVisibility(View.GONE);
					findViewById(R.id.result_rester).setVisibility(View.VISIBLE);
				}
			}
			if (application.hideResultButtons) {
				resultButtonLayout.setVisibility(View.GONE);
			}
		}
		// The "Z" code without serious tags hides the feature text and gives the button a
		// different label.
		if (tizhiCode.equals("Z") && seriousTagIDs == null) {
			resultTypeFeature.setVisibility(View.GONE);
			((TextView) findViewById(R.id.btn_text)).setText("返回首页");
		}
		View share = findViewById(R.id.header_btn_right_share_bg);
		share.setVisibility(View.VISIBLE);
		((ImageButton) findViewById(R.id.header_btn_share_right)).setVisibility(View.VISIBLE);
		((ImageView) findViewById(R.id.result_logo))
			.setBackgroundResource(AppConstants.RESULT_LOGOS.get(tizhiCode));
		((TextView) findViewById(R.id.header_title)).setText(R.string.test_result);

		FixedListView causeList = (FixedListView) findViewById(R.id.cause_list);
		// Each list gets a header naming the result when its data exists; otherwise the list is
		// hidden.
		if (result.yimaCause != null) {
			View causeHeadView = getLayoutInflater().inflate(R.layout.note_head_view, null);
			((TextView) causeHeadView.findViewById(R.id.head_title)).setText(
					getString(R.string.userresultcause, resultName));
			causeList.addHeaderView(causeHeadView);
			NoteAdapter adapter = new NoteAdapter(result.yimaCause);
			causeList.setAdapter(adapter);
		} else {
			causeList.setVisibility(View.GONE);
		}
		FixedListView betterList = (FixedListView) findViewById(R.id.ym_better_list);
		// The improvement list is also hidden in the pregnancy app, and it uses the checkable row
		// layout.
		if (result.yimaBetter != null && !DeviceUtil.isPregnancyApp(context)) {
			View betterHeadView = getLayoutInflater().inflate(R.layout.note_head_view, null);
			((TextView) betterHeadView.findViewById(R.id.head_title)).setText(
					getString(R.string.userresultbetter, resultName));
			betterList.addHeaderView(betterHeadView);
			CheckableNoteAdapter adapter = new CheckableNoteAdapter(result.yimaBetter);
			betterList.setAdapter(adapter);
		} else {
			betterList.setVisibility(View.GONE);
		}

		LinearLayout questionLayout = (LinearLayout) findViewById(R.id.questionListLayout);
		ExpandableListView questionList = (ExpandableListView) findViewById(R.id.question_list);
		// The section is hidden with no questions or in the pregnancy app; otherwise the first
		// group is expanded, so its explanation shows at once.
		if (questions == null || questions.size() < 1 || DeviceUtil.isPregnancyApp(context)) {
			questionLayout.setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.question_list_header))
				.setText(R.string.your_question);
			QuestionAdapter questionAdapter = new QuestionAdapter(questions);
			questionList.setAdapter(questionAdapter);
			questionList.expandGroup(0);
		}
		FixedListView noteList = (FixedListView) findViewById(R.id.note_list);
		// The note list follows the same rules as the improvement list, with the plain row layout.
		if (result.yimaNote != null && !DeviceUtil.isPregnancyApp(context)) {
			View noteHeadView = getLayoutInflater().inflate(R.layout.note_head_view, null);
			((TextView) noteHeadView.findViewById(R.id.head_title)).setText(
					getString(R.string.userresultnote, resultName));
			final NoteAdapter adapter = new NoteAdapter(result.yimaNote);
			noteList.addHeaderView(noteHeadView);
			noteList.setAdapter(adapter);
		} else {
			noteList.setVisibility(View.GONE);
		}
	}

	/**
	 * Fills the intro string with the result name and renders the description as HTML.
	 */
	private void showTitleAndDescription(final String name, final String decription) {
		TextView titleIntro = (TextView) findViewById(R.id.titleIntro);
		TextView titleDescribe = (TextView) findViewById(R.id.titleDescribe);
		titleIntro.setText(getString(R.string.resulttitleintro, name));
		titleDescribe.setText(Html.fromHtml(decription));
	}

	/**
	 * Each trait string is split on the full-width colon. Only entries with exactly two parts and
	 * a known label are kept, and the text after the colon goes into the matching
	 * YMResultCharacter field. A later entry with the same label overwrites an earlier one, and
	 * one with two colons (three parts) is skipped. Each non-empty field then inflates its own
	 * ViewStub and sets its detail text; empty fields leave their stubs uninflated.
	 */
	private void showCharacterTraits(final String name, final String[] charaTrait) {
		final YMResultCharacter character = new YMResultCharacter();
		for (int i = 0; i < charaTrait.length; i++) {
			if (!TextUtils.isEmpty(charaTrait[i])) {
				String[] chara = charaTrait[i].split("：");
				if (chara.length == 2) {
					if (chara[0].equals("乐观")) {
						character.positiveMood = chara[1];
					} else if (chara[0].equals("容颜美好")) {
						character.faceGood = chara[1];
					} else if (chara[0].equals("形体健美")) {
						character.bodyGood = chara[1];
					} else if (chara[0].equals("活力")) {
						character.energy = chara[1];
					} else if (chara[0].equals("抗衰老")) {
						character.anti_aging = chara[1];
					} else if (chara[0].equals("免疫力")) {
						character.immunity = chara[1];
					} else if (chara[0].equals("其它")) {
						character.other = chara[1];
					}
				}
			}
		}
		TextView titleCharater = (TextView) findViewById(R.id.titleCharacter);
		titleCharater.setText(getString(R.string.resulttitlecharacter, name));
		// The detail TextView only exists once the stub is inflated, so inflate must come before
		// the lookup.
		if (!TextUtils.isEmpty(character.positiveMood)) {
			((ViewStub) findViewById(R.id.vs_mood)).inflate();
			((TextView) findViewById(R.id.mooddescribe)).setText(character.positiveMood);
		}
		if (!TextUtils.isEmpty(character.faceGood)) {
			((ViewStub) findViewById(R.id.vs_facecolor)).inflate();
			((TextView) findViewById(R.id.face_good_detail)).setText(character.faceGood);
		}
		if (!TextUtils.isEmpty(character.energy)) {
			((ViewStub) findViewById(R.id.vs_energy)).inflate();
			((TextView) findViewById(R.id.energy_detail)).setText(character.energy);
		}
		if (!TextUtils.isEmpty(character.anti_aging)) {
			((ViewStub) findViewById(R.id.vs_antiaging)).inflate();
			((TextView) findViewById(R.id.anti_aging_detail)).setText(character.anti_aging);
		}
		if (!TextUtils.isEmpty(character.immunity)) {
			((ViewStub) findViewById(R.id.vs_immunity)).inflate();
			((TextView) findViewById(R.id.immunity_detail)).setText(character.immunity);
		}
		if (!TextUtils.isEmpty(character.bodyGood)) {
			((ViewStub) findViewById(R.id.vs_bodygood)).inflate();
			((TextView) findViewById(R.id.body_good_detail)).setText(character.bodyGood);
		}
		if (!TextUtils.isEmpty(character.other)) {
			((ViewStub) findViewById(R.id.vs_other)).inflate();
			((TextView) findViewById(R.id.otherdescribe)).setText(character.other);
		}
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		// The back button just closes the screen without setting a result.
		if (viewId == R.id.header_btn_left) {
			finish();
		} else if (viewId == R.id.result_first) {
			// If tested symptoms exist, HealthTargetActivity opens with request code 10000; its
			// RESULT_OK later makes onActivityResult finish this screen too.
			List<String> healthList = MenstrualContentManager.getInstance().getTestedSymptoms();
			if (healthList != null && healthList.size() > 0) {
				Intent i = new Intent(context, HealthTargetActivity.class);
				startActivityForResult(i, 10000);
			} else {
				setResult(Activity.RESULT_OK);
				finish();
			}
		} else if (viewId == R.id.result_rester) {
			setResult(Activity.RESULT_OK);
			finish();
		} else if (viewId == R.id.header_btn_share_right) {
			ShareDialog shareDialog = ShareDialog.newInstance();
			if (DeviceUtil.isPregnancyApp(context)) {
				shareDialog.shareText = "超准的孕育基础测试。简单2分钟测出我的孕育内环境"
						+ result.yimaName + "，真的很准啊！那谁谁你也该测一下！" + getString(R.string.fromhuofar);
			} else {
				shareDialog.shareText = "超准的中医月经测试。简单2分钟测出我是" + result.yimaName
						+ "型月经，真的很准啊！那谁谁你也该测一下！" + getString(R.string.fromhuofar);
			}
			shareDialog.show(getSupportFragmentManager(), ShareDialog.TAG);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from request 10000 passes on RESULT_OK and closes the screen; any other
		// result leaves it open.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 10000:
					setResult(Activity.RESULT_OK);
					finish();
					break;

				default:
					break;
			}
		}
	}

	/**
	 * Shows each string of the array as HTML in list_note_item, using its position as the id; a
	 * recycled row is only re-texted, never re-inflated.
	 */
	public final class NoteAdapter extends BaseAdapter {

		String[] items;

		public NoteAdapter(String[] items) {
			this.items = items;
		}

		public final int getCount() {
			return items.length;
		}

		public final Object getItem(int position) {
			return items[position];
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_note_item, null);
			}
			((TextView) convertView.findViewById(R.id.detail))
				.setText(Html.fromHtml(items[position]));
			return convertView;
		}
	}

	/**
	 * Same as NoteAdapter, except that rows use the list_note_item_check layout.
	 */
	public final class CheckableNoteAdapter extends BaseAdapter {

		String[] items;

		public CheckableNoteAdapter(String[] items) {
			this.items = items;
		}

		public final int getCount() {
			return items.length;
		}

		public final Object getItem(int position) {
			return items[position];
		}

		public final long getItemId(int position) {
			return position;
		}

		public final View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_note_item_check, null);
			}
			((TextView) convertView.findViewById(R.id.detail))
				.setText(Html.fromHtml(items[position]));
			return convertView;
		}
	}

	/**
	 * Each question is one group with exactly one child. The group row shows the tag and the child
	 * row shows the explanation. getGroup and getChild return null and all ids are 0 with
	 * hasStableIds false, so the list works purely by position.
	 */
	public final class QuestionAdapter extends BaseExpandableListAdapter {

		List<YMQuestion> questions;

		public QuestionAdapter(List<YMQuestion> questions) {
			this.questions = questions;
		}

		public final int getGroupCount() {
			return questions.size();
		}

		public final int getChildrenCount(int groupPosition) {
			return 1;
		}

		public final Object getGroup(int groupPosition) {
			return null;
		}

		public final Object getChild(int groupPosition, int childPosition) {
			return null;
		}

		public final long getGroupId(int groupPosition) {
			return 0;
		}

		public final long getChildId(int groupPosition, int childPosition) {
			return 0;
		}

		public final boolean hasStableIds() {
			return false;
		}

		public final View getGroupView(int groupPosition, boolean isExpanded, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_question_item, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text_content);
			// The arrow is set on every bind because a recycled row still carries the drawable of
			// its previous state.
			if (isExpanded) {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.home_icon_arrow_up), null);
			} else {
				textView.setCompoundDrawablesWithIntrinsicBounds(null, null,
						getResources().getDrawable(R.drawable.home_icon_arrow_down), null);
			}
			textView.setText(Html.fromHtml(questions.get(groupPosition).tag));
			return convertView;
		}

		public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
				View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.list_question_desc, null);
			}
			TextView textView = (TextView) convertView.findViewById(R.id.text_content);
			textView.setText(Html.fromHtml(questions.get(groupPosition).explain));
			return convertView;
		}

		public final boolean isChildSelectable(int groupPosition, int childPosition) {
			return false;
		}
	}

	/**
	 * Builds a GET RESTLoader only for id 1012 with a non-null bundle; any other case returns
	 * null.
	 */
	@Override
	public Loader<RESTLoader.RESTResponse> onCreateLoader(int i, Bundle bundle) {
		if (bundle != null) {
			switch (i) {
				case 1012:
					Uri uri = bundle.getParcelable("ARGS_URI");
					Bundle params = bundle.getParcelable("ARGS_PARAMS");
					return new RESTLoader(this, RESTLoader.HTTPVerb.GET, uri, params);
				default:
					break;
			}
		}
		return null;
	}

	@Override
	public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse response) {
		// With a null loader or response the method returns early, so the loader is not destroyed
		// and the handler gets no message.
		if (loader == null || response == null) {
			return;
		}
		switch (loader.getId()) {
			case 1012:
				// For loader 1012 a Message is always sent. what becomes 1012 only when the code
				// is 200, the body is non-empty and parsing gives a non-null object; otherwise
				// what stays 0 and the handler hides the alert bar.
				ResultPercentHandler mHandler = new ResultPercentHandler();
				Message mMsg = new Message();
				if (response.getCode() == 200) {
					String respon = response.getData();
					if (!TextUtils.isEmpty(respon)) {
						ResultPercent resultPercent =
								JsonUtil.getInstance().fromJson(respon, ResultPercent.class);
						if (resultPercent != null) {
							mMsg.obj = resultPercent;
							mMsg.what = 1012;
						}
					}
				}
				mHandler.sendMessage(mMsg);
				break;
			default:
				break;
		}
		// The loader is destroyed after its one response, so a later restartLoader call starts a
		// fresh request.
		loaderManager.destroyLoader(loader.getId());
	}

	/**
	 * Turns the server percent into a position on the alert bar. percentNumber is 100 minus the
	 * parsed value, and the marker's left margin is bar width × percentNumber/100 minus the marker
	 * width. Example: percent "30", bar 600 px, marker 40 px gives percentNumber 70 and scoreLeft
	 * 600×0.70−40 = 380. The pointer then gets margin 384 and a −5dp top margin.
	 */
	@SuppressLint("HandlerLeak")
	final class ResultPercentHandler extends Handler {

		@Override
		public final void handleMessage(Message msg) {
			if (msg.what == 1012) {
				ResultPercent percent = (ResultPercent) msg.obj;
				if (percent != null) {
					int percentNumber = 100 - Integer.parseInt(percent.percent);
					int alertLayoutWidth = // 百分比计算区间的宽度
							((LinearLayout) findViewById(R.id.alert_layout)).getMeasuredWidth();
					ImageView scoreMark = (ImageView) findViewById(R.id.scoreImageview);
					ImageView alertInto = (ImageView) findViewById(R.id.alert_into);
					LinearLayout.LayoutParams scoreParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					double scoreLeft =
							(double) (alertLayoutWidth) * ((double) percentNumber / 100)
									- (double) scoreMark.getWidth();
					scoreParams.setMargins((int) scoreLeft, 0, 0, 0);
					scoreMark.setLayoutParams(scoreParams);
					LinearLayout.LayoutParams alertIntoParams = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					alertIntoParams.setMargins((int) (scoreLeft) + 4, DensityUtil.dip2px(context, -5.0F), 0,
							0);
					alertInto.setLayoutParams(alertIntoParams);
					LinearLayout alert_result = (LinearLayout) findViewById(R.id.alert_result);
					((TextView) findViewById(R.id.percentNumber))
							.setText(percentNumber + "%");
					((TextView) findViewById(R.id.sameAger)).setText(
							getString(R.string.agenumbergood, percentNumber + "%"));

					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// The label is aligned in three bands: below 30 it sits at margin 0, above 70
					// at half the width minus 30, and from 30 to 70 at half the width minus 120.
					// For a width of 600 and percentNumber 70, the middle band gives 300−120 =
					// 180.
					int l = 0;
					if (percentNumber < 30) {
						l = 0; // 左对齐
					} else if (percentNumber > 70) {
						l = (alertLayoutWidth / 2) - 30;
					} else {
						l = (alertLayoutWidth / 2) - 120;
					}
					params.setMargins(l, 0, 0, 0);
					alert_result.setLayoutParams(params);
				} else {
					findViewById(R.id.alert_layout).setVisibility(View.GONE);
				}
			} else {
				// Any message without what 1012, meaning a failed or unparsable response, hides
				// the whole alert bar.
				findViewById(R.id.alert_layout).setVisibility(View.GONE);
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The reset makes onPause measure only the latest visible span, not the time since
		// creation.
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Logs seconds since the last resume: resumed at 1,000,000 ms and paused at 1,045,000 ms
		// logs 45.
		long elapsed = (System.currentTimeMillis() - startTime) / 1000;
		application.trackEvent("YMResultActivity", "exit", String.valueOf(elapsed), null);
	}

	@Override
	public void OnActionTaken(Bundle arguments, String fragmentTag) {
	}
}
