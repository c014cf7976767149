/*
 * Lets the user rate each treatment record that AlarmChecker returns for the current period and,
 * when the first record carries tags, say how each symptom changed, then posts both in one
 * feedback request. initViews builds the expandable list and fills two maps keyed by row position,
 * tagEvaluations and treatmentEvaluations. The adapter's radio, rating and text listeners
 * overwrite those maps as the user edits. onClick checks the maps and sends them. Only after the
 * server answers with code "1000" are the rated treatments removed from the alarm records and the
 * activity finished with RESULT_OK. onResume and onPause bracket the visit for analytics.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.RadioGroup;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.holder.EvaluateItemHolder;
import com.telvenor.ylyh.base.holder.EvaluateTagHolder;
import com.telvenor.ylyh.base.model.EvaluateParam;
import com.telvenor.ylyh.base.model.EvaluatePostParam;
import com.telvenor.ylyh.base.model.EvaluateTag;
import com.telvenor.ylyh.base.model.ResultContent;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.RESTLoader;
import com.telvenor.ylyh.base.util.AlarmChecker;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.PeriodCalculator;
import com.telvenor.ylyh.base.util.TizhiNameUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 此页面可以对改善症状和效果评价
 */
public class EvaluateMethodActivity extends BaseActivity2 implements LoaderManager.LoaderCallbacks<RESTLoader.RESTResponse>, View.OnClickListener,
        BaseDialogFragment.OnActionListener {

    private final static String logTag = LogUtil.getTag(EvaluateDetailActivity.class);
    Context context;
    LayoutInflater inflater;

    /** 自检的症状tag，如痛经 */
    List<String> tagNames; // 症状tag

    /**
     * Keyed by child position in the symptom group. Each entry starts at process 0, a radio choice
     * replaces it with 1 to 4, and submit rejects any entry still at 0.
     */
    Map<Integer, EvaluateTag> tagEvaluations = new HashMap<Integer, EvaluateTag>(); // 症状评估
    /**
     * Keyed by child position in the treatment group. The rating and text listeners replace the
     * entry at their row's position, and onLoadFinished reads treatment_id from each entry to
     * clear alarms.
     */
    Map<Integer, EvaluateParam> treatmentEvaluations = new HashMap<Integer, EvaluateParam>(); // 方法效果评估
    EvaluateTag defaultTag = new EvaluateTag();

    ExpandableListView expandableListView;
    RelativeLayout submitButton;

    /** 上次onResume的时间 */
    long resumeTimeMillis;
    /** 群组的个数 */
    int groupCount;

    /** 最近一次触摸输入框的子条目的position */
    int expandedChildPosition;
    /**
     * Replaced in onCreate by the indices from PeriodCalculator. The same array goes to
     * AlarmChecker both when loading records and when removing evaluated ones, so both calls refer
     * to one period.
     */
    int periodIndices[] = new int[] { -1, -1, -1 };

    /**
     * 方法已做评价列表
     */
    List<MyTreatmentRecord> treatmentRecords;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluatemethod);
        context = this;
        inflater = getLayoutInflater();
        // Computed before initViews because that method reads periodIndices to load the treatment
        // records.
        periodIndices = PeriodCalculator.getPeriodIndices(AppConstants.DATE_FORMAT.format(new Date()), application.user.ymPeriod);
        initViews();
    }
    
    @Override
    public void OnActionTaken(Bundle params, String action) {

    }

    /**
     * 初始化控件
     */
    private void initViews() {
        TextView headtitle = (TextView) findViewById(R.id.header_title);
        expandableListView = (ExpandableListView) findViewById(R.id.listviewExpandable);
        View headerView = getLayoutInflater().inflate(R.layout.listviewexpandable_header, null);
        View footerView = getLayoutInflater().inflate(R.layout.listviewexpandable_footer, null);
        headtitle.setText(R.string.evaluatemethod);

        submitButton = (RelativeLayout) footerView.findViewById(R.id.submitbutton);
        submitButton.setOnClickListener(this);
        TextView showusrYM = (TextView) headerView.findViewById(R.id.showuserYMtype);
        // 方法已做评价列表
        treatmentRecords = AlarmChecker.getTreatmentRecords(periodIndices, application);
        // With no records the list is hidden and a notice is shown instead, so the adapter, the
        // maps and the header are only set up when at least one record exists.
        if (treatmentRecords != null && treatmentRecords.size() > 0) {
            groupCount = 0;
            // This header includes the improvement question. The else branch below replaces it
            // with a version without the question when there are no symptom tags.
            showusrYM.setText(Html.fromHtml(getString(R.string.yourmenstrualtype) + "<font color=#E87A90>" + TizhiNameUtil.getTizhiName(application.user.ymType, context) + "</font><br/>你的症状是否有所改善:"));
            // Must run before the adapter is used, because isSymptomGroup reads tagNames and needs
            // it to be non-null.
            loadMethodTags();
            MethodAdapter adapter = new MethodAdapter();
            // Header and footer are added before setAdapter. The footer holds the submit button
            // wired above.
            expandableListView.addHeaderView(headerView);
            expandableListView.addFooterView(footerView);
            expandableListView.setAdapter(adapter);
            // 设置分组点击不收回
            expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
                @Override
                public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                    // Returning true consumes the group click, so groups cannot be collapsed and
                    // their rows stay visible.
                    return true;
                }
            });
            // Group 0 is read as the symptom group only when there are tags. With no tags the count
            // stays at 1 and that single group lists the treatment records.
            if (tagNames != null && tagNames.size() > 0) {
                groupCount++;
                int count = tagNames.size();
                // Seeds one entry per tag with process 0, which the submit check treats as not yet
                // answered.
                for (int i = 0; i < count; i++) {
                    EvaluateTag evaluateTag = new EvaluateTag();
                    evaluateTag.process = 0;
                    evaluateTag.tag = tagNames.get(i);
                    tagEvaluations.put(i, evaluateTag);
                }
            } else {
                showusrYM.setText(Html.fromHtml(getString(R.string.yourmenstrualtype) + "<font color=#E87A90>" + TizhiNameUtil.getTizhiName(application.user.ymType, context) + "</font>"));
            }
            // The treatment group is always counted, so groupCount ends at 2 with tags and at 1
            // without.
            groupCount++;
            int count = treatmentRecords.size();
            // The same placeholder object fills every position until a rating or text listener
            // replaces that position with its own new object.
            EvaluateParam param = new EvaluateParam();
            for (int i = 0; i < count; i++) {
                treatmentEvaluations.put(i, param);
            }

            // Groups are expanded up front because group clicks are consumed above and could not
            // open them.
            for (int i = 0; i < groupCount; i++) {
                expandableListView.expandGroup(i);
            }

        } else {
            findViewById(R.id.shownoteusernoevaluate).setVisibility(View.VISIBLE);
            expandableListView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The header back button and btn_ok both just close the screen.
        if (id == R.id.header_btn_left) {
            finish();
        } else if (id == R.id.btn_ok) {
            finish();
        } else if (id == R.id.submitbutton) {

            if (NetworkUtil.isNetworkAvailable(this)) {
                // Disabled while the request runs so it cannot be sent twice. Each early return
                // below and each failure path in onLoadFinished turns it back on.
                submitButton.setEnabled(false);
                int count = tagEvaluations.size();
                // 判断是投有输入状态了
                for (int i = 0; i < count; i++) {
                    EvaluateTag evaluateTag = tagEvaluations.get(i);
                    if (evaluateTag.process == 0) {
                        Toast.makeText(context, "请填完所有的症状情况，以便智能系统运算出更贴合你的建议。", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                        return;
                    }
                }
                // 判断是否打了星
                for (int i = 0; i < treatmentEvaluations.size(); i++) {
                    // Rejects a row whose star is empty or "0". A bar left at zero stars reports
                    // progress 0, which becomes "0".
                    EvaluateParam evaluateParam = treatmentEvaluations.get(i);
                    String star = evaluateParam.star;
                    if (TextUtils.isEmpty(star) || "0".equals(star)) {
                        Toast.makeText(context, "请评星", Toast.LENGTH_LONG).show();
                        submitButton.setEnabled(true);
                        return;
                    }
                }
                String content = JsonUtil.getInstance().toJson(treatmentEvaluations);
                content = JsonUtil.getInstance().toJson(tagEvaluations);
                if (NetworkUtil.isNetworkAvailable(this)) {

                    Bundle params = new Bundle();
                    EvaluatePostParam evaluatePostParam = new EvaluatePostParam();
                    // symptomsFeedback carries the symptom answers together with the full
                    // treatment record list. treatmentsFeedback carries the per-row ratings. Both
                    // are sent as JSON.
                    evaluatePostParam.detail = tagEvaluations;
                    evaluatePostParam.method = treatmentRecords;
                    content = JsonUtil.getInstance().toJson(evaluatePostParam);
                    params.putString("symptomsFeedback", content);
                    params.putString("treatmentsFeedback", JsonUtil.getInstance().toJson(treatmentEvaluations));
                    Bundle args = new Bundle();
                    args.putParcelable("ARGS_PARAMS", params);
                    args.putParcelable("ARGS_URI", Uri.parse("http://api.example/dym/treatment/feedback"));
                    // restartLoader replaces any earlier loader with id 1015, so every submit
                    // sends a new request with the current arguments.
                    loaderManager.restartLoader(1015, args, this);
                } else {
                    Toast.makeText(this, R.string.nonetpleasesetting, Toast.LENGTH_SHORT).show();
                }
            } else {
                Toast.makeText(this, R.string.nonetpleasesetting, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 获取此用户的症状
     */
    private void loadMethodTags() {
        // Only the first record's methodTagID is read, and each id is turned into a display name
        // through application.tagNames. If the ids are null the list stays empty and no symptom
        // group is shown.
        tagNames = new ArrayList<String>();
        int[] tagIDs = treatmentRecords.get(0).methodTagID;

        if (tagIDs != null) {
            for (int id : tagIDs) {
                tagNames.add(application.tagNames.get(id));
            }
        }
    }

    @Override
    public Loader<RESTLoader.RESTResponse> onCreateLoader(int id, Bundle args) {
        // Only id 1015 builds a POST loader, from the URI and form bundle packed in onClick. Any
        // other id returns null.
        RESTLoader restData = null;
        switch (id) {
        case 1015:
            Bundle data = args.getParcelable("ARGS_PARAMS");
            Uri postUri = args.getParcelable("ARGS_URI");
            restData = new RESTLoader(this, RESTLoader.HTTPVerb.POST, postUri, data);
            break;
        default:
            break;
        }
        return restData;
    }

    @Override
    public void onLoadFinished(Loader<RESTLoader.RESTResponse> loader, RESTLoader.RESTResponse data) {
        String json = data.getData();
        switch (loader.getId()) {
        case 1015: // 用户意见评价后数据
            // Success needs both HTTP 200 and the body code "1000". Every other outcome re-enables
            // the submit button so the user can try again.
            if (data.getCode() == 200) {
                if (!TextUtils.isEmpty(json)) {
                    ResultContent resultContent = JsonUtil.getInstance().fromJson(json, ResultContent.class);
                    if ("1000".equals(resultContent.code)) {
                        // Only entries with a non-empty treatment_id are removed from the alarm
                        // records. The rating and text listeners set that id from the row's
                        // record.
                        int count = treatmentEvaluations.size();
                        for (int i = 0; i < count; i++) {
                            EvaluateParam param = treatmentEvaluations.get(i);
                            // 将评价 的方法从alarm中移除
                            if (param != null && !TextUtils.isEmpty(param.treatment_id)) {
                                AlarmChecker.removeEvaluatedTreatment(periodIndices, application, param.treatment_id);
                            }
                        }
                        // RESULT_OK tells the caller that the evaluation went through.
                        setResult(RESULT_OK);
                        finish();
                        Toast.makeText(getApplicationContext(), "恭喜，评价完成！", Toast.LENGTH_SHORT).show();
                    } else {
                        submitButton.setEnabled(true);
                        Toast.makeText(getApplicationContext(), resultContent.message, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    submitButton.setEnabled(true);
                    Toast.makeText(getApplicationContext(), R.string.nonetpleasesetting, Toast.LENGTH_SHORT).show();
                }
            } else {
                submitButton.setEnabled(true);
                Toast.makeText(getApplicationContext(), R.string.nonetpleasesetting, Toast.LENGTH_SHORT).show();
            }
            break;
        }
        // Destroying the finished loader keeps its response from being delivered again when the
        // activity is recreated.
        if (loader != null) {
            // 执行完便销毁
            loaderManager.destroyLoader(loader.getId());
        }
    }

    @Override
    public void onLoaderReset(Loader<RESTLoader.RESTResponse> loader) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
        // Request code 10000 also closes this screen when the screen it started reports RESULT_OK.
        case 10000:
            if (resultCode == RESULT_OK) {
                finish();
            }
            break;

        default:
            break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        // onResume的时候记录一个时间为entertime=系统时间
        resumeTimeMillis = System.currentTimeMillis();
        application.trackEvent("EvaluateMethodActivity", "enter", null, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);

        // 在onPause的时候记录行为时间residencetime
        resumeTimeMillis = (System.currentTimeMillis() - resumeTimeMillis) / 1000;
        // By this point resumeTimeMillis holds whole seconds on screen. For example, resuming at
        // 1,000,000 ms and pausing at 1,065,500 ms gives 65, which is sent as the exit value.
        application.trackEvent("EvaluateMethodActivity", "exit", String.valueOf(resumeTimeMillis), null);
    }

    /**
     * 方法评价是否有效
     */
    final class MethodAdapter extends BaseExpandableListAdapter {

        @Override
        public int getGroupCount() {

            return groupCount;

        }

        /**
         * True only for group 0 while there are tags. loadMethodTags always assigns a list before
         * the adapter exists, so tagNames is never null here.
         */
        private boolean isSymptomGroup(int groupPosition) {
            return groupPosition == 0 && tagNames.size() > 0;
        }

        @Override
        public int getChildrenCount(int groupPosition) {
            // Group 0 lists symptom tags when there are any and any other group lists treatment
            // records, matching the order of groupCount in initViews.
            return isSymptomGroup(groupPosition) ? tagNames.size() : treatmentRecords.size();
        }

        @Override
        public Object getGroup(int groupPosition) {
            // Group objects and ids are not used by this adapter. All ids are 0 and hasStableIds
            // is false, so the list does not rely on them.
            return null;
        }

        @Override
        public Object getChild(int groupPosition, int childPosition) {
            return isSymptomGroup(groupPosition) ? tagNames.get(childPosition) : treatmentRecords.get(childPosition);
        }

        @Override
        public long getGroupId(int groupPosition) {
            return 0;
        }

        @Override
        public long getChildId(int groupPosition, int childPosition) {
            return 0;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            // Rows are not selectable. Input happens through the radio group, rating bar and text
            // field inside each row.
            return false;
        }

        @Override
        public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
            // The symptom group gets a plain heading. The treatment heading also shows the period
            // text from AlarmChecker when that text is not empty.
            if (isSymptomGroup(groupPosition)) {
                convertView = inflater.inflate(R.layout.evaluate_list_head, null);
            } else {
                convertView = inflater.inflate(R.layout.evalute_method_title, null);
                TextView showperoidTime = (TextView) convertView.findViewById(R.id.showperoidTime);
                String period = AlarmChecker.getPeriodTime();
                if (!TextUtils.isEmpty(period)) {
                    showperoidTime.setText(period);
                }
            }
            return convertView;
        }

        @Override
        public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {

            // Each row view is inflated fresh, so its listeners are bound to this call's
            // childPosition and record.
            if (isSymptomGroup(groupPosition)) {
                convertView = inflater.inflate(R.layout.listevalutetagitem, null);
                final EvaluateTagHolder evaluateTagHolder = new EvaluateTagHolder(convertView);
                convertView.setTag(evaluateTagHolder);
                final String tagName = (String) getChild(groupPosition, childPosition);
                evaluateTagHolder.tagName.setText(tagName);

                // Maps the four buttons to process 1 to 4 and replaces the entry at this row's
                // position. Keeping the tag name keeps the map aligned with tagNames.
                evaluateTagHolder.radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(RadioGroup group, int checkedId) {
                        if (checkedId == R.id.changebadbutton) {
                            EvaluateTag evaluateTag = new EvaluateTag();
                            evaluateTag.process = 1;
                            evaluateTag.tag = tagName;
                            tagEvaluations.put(childPosition, evaluateTag);
                        } else if (checkedId == R.id.nochangebutton) {
                            EvaluateTag evaluateTag = new EvaluateTag();
                            evaluateTag.process = 2;
                            evaluateTag.tag = tagName;
                            tagEvaluations.put(childPosition, evaluateTag);
                        } else if (checkedId == R.id.changelightgoodbutton) {
                            EvaluateTag evaluateTag = new EvaluateTag();
                            evaluateTag.process = 3;
                            evaluateTag.tag = tagName;
                            tagEvaluations.put(childPosition, evaluateTag);
                        } else if (checkedId == R.id.changegoodbutton) {
                            EvaluateTag evaluateTag = new EvaluateTag();
                            evaluateTag.process = 4;
                            evaluateTag.tag = tagName;
                            tagEvaluations.put(childPosition, evaluateTag);
                        }
                    }
                });

                // The first row gets the first-row background even if it is also the last. For
                // example, a single tag uses only listview_item_first_bg.
                if (childPosition == 0) {
                    convertView.setBackgroundResource(R.drawable.listview_item_first_bg);
                } else {
                    if (childPosition == getChildrenCount(groupPosition) - 1) {
                        convertView.setBackgroundResource(R.drawable.listview_item_last_bg);
                    } else {
                        convertView.setBackgroundResource(R.drawable.listview_item_bg);
                    }
                }
            } else {
                convertView = inflater.inflate(R.layout.evaluatelistitem, null);
                final EvaluateItemHolder evaluateItemHolder = new EvaluateItemHolder(convertView);
                convertView.setTag(evaluateItemHolder);

                final MyTreatmentRecord record = (MyTreatmentRecord) getChild(groupPosition, childPosition);
                EvaluateParam param = new EvaluateParam();
                // Any entry already stored at this position is shown again, so a rating and text
                // entered before the row was rebuilt come back.
                if (treatmentEvaluations.containsKey(childPosition)) {
                    param = treatmentEvaluations.get(childPosition);
                }
                String methodName = record.methodName;
                evaluateItemHolder.methodName.setText(methodName);
                if (param != null) {
                    if (!TextUtils.isEmpty(param.star)) {
                        // star holds the string form of getProgress, so it parses back to a float
                        // for the bar.
                        evaluateItemHolder.ratingBar.setRating(Float.valueOf(param.star));
                    }
                    if (!TextUtils.isEmpty(param.content)) {
                        evaluateItemHolder.contentEdit.setText(param.content);
                    }
                }

                if (childPosition == 0) {
                    convertView.setBackgroundResource(R.drawable.listview_item_first_bg);
                } else {
                    // The last row, at count minus one, gets the last-row background.
                    if (childPosition == getChildrenCount(groupPosition) - 1) {
                        convertView.setBackgroundResource(R.drawable.listview_item_last_bg);
                    } else {
                        convertView.setBackgroundResource(R.drawable.listview_item_bg);
                    }
                }

                // rowParam keeps the latest star and text for this row. The rating listener copies
                // the text from it and the text watcher copies the star, each when building a
                // fresh entry. For example, rating 4 and then typing a note leaves the map with
                // star "4" and that note.
                final EvaluateParam rowParam = new EvaluateParam();
                if (param != null) {
                    rowParam.star = param.star;
                    rowParam.content = param.content;
                }
                evaluateItemHolder.ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        // The star value comes from the bar's progress, not from the float rating
                        // argument.
                        String t = "" + ratingBar.getProgress();
                        rowParam.star = t;
                        EvaluateParam param = new EvaluateParam();
                        String type = record.treatmentType;
                        // ctype follows treatmentType: "treatment" gives "1", "pianfang" gives
                        // "2", and any other value, null included, gives "3". category and pid are
                        // always 0.
                        param.category = 0;
                        if ("treatment".equals(type)) {
                            param.ctype = "1";
                        } else if ("pianfang".equals(type)) {
                            param.ctype = "2";
                        } else {
                            param.ctype = "3";
                        }
                        param.pid = 0;
                        param.content = rowParam.content;
                        param.treatment_id = record.treatmentID;
                        param.star = t;
                        treatmentEvaluations.put(childPosition, param);
                    }
                });

                // Remembers the row tapped last. Returning false lets the text field still handle
                // the touch itself.
                evaluateItemHolder.contentEdit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            expandedChildPosition = childPosition;
                        }
                        return false;
                    }
                });

                // After the row is rebuilt, focus returns to the text field of the row tapped
                // last, and the cursor moves to the end of its text.
                evaluateItemHolder.contentEdit.clearFocus();
                if (expandedChildPosition != -1) {
                    if (expandedChildPosition == childPosition) {
                        evaluateItemHolder.contentEdit.requestFocus();
                    }
                }
                evaluateItemHolder.contentEdit.setSelection(evaluateItemHolder.contentEdit.getText().length());
                evaluateItemHolder.contentEdit.addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // Each change rebuilds this row's entry with the full text and the last
                        // known star from rowParam. ctype is chosen as in the rating listener.
                        String t = evaluateItemHolder.contentEdit.getText().toString();
                        rowParam.content = t;
                        EvaluateParam param = new EvaluateParam();
                        String type = record.treatmentType;
                        param.category = 0;
                        if ("treatment".equals(type)) {
                            param.ctype = "1";
                        } else if ("pianfang".equals(type)) {
                            param.ctype = "2";
                        } else {
                            param.ctype = "3";
                        }
                        param.pid = 0;
                        param.content = t;
                        param.treatment_id = record.treatmentID;
                        param.star = rowParam.star;
                        treatmentEvaluations.put(childPosition, param);
                    }
                });

            }
            return convertView;

        }
    }
}
