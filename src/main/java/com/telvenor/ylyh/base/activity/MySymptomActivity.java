/*
 * Lets the user add their own symptoms with four degree levels, list the active ones and remove
 * them. Symptoms for the current user with status 1 are read from the local database into
 * mySymptoms, and the inner adapter reads that field directly, so each add or delete reloads the
 * list and then creates or notifies the adapter. Deleting goes through a confirm dialog: the row's
 * delete button opens it, and OnActionTaken either asks a second time when saved day records still
 * name the symptom, or marks the symptom deleted and updates those records. Each path that changes
 * data sets RESULT_OK for the caller.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.dialog.ConfirmDialogFragment;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.test.SymptomViewHolder;
import com.telvenor.ylyh.base.model.SymptomSelect;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.view.FixedListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.umeng.analytics.MobclickAgent;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class MySymptomActivity extends BaseActivity2 implements View.OnClickListener, BaseDialogFragment.OnActionListener {
    private static final String LOG_TAG = LogUtil.getTag(MySymptomActivity.class);
    // 我的症状列表
    FixedListView customSymptomList;
    // 症状名称输入框
    EditText symptomNameInput;
    // 症状等级输入框
    EditText degreeInput1;
    EditText degreeInput2;
    EditText degreeInput3;
    EditText degreeInput4;
    // 症状adapter
    SymptomAdapter adapter;
    // 我的症状列表数据
    List<MySymptom> mySymptoms;
    /**
     * Holds the activity itself; the adapter uses it to inflate row layouts.
     */
    Context context;
    // 进入时间
    long enterTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_addsymptom);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
                | WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);// 输入时间布局不被顶上去
        context = this;

        TextView title = (TextView) findViewById(R.id.header_title);
        title.setText(R.string.definesymptom);
        customSymptomList = (FixedListView) findViewById(R.id.list_custom_symptom);

        symptomNameInput = (EditText) findViewById(R.id.symptom_name);
        degreeInput1 = (EditText) findViewById(R.id.cd_1);
        degreeInput2 = (EditText) findViewById(R.id.cd_2);
        degreeInput3 = (EditText) findViewById(R.id.cd_3);
        degreeInput4 = (EditText) findViewById(R.id.cd_4);

        // The adapter is attached only when at least one symptom exists; otherwise it stays null
        // until the first successful add in onClick creates it.
        loadSymptoms();

        if (mySymptoms != null && mySymptoms.size() > 0) {
            adapter = new SymptomAdapter();
            customSymptomList.setAdapter(adapter);
        }
    }

    /**
     * 读取所有我的症状
     */
    private void loadSymptoms() {
        // If the query throws, mySymptoms keeps whatever it held before and the cache reset below
        // is skipped.
        try {
            // Only rows with status 1 count as active, and deletion sets status to 0, so a deleted
            // symptom drops out on the next load.
            QueryBuilder<MySymptom, Integer> mySymptomQueryBuilder = application.dbHelper.getMySymptomDao()
                    .queryBuilder();
            mySymptomQueryBuilder.where().eq("uid", application.user.suid).and()
                    .eq("status", 1);
            // This assigns a new list object rather than filling the old one, which is why the
            // adapter reads the field on every call instead of keeping its own reference.
            mySymptoms = mySymptomQueryBuilder.query();
            // the day's symptom dialog rebuilds its lists with the changed symptoms
            application.symptomSortContent = null;
        } catch (Exception e) {
            LOG_TAG.toString();
            e.getLocalizedMessage();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_btn) {
            // Dashes are stripped from each level because the four levels are joined with "-" into
            // one string, and a dash inside a level would add extra parts; for example "a-b"
            // becomes "ab".
            String symptomName = symptomNameInput.getText().toString().trim();
            String cd1 = degreeInput1.getText().toString().trim();
            if (cd1.contains("-")) {
                cd1 = cd1.replace("-", "");
            }
            String cd2 = degreeInput2.getText().toString().trim();
            if (cd2.contains("-")) {
                cd2 = cd2.replace("-", "");
            }
            String cd3 = degreeInput3.getText().toString().trim();
            if (cd3.contains("-")) {
                cd3 = cd3.replace("-", "");
            }
            String cd4 = degreeInput4.getText().toString().trim();
            if (cd4.contains("-")) {
                cd4 = cd4.replace("-", "");
            }
            // Only the name is required; any empty level is filled with a fixed default word for
            // its position.
            if (!TextUtils.isEmpty(symptomName)) {
                MySymptom mySymptom = new MySymptom();
                mySymptom.symptomName = symptomName;

                // Builds "level1-level2-level3-level4" with exactly three dashes; for example
                // inputs "x", "", "y", "" give "x-轻-y-重".
                StringBuilder degree = new StringBuilder();

                if (!TextUtils.isEmpty(cd1)) {
                    degree.append(cd1);
                } else {
                    degree.append("正常");
                }

                degree.append("-");

                if (!TextUtils.isEmpty(cd2)) {
                    degree.append(cd2);
                } else {
                    degree.append("轻");
                }

                degree.append("-");

                if (!TextUtils.isEmpty(cd3)) {
                    degree.append(cd3);
                } else {
                    degree.append("中");
                }

                degree.append("-");

                if (!TextUtils.isEmpty(cd4)) {
                    degree.append(cd4);
                } else {
                    degree.append("重");
                }

                mySymptom.degree = degree.toString();

                // A false result shows the long toast and leaves the inputs as typed, so the user
                // can edit them and try again.
                boolean added = SymptomHelper.addMySymptom(application, mySymptom);
                if (added) {
                    setResult(RESULT_OK);
                    Toast.makeText(MySymptomActivity.this, "添加成功", Toast.LENGTH_SHORT).show();
                    // The inputs are cleared so the next add starts empty, then the list is
                    // reloaded and either gets a new adapter (no symptoms before) or a notify on
                    // the existing one.
                    symptomNameInput.setText("");
                    degreeInput1.setText("");
                    degreeInput2.setText("");
                    degreeInput3.setText("");
                    degreeInput4.setText("");
                    loadSymptoms();
                    if (adapter == null) {
                        adapter = new SymptomAdapter();
                        customSymptomList.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    Toast.makeText(MySymptomActivity.this, "该症状已经添加过了!", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(MySymptomActivity.this, "请输入症状名称", Toast.LENGTH_LONG).show();
            }
        } else if (id == R.id.header_btn_left) {
            // The header button and onBackPressed both return RESULT_OK whether or not anything
            // changed.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        // Paired with the call in onPause so the analytics agent can track time on this screen.
        MobclickAgent.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        super.onPause();
    }

    @Override
    protected void onStart() {
        // onStart can run several times over the activity's life; each call resets enterTime, so
        // the time reported in onDestroy counts from the latest start.
        enterTime = System.currentTimeMillis();
        application.trackEvent("MySymptomActivity", "enter", "other", null);
        super.onStart();
    }

    @Override
    protected void onDestroy() {
        // Milliseconds become whole seconds by integer division; for example 90,500 ms is reported
        // as 90.
        enterTime = System.currentTimeMillis() - enterTime;
        enterTime = enterTime / 1000;
        application.trackEvent("MySymptomActivity", "exit", String.valueOf(enterTime), null);
        super.onDestroy();
    }

    /**
     * 删除症状
     */
    @Override
    public void OnActionTaken(Bundle bundleParams, String tag) {
        // The tag check ignores other dialogs; the bundle carries the symptom and the isSure flag
        // set by whoever opened the dialog.
        if (ConfirmDialogFragment.TAG.equals(tag) && bundleParams != null) {
            MySymptom mySymptom = (MySymptom) bundleParams.getSerializable("mysymptom");
            boolean canBeDeleted = bundleParams.getBoolean("isSure");
            // The first confirmation (isSure true) for a symptom that a day record still names
            // opens a second dialog with isSure false; when that one reports back, canBeDeleted is
            // false, so the else branch deletes. A symptom that no record names is deleted after
            // the first confirmation.
            if (canBeDeleted && isSymptomInUse(mySymptom)) {
                ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                confirmDialog.message = getString(R.string.noteuserdelete);
                Bundle bundle = new Bundle();
                bundle.putBoolean("isSure", false);
                bundle.putSerializable("mysymptom", mySymptom);
                confirmDialog.setArguments(bundle);
                confirmDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
            } else {
                try {
                    Dao<MySymptom, Integer> mySymptomDaoOpe = application.dbHelper.getMySymptomDao();
                    // Soft delete: the row stays in the table, status 0 keeps it out of
                    // loadSymptoms, and isdel 1 keeps it from counting as another live symptom in
                    // clearSymptomFromRecords.
                    mySymptom.status = 0;
                    mySymptom.isdel = 1;
                    mySymptom.deleteTime = AppConstants.DATE_FORMAT.format(new Date());
                    mySymptom.has_local_change = 1;
                    mySymptomDaoOpe.update(mySymptom);

                    // Reached only if the update did not throw.
                    clearSymptomFromRecords(mySymptom);
                } catch (Exception e) {
                    LOG_TAG.toString();
                    e.getLocalizedMessage();
                }
                // Reloads even when the delete threw, so the list shows what the database holds.
                loadSymptoms();
                setResult(RESULT_OK);
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }

    }

    /**
     * 从症状记录中清除该症状
     */
    private void clearSymptomFromRecords(MySymptom mySymptom) {
        try {
            String uid = application.user.suid;
            QueryBuilder<MySymptomRecord, String> mySymptomRecordQueryBuilder = application.dbHelper.getMySymptomRecordDao()
                    .queryBuilder();
            mySymptomRecordQueryBuilder.where().eq("uid", uid).and()
                    .like("mySymptomRecord", "%\"" + mySymptom.symptomId + "\"%");
            List<MySymptomRecord> mySymptomRecords = mySymptomRecordQueryBuilder.query();
            if (mySymptomRecords != null && mySymptomRecords.size() > 0) {
                Dao<Record, String> recordDaoOpe = application.dbHelper.getRecordDao();
                Dao<MySymptom, Integer> mySymptomDaoOpe = application.dbHelper.getMySymptomDao();
                JsonUtil jsonUtil = JsonUtil.getInstance();

                for (MySymptomRecord mySymptomRecord : mySymptomRecords) {
                    try {
                    // Each record has its own try, so one bad record does not stop the rest of the
                    // loop.
                    boolean otherSymptomExist = false;
                    if (!TextUtils.isEmpty(mySymptomRecord.mySymptomRecord)) {
                        SymptomSelect symptomSelect = jsonUtil.fromJson(mySymptomRecord.mySymptomRecord, SymptomSelect.class);
                        if (symptomSelect != null && symptomSelect.symptom != null) {
                            // The day keeps its flag if any other symptom in this record has a
                            // positive status and still exists with isdel 0.
                            for (Map.Entry<Integer, Integer> entry : symptomSelect.symptom.entrySet()) {
                                int symptomId = entry.getKey();
                                int status = entry.getValue();
                                if (symptomId != mySymptom.symptomId) {
                                    if (status > 0) {
                                        MySymptom queryMySymptom = mySymptomDaoOpe.queryForId(symptomId);
                                        if (queryMySymptom != null && queryMySymptom.isdel == 0) {
                                            otherSymptomExist = true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                    if (!otherSymptomExist) {
                        // The Record key is the uid followed directly by this record's date
                        // string, with no separator.
                        Record mRecord = recordDaoOpe.queryForId(uid + mySymptomRecord.date);
                        SymptomSelect symptomSelect;
                        // The flag is also kept if the day's own symptomRecord JSON has any
                        // positive status.
                        if (mRecord != null && !TextUtils.isEmpty(mRecord.symptomRecord)) {
                            symptomSelect = jsonUtil.fromJson(mRecord.symptomRecord, SymptomSelect.class);
                            if (symptomSelect != null && symptomSelect.symptom != null) {
                                for (Map.Entry<Integer, Integer> entry : symptomSelect.symptom.entrySet()) {
                                    int status = entry.getValue();
                                    if (status > 0) {
                                        otherSymptomExist = true;
                                    }
                                }
                            }
                        }
                        if (!otherSymptomExist && mRecord != null) {
                            // Clears only the bit with value 4; for example mask 7 becomes 3,
                            // while mask 3 stays 3.
                            mRecord.recordNewMask = (mRecord.recordNewMask & (~4));
                            recordDaoOpe.update(mRecord);
                        }
                    }
                    } catch (Exception e) {
                        LOG_TAG.toString();
                        e.getLocalizedMessage();
                    }
                }
            }
        } catch (Exception e) {
            LOG_TAG.toString();
            e.getLocalizedMessage();
        }
    }

    /**
     * 判断该症状是否正在被用户使用
     */
    private boolean isSymptomInUse(MySymptom mySymptom) {
        // A symptom counts as in use if its id is a key in any of the user's non-empty record
        // maps, whatever the status value. clearSymptomFromRecords, by contrast, counts only
        // positive statuses. No rows or any exception return false, so the caller then deletes
        // without a second prompt.
        try {
            QueryBuilder<MySymptomRecord, String> mySymptomRecordQueryBuilder = application.dbHelper.getMySymptomRecordDao()
                    .queryBuilder();
            mySymptomRecordQueryBuilder.where().eq("uid", application.user.suid).and()
                    .ne("mySymptomRecord", "");
            List<MySymptomRecord> mySymptomRecords = mySymptomRecordQueryBuilder.query();
            if (mySymptomRecords != null && mySymptomRecords.size() > 0) {
                JsonUtil jsonUtil = JsonUtil.getInstance();
                for (MySymptomRecord mySymptomRecord : mySymptomRecords) {
                    if (!TextUtils.isEmpty(mySymptomRecord.mySymptomRecord)) {
                        SymptomSelect symptomSelect = jsonUtil.fromJson(mySymptomRecord.mySymptomRecord, SymptomSelect.class);
                        if (symptomSelect.symptom != null && symptomSelect.symptom.size() > 0) {
                            for (Map.Entry<Integer, Integer> entry : symptomSelect.symptom.entrySet()) {
                                int symptomId = entry.getKey();
                                if (symptomId == mySymptom.symptomId) {
                                    return true;
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            LOG_TAG.toString();
            e.getLocalizedMessage();
        }
        return false;
    }

    /**
     * 自定义症状
     */
    final class SymptomAdapter extends BaseAdapter {

        @Override
        public final int getCount() {
            // Returns 0 for a null or empty list, so the ListView never asks for rows in that
            // case.
            if (mySymptoms == null || mySymptoms.size() == 0) {
                return 0;
            } else {
                return mySymptoms.size();
            }
        }

        @Override
        public final Object getItem(int position) {
            return mySymptoms.get(position);
        }

        @Override
        public final long getItemId(int position) {
            // The row id is just the position, so it does not follow a symptom across reloads.
            return position;
        }

        @Override
        public final View getView(final int position, View convertView, ViewGroup parent) {
            SymptomViewHolder viewHolder = null;
            // Recycled rows reuse the holder kept in the tag instead of being inflated again.
            if (convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.list_item_mysymptom, null);
                viewHolder = new SymptomViewHolder(convertView);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (SymptomViewHolder) convertView.getTag();
            }

            // The background depends on position: a single row gets the full shape; with three
            // rows, positions 0, 1 and 2 get first, normal and last.
            if (getCount() == 1) {
                convertView.setBackgroundResource(R.drawable.flatlist_full);
            } else {
                if (position == 0) {
                    convertView.setBackgroundResource(R.drawable.flatlist_first);
                } else if (position == getCount() - 1) {
                    convertView.setBackgroundResource(R.drawable.flatlist_last);
                } else {
                    convertView.setBackgroundResource(R.drawable.flatlist_normal);
                }
            }

            final MySymptom symptom = mySymptoms.get(position);
            viewHolder.nameView.setText(symptom.symptomName);
            // The listener is set again on every bind because a recycled view may still carry the
            // listener for another symptom; it captures this position's symptom.
            viewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {// 删除症状
                    ConfirmDialogFragment confirmDialog = new ConfirmDialogFragment();
                    confirmDialog.message = getString(R.string.makesuredelete, symptom.symptomName);
                    confirmDialog.title = "删除确认";
                    Bundle bundle = new Bundle();
                    // isSure true marks the first confirmation; OnActionTaken uses it to decide
                    // whether to ask again.
                    bundle.putBoolean("isSure", true);
                    bundle.putSerializable("mysymptom", symptom);
                    confirmDialog.setArguments(bundle);
                    confirmDialog.show(getSupportFragmentManager(), ConfirmDialogFragment.TAG);
                }
            });

            return convertView;
        }
    }
}
