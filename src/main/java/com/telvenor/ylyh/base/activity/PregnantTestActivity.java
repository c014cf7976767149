/*
 * Runs a pregnancy self-test questionnaire. onCreate loads question groups into a SparseArray, and
 * the inner QuestionAdapter renders one row per group: radio buttons, a nested option list, a
 * height and weight panel or tags, depending on the group's type. Answers live in the static
 * PregnantTestHelper.checkedTags map, which the helper's listeners also use. Height and weight are
 * written straight onto application.user by OnActionTaken when the picker dialogs opened by
 * showFragment report back. onClick checks the inputs, stores them and passes the selected ids to
 * MyDiagnosisPageActivity; a RESULT_OK from that screen finishes this one too.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.cache.StatusCache;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.RecordWeightFragment;
import com.telvenor.ylyh.base.dialog.TestCategory;
import com.telvenor.ylyh.base.pregnant.util.PregnantQuestionLoader;
import com.telvenor.ylyh.base.pregnant.util.PregnantTestHelper;
import com.telvenor.ylyh.base.pregnant.util.TestCategoryClickListener;
import com.telvenor.ylyh.base.pregnant.util.ResultCategoryClickListener;
import com.telvenor.ylyh.base.pregnant.util.TagClickListener;
import com.telvenor.ylyh.base.pregnant.util.RadioChangeListener;
import com.telvenor.ylyh.base.test.QuestionViewHolder;
import com.telvenor.ylyh.base.util.ActivityUtil;
import com.telvenor.ylyh.base.util.AlarmScheduler;
import com.telvenor.ylyh.base.util.DensityUtil;
import com.telvenor.ylyh.base.util.DeviceUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SelectionUtil;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.view.FixedListView;
import com.telvenor.ylyh.base.view.ScrollViewExtend;
import com.telvenor.ylyh.base.widget.FlowLayout;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 易孕自测
 *
 */
public class PregnantTestActivity extends BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {
    private static final String TAG = LogUtil.getTag(PregnantTestActivity.class);
    LayoutInflater layoutInflater;
    QuestionAdapter questionAdapter;
    SparseArray<List<YMQuestion>> questionGroups;
    FixedListView questionList;
    ScrollViewExtend scrollView;
    LinearLayout submitLayout;
    LinearLayout testLayout;
    TextView heightText;
    TextView weightText;
    Context context;
    /**
     * Holds the "starthome" extra, which is copied unchanged onto the intent for the diagnosis
     * screen on submit.
     */
    boolean startedFromHome;
    /**
     * Milliseconds set in onStart; onDestroy overwrites it with elapsed seconds for the exit
     * event.
     */
    long enterTime = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pregnanttest);
        startedFromHome = getIntent().getBooleanExtra("starthome", false);

        ImageView topImageView = (ImageView) findViewById(R.id.showheaderViewforpregnanttest);
        topImageView.setVisibility(View.VISIBLE);
        // Both start modes begin with PregnantTestHelper.reset() and show the shared intro header,
        // each with its own step arguments and header image. Any other launch rebuilds the answers
        // from the cached test result and hides both header views instead.
        if (getIntent().getBooleanExtra("isStart", false)) {
            PregnantTestHelper.reset();

            findViewById(R.id.commonheaderpart).setVisibility(View.VISIBLE);
            ActivityUtil.setupIntroHeader(this, 2, false);
            topImageView.setImageResource(R.drawable.intro_header_2);
        } else if (getIntent().getBooleanExtra("isTestDiseaseStart", false)) {
            PregnantTestHelper.reset();
            findViewById(R.id.commonheaderpart).setVisibility(View.VISIBLE);
            ActivityUtil.setupIntroHeader(this, 1, true);
            topImageView.setImageResource(R.drawable.intro_header_2_1);
        } else {
            // A fresh map replaces whatever the helper held, and each id in the cached result's
            // detail array is marked true, so rows drawn later show the earlier answers as
            // checked. With no cached result or no detail array, the map stays empty.
            PregnantTestHelper.checkedTags = new HashMap<>();
            Userybtest userybtest = StatusCache.getInstance().getUserYbTest();
            if (userybtest != null && userybtest.detail != null) {
                for (int temp : userybtest.detail) {
                    PregnantTestHelper.checkedTags.put(temp, true);
                }
            }
            topImageView.setVisibility(View.GONE);
            findViewById(R.id.commonheaderpart).setVisibility(View.GONE);
        }

        layoutInflater = getLayoutInflater();
        context = this;
        TextView headerTitle = (TextView) findViewById(R.id.header_title);
        headerTitle.setText(R.string.pregnanttest);
        scrollView = (ScrollViewExtend) findViewById(R.id.myscorllview);
        questionList = (FixedListView) findViewById(R.id.pregnantlist);
        testLayout = (LinearLayout) findViewById(R.id.testlayout);
        // When this returns null or no groups, no adapter is set and the list stays empty.
        questionGroups = PregnantQuestionLoader.loadQuestionsByType(application);
        submitLayout = (LinearLayout) findViewById(R.id.submitbuttonLinear);
        ScrollViewExtend scrollViewExtend = (ScrollViewExtend) findViewById(R.id.myscorllview);
        scrollViewExtend.pullEnabled = false;
        if (questionGroups != null && questionGroups.size() > 0) {
            questionAdapter = new QuestionAdapter();
            questionList.setAdapter(questionAdapter);
        }
        // Starts the page scrolled to the top.
        scrollView.smoothScrollTo(0, 0);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Leaving through the header's left button clears the shared helper state before
        // finishing, as onBackPressed does.
        if (id == R.id.header_btn_left) {
            PregnantTestHelper.reset();
            finish();
        } else if (id == R.id.submitbutton) {
            Map<Integer, Boolean> checkedTags = PregnantTestHelper.checkedTags;
            double height = application.user.height;
            double weight = application.user.weight;
            boolean canSubmit = true;
            // A height or weight of exactly 0 blocks submission. Both fields show their hint text
            // while the value is 0 (see OnActionTaken and the type 4 row).
            if (height == 0 || weight == 0) {
                canSubmit = false;
            }
            if (canSubmit) {
                // 处理提交数据
                application.saveUser();
                Intent intent = new Intent();
                ArrayList<Integer> selected = SelectionUtil.toSelectedIds(checkedTags);
                // 必须选择一个造人时间
                List<Integer> haveOne = DeviceUtil.intersect(selected, DeviceUtil.toIntegerList(new int[]{229, 228, 219, 220, 221}));
                canSubmit = haveOne != null && haveOne.size() > 0;
                if (canSubmit) {
                    // The analytics event name depends on whether the screen was launched with
                    // "isStart". Nothing is sent when statistics are disabled.
                    if (DeviceUtil.isStatEnabled(context)) {
                        if (getIntent().getBooleanExtra("isStart", false)) {
                            MobclickAgent.onEvent(this, "NEWX005-105");
                        } else {
                            MobclickAgent.onEvent(this, "X005-105");
                        }
                    }
                    intent.putExtra("select", selected);
                    // Before the diagnosis screen opens, shared things are reset, alarms are
                    // rescheduled and the selected ids are stored with height and weight through
                    // StatusCache.
                    ThingsManager.getInstance().resetAllThings();
                    AlarmScheduler.rescheduleAlarms(context, application);
                    int[] selectedIds = DeviceUtil.toIntArray(selected);
                    StatusCache.getInstance().saveTestResult(selectedIds, height, weight);
                    // Both launch-mode flags and "starthome" are copied onto the intent.
                    // onActivityResult ignores request code 10000 and acts only on the result
                    // code.
                    intent.putExtra("isTestDiseaseStart", getIntent().getBooleanExtra("isTestDiseaseStart", false));
                    intent.putExtra("isStart", getIntent().getBooleanExtra("isStart", false));

                    intent.putExtra("starthome", startedFromHome);
                    intent.setClass(context, MyDiagnosisPageActivity.class);
                    startActivityForResult(intent, 10000);
                } else {
                    // Scrolls to a fixed pixel offset before the toast.
                    scrollView.smoothScrollTo(0, 150);
                    Toast.makeText(context, "一定要选择造人时间哦！", Toast.LENGTH_SHORT).show();
                }

            } else {
                // Scrolls to a fixed pixel offset before the toast.
                scrollView.smoothScrollTo(0, 850);
                Toast.makeText(context, "请输入身高和体重!", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows the TestCategory or RecordWeightFragment dialog, seeded with the current height or
     * weight from application.user. Any fragment already holding the same tag is removed in the
     * same transaction, so only one copy is shown. Exceptions are only logged.
     */
    public final void showFragment(FragmentActivity activity, String tag) {
        try {
            FragmentManager fm = activity.getSupportFragmentManager();
            Fragment oldFrag = fm.findFragmentByTag(tag);
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (oldFrag != null) {
                fragmentTransaction.remove(oldFrag);
            }
            // Adds the transaction to the back stack, so pressing back dismisses the dialog and
            // restores the previous fragment state.
            fragmentTransaction.addToBackStack(null);

            if (TestCategory.TAG.equals(tag)) {
                TestCategory tc = new TestCategory();
                Bundle args = new Bundle();
                args.putDouble("height", application.user.height);
                tc.setArguments(args);
                tc.show(fragmentTransaction, TestCategory.TAG);
            }

            if (RecordWeightFragment.TAG.equals(tag)) {

                RecordWeightFragment dialog = new RecordWeightFragment();
                Bundle args = new Bundle();
                args.putDouble("weight", application.user.weight);
                dialog.setArguments(args);
                dialog.show(fragmentTransaction, RecordWeightFragment.TAG);
            }
        } catch (Exception e) {
            LogUtil.e(TAG, e.getLocalizedMessage());
        }
    }

    @Override
    public void onBackPressed() {

        super.onBackPressed();
        // Clears the shared helper state after the default back handling finishes the activity.
        PregnantTestHelper.reset();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any request whose result is RESULT_OK passes that result up and finishes this screen, so
        // accepting the diagnosis closes the whole flow. Other results leave the screen open.
        if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            PregnantTestHelper.reset();
            finish();
        }
    }

    @Override
    public void OnActionTaken(Bundle args, String TAG) {

        // The weight arrives as two ints joined as text: beforedecimal 55 and afterdecimal 3 give
        // "55.3", which parses to 55.3. A result of 0 restores the hint text. The value is written
        // to application.user either way.
        if (RecordWeightFragment.TAG.equals(TAG) && args.containsKey("beforedecimal") && args.containsKey("afterdecimal")) {
            double result = Double.parseDouble(args.getInt("beforedecimal") + "." + args.getInt("afterdecimal"));
            // Finds the first view with this id in the list's current rows, which is the field in
            // the type 4 row's bmi_layout.
            weightText = (TextView) questionList.findViewById(R.id.inputweight);
            if (result != 0) {
                weightText.setText(String.valueOf(result));
            } else {
                weightText.setText("我的体重");
            }
            application.user.weight = result;
        }

        if (TestCategory.TAG.equals(TAG) && args.containsKey("hundred")) {

            // The height is rebuilt from three digits: hundred 1, ten 6 and bits 5 give 165, shown
            // as "165.0". As with weight, 0 restores the hint text and the value is stored on
            // application.user.
            double result = Double.parseDouble(String.valueOf(args.getInt("hundred") * 100 + args.getInt("ten") * 10 + args.getInt("bits")));
            heightText = (TextView) questionList.findViewById(R.id.inputheight);
            if (result != 0) {
                heightText.setText(String.valueOf(result));
            } else {
                heightText.setText("我的身高");
            }
            application.user.height = result;
        }
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();

    }

    @Override
    protected void onStart() {
        // Records the entry time and sends the enter event each time the activity becomes visible.
        enterTime = System.currentTimeMillis();
        application.trackEvent("PregnantTestActivity", "enter", "other", null);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // 停留时长（秒）
        enterTime = (System.currentTimeMillis() - enterTime) / 1000;
        application.trackEvent("PregnantTestActivity", "exit", String.valueOf(enterTime), null);
        super.onDestroy();
    }

    /**
     * Builds one row per question group. Rows follow the SparseArray's ascending key order,
     * because getQuestions reads the keys with keyAt.
     */
    final class QuestionAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            return questionGroups.size();
        }

        @Override
        public final Object getItem(int position) {
            return getQuestions(position);
        }

        /**
         * position must be below questionGroups.size(). The list of questions stored under that
         * key is returned.
         */
        private List<YMQuestion> getQuestions(int position) {
            return questionGroups.get(questionGroups.keyAt(position));
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @Override
        public final View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A new row inflates list_item_pregnanttest and stores its
            // QuestionViewHolder as the tag; a reused row takes the holder back. Each branch below
            // therefore clears or resets the views it fills.
            QuestionViewHolder holder = null;
            if (convertView == null) {
                convertView = layoutInflater.inflate(R.layout.list_item_pregnanttest, null);
                holder = new QuestionViewHolder(context, application, convertView, getSupportFragmentManager());
                convertView.setTag(holder);
            } else {
                holder = (QuestionViewHolder) convertView.getTag();
            }
            List<YMQuestion> questions = getQuestions(position);
            // The shared helper is passed to every listener built below. Its inflater is refreshed
            // from the helper's activity before use.
            PregnantTestHelper helper = PregnantTestHelper.getInstance(holder.activity, holder.application, holder.fragmentManager);
            TextView titleText = holder.titleText;
            TextView multiChoiceHint = holder.multiChoiceHint;
            TextView descriptionText = holder.descriptionText;
            FlowLayout tagLayout = holder.tagLayout;
            LinearLayout contentLayout = holder.contentLayout;
            helper.inflater = helper.activity.getLayoutInflater();
            // The row's type is taken from the group's first question, so an empty group fails
            // here.
            int type = questions.get(0).type;
            descriptionText.setText("");
            String title = "";
            // An unknown type leaves the title empty.
            switch (type) {
                case 1:
                    title = "是否有以下疾病？";
                    break;
                case 2:
                    title = "我的造人计划开始多久了";
                    break;
                case 3:
                    title = "我的基本情况";
                    break;
                case 4:
                    title = "更标准的身材令孕育过程更轻松";
                    break;
                case 5:
                    title = "我有这些不良生活习惯";
                    break;
                case 6:
                    title = "这些问题令我担心";
                    break;
                default:
                    break;
            }
            titleText.setText(title);
            // The multi-choice hint is shown only for types 5 and 6.
            if (type != 5 && type != 6) {
                multiChoiceHint.setVisibility(View.GONE);
            } else {
                multiChoiceHint.setVisibility(View.VISIBLE);
            }
            titleText.setVisibility(View.VISIBLE);
            descriptionText.setVisibility(View.VISIBLE);
            switch (type) {
                case 2: {
                    // 造人时间单选
                    contentLayout.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.VISIBLE);
                    tagLayout.removeAllViews();
                    View radioView = LayoutInflater.from(helper.activity).inflate(R.layout.pregnant_testradiogroup, null);
                    RadioGroup radioGroup = (RadioGroup) radioView.findViewById(R.id.testgroup);
                    // Each of the five radio buttons is restored only when its id has an entry in
                    // checkedTags. It takes its checked state from that entry and loses its
                    // default button drawable.
                    if (PregnantTestHelper.checkedTags.containsKey(228)) {
                        RadioButton button = (RadioButton) radioView.findViewById(R.id.nostart);
                        button.setButtonDrawable(null);
                        button.setChecked(PregnantTestHelper.checkedTags.get(228).booleanValue());
                    }
                    if (PregnantTestHelper.checkedTags.containsKey(219)) {
                        RadioButton button = (RadioButton) radioView.findViewById(R.id.lowerthreemonth);
                        button.setButtonDrawable(null);
                        button.setChecked(PregnantTestHelper.checkedTags.get(219).booleanValue());
                    }
                    if (PregnantTestHelper.checkedTags.containsKey(220)) {
                        RadioButton button = (RadioButton) radioView.findViewById(R.id.halfyear);
                        button.setButtonDrawable(null);
                        button.setChecked(PregnantTestHelper.checkedTags.get(220).booleanValue());
                    }
                    if (PregnantTestHelper.checkedTags.containsKey(221)) {
                        RadioButton button = (RadioButton) radioView.findViewById(R.id.oneyear);
                        button.setButtonDrawable(null);
                        button.setChecked(PregnantTestHelper.checkedTags.get(221).booleanValue());
                    }
                    if (PregnantTestHelper.checkedTags.containsKey(229)) {
                        RadioButton button = (RadioButton) radioView.findViewById(R.id.highoneyear);
                        button.setButtonDrawable(null);
                        button.setChecked(PregnantTestHelper.checkedTags.get(229).booleanValue());
                    }
                    // The listener is attached after the checked states are restored, so restoring
                    // does not trigger it. Later changes reach the helper along with this group's
                    // questions.
                    radioGroup.setOnCheckedChangeListener(new RadioChangeListener(helper, questions));
                    tagLayout.addView(radioView);
                    break;
                }
                case 3:
                // Types 3 and 6 are drawn as a nested list through the helper's own
                // QuestionAdapter. The content layout is emptied first because the row may be
                // recycled.
                case 6: {
                    contentLayout.setVisibility(View.VISIBLE);
                    tagLayout.setVisibility(View.GONE);
                    contentLayout.removeAllViews();
                    FixedListView optionList = (FixedListView) helper.inflater.inflate(R.layout.pregnantitem_listview, null);
                    optionList.setAdapter(helper.new QuestionAdapter(questions));
                    contentLayout.addView(optionList);
                    break;
                }
                case 4: {
                    // 身高体重及额外选项
                    contentLayout.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.VISIBLE);
                    tagLayout.removeAllViews();
                    // Ends with the tag layout hidden and the content layout shown. Both are
                    // cleared first because the row may have been recycled from another type.
                    tagLayout.setVisibility(View.GONE);
                    contentLayout.setVisibility(View.VISIBLE);
                    contentLayout.removeAllViews();
                    View bmiView = LayoutInflater.from(helper.activity).inflate(R.layout.bmi_layout, null);
                    TextView inputHeight = (TextView) bmiView.findViewById(R.id.inputheight);
                    // A stored value of 0 counts as not yet entered, so the field keeps the
                    // layout's hint.
                    if (helper.application.user.height != 0) {
                        inputHeight.setText(String.valueOf(helper.application.user.height));
                    }
                    // Tapping the height or weight field opens a picker through these listeners;
                    // the chosen value returns through OnActionTaken.
                    inputHeight.setOnClickListener(new TestCategoryClickListener(helper));
                    TextView inputWeight = (TextView) bmiView.findViewById(R.id.inputweight);
                    if (helper.application.user.weight != 0) {
                        inputWeight.setText(String.valueOf(helper.application.user.weight));
                    }
                    inputWeight.setOnClickListener(new ResultCategoryClickListener(helper));
                    contentLayout.addView(bmiView);
                    // In this group, only the question with tag id 234 becomes a checkbox below
                    // the panel; other questions add nothing.
                    for (YMQuestion question : questions) {
                        int tagID = question.tagID;
                        switch (tagID) {
                            case 234: {
                                CheckBox box = new CheckBox(helper.activity);
                                boolean checked = false;
                                if (PregnantTestHelper.checkedTags.containsKey(tagID)) {
                                    checked = PregnantTestHelper.checkedTags.get(tagID).booleanValue();
                                }
                                box.setChecked(checked);
                                box.setButtonDrawable(helper.activity.getResources().getDrawable(R.drawable.yb_radio));
                                box.setCompoundDrawablePadding(DensityUtil.dip2px(helper.activity, 10.0F));
                                box.setText(question.tag);
                                box.setChecked(checked);
                                // The checkbox takes the tag id as its view id, and
                                // TagClickListener gets the same id.
                                box.setId(question.tagID);
                                box.setHeight(DensityUtil.dip2px(helper.activity, 47.0F));
                                // On API level 16 and older, sets 26 dp left and 11 dp right
                                // padding.
                                if (Build.VERSION.SDK_INT <= 16) {
                                    box.setPadding(DensityUtil.dip2px(helper.activity, 26.0F), 0,
                                            DensityUtil.dip2px(helper.activity, 11.0F), 0);
                                }
                                box.setTextColor(helper.activity.getResources().getColor(R.color.gray));
                                // Unit 1 is TypedValue.COMPLEX_UNIT_DIP, so the text size is 14
                                // dp.
                                box.setTextSize(1, 14.0F);
                                box.setOnClickListener(new TagClickListener(helper, tagID, box));
                                View divider = new View(helper.activity);
                                // Adds a full-width divider, 2 pixels tall, after the checkbox.
                                divider.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 2));
                                divider.setBackgroundColor(Color.parseColor("#13000000"));
                                contentLayout.addView(box);
                                contentLayout.addView(divider);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                    break;
                }
                default:
                    // Types 1 and 5, and any other type, are drawn as tags by helper.fillTags.
                    contentLayout.setVisibility(View.GONE);
                    tagLayout.setVisibility(View.VISIBLE);
                    helper.fillTags(tagLayout, questions);
                    break;
            }
            return convertView;
        }

    }
}
