/*
 * Shows the user's symptom history in one of two lists: an expandable list of days with their
 * symptoms and period status, paged six days at a time, or a flat list of one chosen symptom with
 * its degree names as column headers. On create, LoadSymptomTask runs getSymptomMap, perpareSmptom
 * and getAllSymptomLists in that order. These fill shared fields (recordSymptomList,
 * allSymptomMap, usemap, allSymptomList, isNullSymptom), and onPostExecute then shows a blank
 * background or the all-symptoms view. Stored Record rows are read through ORMLite, their symptom
 * JSON is parsed with JsonUtil, and the user's own symptoms from SymptomHelper are merged in by
 * date. The picker dialog reports back through OnActionTaken, which switches lists; both adapters
 * read activity fields at bind time, so those fields must be set before notifying.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.SymptomDictionary;
import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.dialog.SymptomSelectDialog;
import com.telvenor.ylyh.base.dialog.BaseDialogFragment;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.task.BaseAsyncTask;
import com.telvenor.ylyh.base.holder.AllSymptomItemHolder;
import com.telvenor.ylyh.base.holder.SymptomItemHolder;
import com.telvenor.ylyh.base.model.AllSymptomRecord;
import com.telvenor.ylyh.base.model.MySymptomContent;
import com.telvenor.ylyh.base.model.RecordUtil;
import com.telvenor.ylyh.base.model.SymptomItem;
import com.telvenor.ylyh.base.model.SymptomRecord;
import com.telvenor.ylyh.base.model.SymptomSelect;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.view.ExpandableListViewExtend;
import com.telvenor.ylyh.base.view.FixedListView;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class HistorySymptomActivity extends BaseActivity2 implements View.OnClickListener,
    BaseDialogFragment.OnActionListener {

  private static final String TAG = LogUtil.getTag(HistorySymptomActivity.class);
  FixedListView historySymptomListView;
  Button selectSymptomButton;
  ExpandableListViewExtend allsymptomExpandableListView;
  ScrollView myScrollView;
  TextView headTitle1, headTitle2, headTitle3, headTitle4;// 用于记录列表头的用词
  TextView symptomTitleTextView;
  SymptomAdapter adapter;// 单个症状的
  AllSymptomAdapter allSymptomAdapter;// 全部症状
  int degreeLength = 0;// 当前症状共几个层次
  LayoutInflater inflater;
  /**
   * Parses stored yyyyMMdd date strings; that format sorts the same as plain text, which is why
   * the merges below compare dates with String.compareTo.
   */
  SimpleDateFormat DATEFORMAT;
  SimpleDateFormat DATEFORMAT_SHORTDATE_CHINESE;
  Dao<Record, String> recordDao;
  /**
   * Filled by getSymptomMap and later walked by getRecordSymptom, so getSymptomMap has to run
   * first.
   */
  List<Record> recordSymptomList;
  RelativeLayout choeseSymptom;
  List<AllSymptomRecord> allSymptomList;// 现有症状所有天数列表
  /**
   * Symptom id to its dated entries; each dictionary id starts out mapped to null, so an id never
   * recorded returns null rather than an empty list.
   */
  Map<Integer, List<SymptomRecord>> allSymptomMap;
  /**
   * Only the ids of allSymptomMap that have at least one entry; handed to the picker dialog
   * together with symptomList.
   */
  Map<Integer, List<SymptomRecord>> usemap;

  List<Integer> symptomList;//选中过的症状列表

  MySymptomContent mySymptomContent;
  /**
   * Entries of the symptom picked in the dialog; SymptomAdapter reads this field directly, so
   * reassigning it and calling notifyDataSetChanged refreshes the rows.
   */
  List<SymptomRecord> list;
  TextView tv_nosymptom;
  LinearLayout layout_noSymptom;
  /**
   * Holds the start time in milliseconds after onStart and the stay in whole seconds after
   * onDestroy.
   */
  long stayTime = 0;
  boolean isNullSymptom = true;// 判断当前是否有记录的症状
  JsonUtil jacksonUtil;
  /**
   * Prefix of allSymptomList that AllSymptomAdapter shows; it grows by six days per load-more
   * click.
   */
  List<AllSymptomRecord> currentSymptomRecords;// 当前页面显示的症状
View headerView;
/**
 * Footer of the all-symptoms list, added only when there are more than six days and removed once
 * every day is shown.
 */
View footLoadingView;
  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_historysymptom);
    jacksonUtil = JsonUtil.getInstance();
    initView();
    getLastNonConfigurationInstance();
    // Views stay empty until the task's onPostExecute chooses between the blank background and the
    // all-symptoms view.
    LoadSymptomTask loadSymptomTask = new LoadSymptomTask();
    loadSymptomTask.attach(this);
    loadSymptomTask.execute(new HistorySymptomActivity[] { this });
  }

  private void initView() {
    inflater = getLayoutInflater();
    footLoadingView=inflater.inflate(R.layout.symptom_loadmore,null);
    layout_noSymptom = (LinearLayout) findViewById(R.id.Layout_nosymptom);
    tv_nosymptom = (TextView) findViewById(R.id.tv_nosymptom);
    choeseSymptom = (RelativeLayout) findViewById(R.id.choesesymptom);
    symptomTitleTextView = (TextView) findViewById(R.id.symptomtitleText);

    TextView title = (TextView) findViewById(R.id.header_title);
    title.setText(R.string.historysymtomrecord);
    selectSymptomButton = (Button) findViewById(R.id.othersympombutton);
    historySymptomListView = (FixedListView) findViewById(R.id.historysymptomlist);
    myScrollView = (ScrollView) findViewById(R.id.myscrollview);
    allsymptomExpandableListView = (ExpandableListViewExtend) findViewById(R.id.allsymtomlist);
    DATEFORMAT = new SimpleDateFormat("yyyyMMdd", Locale.ENGLISH);
    // Turns a parsed record date into the short month-and-day label used in group headers.
    DATEFORMAT_SHORTDATE_CHINESE =
        new SimpleDateFormat("M月d日", Locale.ENGLISH);

    // If the DAO can't be obtained the error is only logged and recordDao stays null; later
    // queries then fail inside their own try blocks.
    try {
      recordDao = application.dbHelper.getRecordDao();
    } catch (Exception e) {
      Log.e(TAG, e.getLocalizedMessage());
    }
  }

  @Override public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.header_btn_left) {
      finish();
    } else if (id == R.id.othersympombutton) {
      SymptomSelectDialog d = new SymptomSelectDialog();
      // The dialog gets only ids with data plus the user's own symptoms; OnActionTaken accepts a
      // result only when it carries this same action string.
      d.symptomMap = usemap;
      d.mySymptomContent = mySymptomContent;
      d.symptomList = symptomList;
      d.show(getSupportFragmentManager(), SymptomSelectDialog.ACTION);
    } else if (id == R.id.loadmoreButton) {
      int nowCount = currentSymptomRecords.size();// 当前显示的
      int allCount = allSymptomList.size();// 所有的总数
      // With 15 days and 6 shown, 9 remain, so the view grows to 12; the next click finds 3 left
      // and shows all 15.
      if (allCount - nowCount >= 6) {
        currentSymptomRecords = new ArrayList<AllSymptomRecord>(
            allSymptomList.subList(0, nowCount + 6));// 再多显示6条
      } else {
        currentSymptomRecords = allSymptomList;
      }
      if (allSymptomAdapter != null) {
        allSymptomAdapter.notifyDataSetChanged();
      }
      // Newly added groups start collapsed, so every shown group is expanded again.
      for (int i = 0; i < currentSymptomRecords.size(); i++) {
        allsymptomExpandableListView.expandGroup(i);// 展开所有
      }
      if (currentSymptomRecords.size() == allSymptomList.size()) {// 已装入所需要显示的数据
allsymptomExpandableListView.removeFooterView(footLoadingView) ;//如果已经装载完了就不需要这个控件
      }
    }
  }

  /**
   * 获取以前有症状的症状列表
   */
  private List<Record> getRecordSymptom() {
    try {
      // 读取记录过月经的记录
      QueryBuilder<Record, String> qb = recordDao.queryBuilder();
      // Period days: this user's records with ymStatus 1 or 3, newest first; the merge below walks
      // both lists from newest to oldest.
      qb.where().eq("uid", application.user.suid).and().in("ymStatus", 1, 3);
      qb.orderBy("date", false);// 按日期降序
      List<Record> daoLs = qb.query();

      List<Record> symptomRecordList = new ArrayList<Record>();
      int index = 0;
      // Merges period days into the symptom days by date. Example with symptom days [10, 5] and
      // period days [8, 1]: 10 is newer than 8 and is added; 5 is older than 8, so 8 and then 5
      // are added; the tail check then adds 1, giving [10, 8, 5, 1].
      for (Record record : recordSymptomList) {
        if (index < daoLs.size()) {// 表示还要比较
          Record daoRecord = daoLs.get(index);
          // Same day: the symptom record already stands for that day, so the period record is
          // skipped.
          if (record.date.compareTo(daoRecord.date) == 0) {// 同一天
            index++;
          } else if (record.date.compareTo(daoRecord.date) < 0) {
            index++;
            symptomRecordList.add(daoRecord);
          }
        }
        symptomRecordList.add(record);
      }
      // 最后再判断如果前面的list比较完了,dao还有结余
      if (index == 0 && !daoLs.isEmpty()) {
        if ((daoLs.get(0).recordNewMask & 4) == 0) {// 还没加症状数据
          symptomRecordList.add(daoLs.get(0));
        }
      } else {
        if (symptomRecordList.size() > 0) {// 先判断前面来的是否记录过月经
          Record symptomRecord = symptomRecordList.get(symptomRecordList.size() - 1);
          if (symptomRecord.ymStatus != 1
              && symptomRecord.ymStatus != 3) {// 最后一条记录没来月经
            // Otherwise one more period day is appended, only when the list ends on a non-period
            // day newer than it; period days beyond that one are not added.
            if (index < daoLs.size() && symptomRecord.date.compareTo(daoLs.get(index).date) > 0) {
              symptomRecordList.add(daoLs.get(index));// 把有来月经的放进来
            }
          }
        }
      }
      return symptomRecordList;
    } catch (Exception e) {
      Log.e(TAG, e.getLocalizedMessage());
    }
    return new ArrayList<Record>();
  }

  /**
   * Rebuilds usemap and symptomList from allSymptomMap, so it must run after getSymptomMap; ids
   * whose list is null or empty are left out of both.
   */
  private void perpareSmptom() {
    usemap = new HashMap<Integer, List<SymptomRecord>>();
    symptomList = new ArrayList<Integer>();
    int n = 0;
    if (mySymptomContent != null && mySymptomContent.mySymptomMap != null) {
      n = mySymptomContent.mySymptomMap.size();
    }
    for (Map.Entry<Integer, List<SymptomRecord>> entry : allSymptomMap.entrySet()) {
      int key = entry.getKey();
      List<SymptomRecord> list = allSymptomMap.get(key);
      if(list != null && list.size() > 0){
        usemap.put(key,list);
        symptomList.add(key);
      }

    }
  }

  private void showBlankBackgroud() {
    findViewById(R.id.blanksympyom).setVisibility(View.VISIBLE);
  }

  /**
   * 所有症状的格式化
   */
  private Map<Integer, List<SymptomRecord>> getSymptomMap() {
    Map<Integer, String> names = SymptomDictionary.names;
    int length = names.size();
    Map<Integer, List<SymptomRecord>> allSymptomMap =
        new HashMap<Integer, List<SymptomRecord>>(length);
    // Seeds ids 0 to size minus one with null; an id outside that range still gets its own key
    // when a record uses it.
    for (int i = 0; i < length; i++) {
      allSymptomMap.put(i, null); // 初始化
    }
    // Also stores these records in the field that getRecordSymptom later merges with period days.
    recordSymptomList = RecordUtil.getListSymptomRecords(application, recordDao);

    if (recordSymptomList == null || recordSymptomList.size() <= 0) {
      return allSymptomMap;
    }
    for (Record record : recordSymptomList) {
      // Each record's JSON maps symptom id to the chosen degree; records that don't parse are
      // skipped.
      SymptomSelect symptomSelect = jacksonUtil.fromJson(record.symptomRecord, SymptomSelect.class);
      if (symptomSelect == null){
        continue;
      }
      for (Map.Entry<Integer, Integer> entry : symptomSelect.symptom.entrySet()) {
        int id = entry.getKey();
        int select = entry.getValue();
        // Degree 0 means not chosen; any positive degree means there is history to show, so the
        // blank background won't be used.
        if(entry.getValue() > 0){
          isNullSymptom = false;
        }else{
          continue;
        }
        List<SymptomRecord> list = allSymptomMap.get(id);
        SymptomRecord symptomRecord = new SymptomRecord();
        symptomRecord.select = select;
        symptomRecord.date = record.date;
        symptomRecord.symptomId = id;
        symptomRecord.symptomName = names.get(id);
        if (list == null) {
          list = new ArrayList<SymptomRecord>();
        }
        list.add(symptomRecord);
        allSymptomMap.put(id, list);
      }
    }
    return allSymptomMap;
  }

  /**
   * 把需要的获取到格式化好的结果
   */
  private List<AllSymptomRecord> getAllSymptomLists(String lastMonthTime) {
    Map<Integer, String> names = SymptomDictionary.names;
    Map<Integer, SymptomItem> symptomMap = SymptomDictionary.items;
    List<Record> recordSymptomList = getRecordSymptom();
    List<AllSymptomRecord> list = new ArrayList<AllSymptomRecord>();

    // 当前已记录的症状
    mySymptomContent = SymptomHelper.getMySymptomContent(application);
    List<AllSymptomRecord> list2 = new ArrayList<AllSymptomRecord>();
    if (mySymptomContent != null) {
      list2 = mySymptomContent.list;
    }
    int index = 0;
    // Walks the merged days; each one yields an AllSymptomRecord holding its period status and the
    // symptoms found for that day.
    for (Record record : recordSymptomList) {
      boolean already = false;// 判断这一天是否之前记录过
      AllSymptomRecord asymptomRecord = new AllSymptomRecord();
      if (list2 != null && list2.size() > 0) {
        if (index < list2.size()) {
          asymptomRecord = list2.get(index);// 获取当前症状
          // Same day: that day's custom symptoms are copied into this record's entry instead of
          // adding the custom day separately.
          if (record.date.compareTo(asymptomRecord.date) == 0) {
            index++;
            isNullSymptom = false;
            already = true;
          } else if (record.date.compareTo(asymptomRecord.date) < 0) {
            index++;
            isNullSymptom = false;
          list.add(asymptomRecord);
          }
        }
      }

      AllSymptomRecord record1 = new AllSymptomRecord();
      record1.date = record.date;
      record1.ymStatus = record.ymStatus;
      List<SymptomRecord> symptomRecordList1 = new ArrayList<SymptomRecord>();
      if (already) {
        // 这一天已记录过症状
        symptomRecordList1.addAll(asymptomRecord.list);
      }
      // Bit 4 of recordNewMask marks that symptomRecord holds JSON; records without it contribute
      // only their period status.
      if ((record.recordNewMask & 4) > 0) {// 这条记录带有症状数据
        SymptomSelect symptomSelect =
            jacksonUtil.fromJson(record.symptomRecord, SymptomSelect.class);
        if (symptomSelect != null) {
          for (Map.Entry<Integer, Integer> entry : symptomSelect.symptom.entrySet()) {
            int id = entry.getKey();
            int select = entry.getValue();
            if (select > 0) {
              SymptomRecord symptomRecord = new SymptomRecord();
              symptomRecord.select = select;
              symptomRecord.date = record.date;
              symptomRecord.symptomId = id;
              symptomRecord.isMySymptom = false;
              symptomRecord.symptomName = names.get(id);
              // The description splits on '-' into degree names, and degree n takes part n, so
              // "a-b-c" with select 2 gives "b".
              String des = symptomMap.get(id).description;
              String[] array = des.split("-");
              if (array != null && array.length > 0) {
                symptomRecord.degreeName = array[select - 1];
              }

              symptomRecordList1.add(symptomRecord);
            }
          }
        }
      }
      record1.list = symptomRecordList1;
      // Days with ymStatus 0 and no symptoms are dropped.
      if (record1.ymStatus != 0
          || (record1.list != null && record1.list.size() > 0)) {
        list.add(record1);
      }
    }
    // 剩余的自定义症状天数按顺序追加
    if (list2 != null) {
      for (; index < list2.size(); index++) {
        isNullSymptom = false;
        list.add(list2.get(index));
      }
    }
    return list;
  }

  @Override public void OnActionTaken(Bundle bundle, String action) {
    if (SymptomSelectDialog.ACTION.equals(action) && bundle != null) {
      // 0 asks for the all-symptoms view; any other value is a symptom id.
      int index = bundle.getInt("index");
      if (index == 0) {
        showAllSymptom();
      } else {
        allsymptomExpandableListView.setVisibility(View.GONE);
        historySymptomListView.setVisibility(View.VISIBLE);
         list = allSymptomMap.get(index);

        // Ids above 100 are looked up among the user's own symptoms instead of the dictionary map.
        if (index > 100) {
          list = mySymptomContent.myShowSymptomMap.get(index);
        }
        // Requires a non-empty list; its first entry supplies the title and the degree headers.
        symptomTitleTextView.setText(list.get(0).symptomName);
        if (adapter == null) {
          adapter = new SymptomAdapter();
          // The header is added before setAdapter, which older ListView versions require.
          headerView=getLayoutInflater().inflate(R.layout.list_showsymptom_header, null) ;
          headTitle1= (TextView) headerView.findViewById(R.id.showdegree1);
        headTitle2= (TextView) headerView.findViewById(R.id.showdegree2);
        headTitle3= (TextView) headerView.findViewById(R.id.showdegree3);
          headTitle4= (TextView) headerView.findViewById(R.id.showdegree4);
          showHeaderTitle(list);
          historySymptomListView.addHeaderView(headerView);
          historySymptomListView.setAdapter(adapter);

        } else {
          // Refreshing the header first sets degreeLength, which the rows read when they rebind.
          showHeaderTitle(list);
          adapter.notifyDataSetChanged();
        }
        myScrollView.smoothScrollTo(0, 0);
      }
    }
  }

  /**
   * Reads the degree names of the first entry's symptom, from the user's own definition or the
   * dictionary, and shows them as column headers; at least two '-' parts are needed, and "a-b-c"
   * shows a, b and c with the fourth hidden, setting degreeLength to 3.
   */
  private void showHeaderTitle(List<SymptomRecord> list) {
    SymptomRecord record = list.get(0);
    String des = null;
    int symptomId = record.symptomId;
    if (record.isMySymptom) {
      des = mySymptomContent.mySymptomMap.get(symptomId).degree;
    } else {
      des = SymptomDictionary.items.get(symptomId).description;
    }

    String[] array = des.split("-");

    degreeLength = array.length;

    headTitle1.setText(array[0]);
    headTitle2.setText(array[1]);

    // INVISIBLE keeps the columns' space; both are reset on each call because the same header
    // serves every symptom.
    headTitle3.setVisibility(View.INVISIBLE);
    headTitle4.setVisibility(View.INVISIBLE);
    if (array.length > 2) {
      headTitle3.setText(array[2]);
      headTitle3.setVisibility(View.VISIBLE);
      if (array.length > 3) {
        headTitle4.setText(array[3]);
        headTitle4.setVisibility(View.VISIBLE);
      }
    }
  }

  private void showAllSymptom() {
    historySymptomListView.setVisibility(View.GONE);
    allsymptomExpandableListView.setVisibility(View.VISIBLE);
    symptomTitleTextView.setText(R.string.allsymptom);

      if (allSymptomList != null ) {
        // With six or fewer days all are shown; otherwise the first six, but only on first build,
        // so days already loaded stay shown when the view is reopened.
        if (allSymptomList != null && allSymptomList.size() <= 6) {
          currentSymptomRecords = allSymptomList;
        } else if (allSymptomAdapter == null) {// 显示前6条
          currentSymptomRecords = allSymptomList.subList(0, 6);
        }

        // Adapter, header, footer and group click listener are set up only once.
        if(allSymptomAdapter== null &&currentSymptomRecords != null && currentSymptomRecords.size() > 0){
          allSymptomAdapter = new AllSymptomAdapter();

          // 添加布局文件
          View viewHeader = inflater.inflate(R.layout.list_header_allsymptom,null);
          if(allSymptomList.size() > 6) {
            allsymptomExpandableListView.addFooterView(footLoadingView);
          }
          allsymptomExpandableListView.addHeaderView(viewHeader);
          allsymptomExpandableListView.setAdapter(allSymptomAdapter);
          int length = currentSymptomRecords.size() ;
          for (int i = 0; i < length; i++) {
          allsymptomExpandableListView.expandGroup(i);// 展开所有
          }
          // 拦截分组点击，保持展开
          allsymptomExpandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
              // Consuming the click keeps the groups from collapsing.
              return true;
            }
          });
        }
        myScrollView.smoothScrollTo(0, 0);
      }
  }

  /**
   * Groups are the days in currentSymptomRecords and children are that day's symptoms, read from
   * the activity fields at bind time.
   */
  final class AllSymptomAdapter extends BaseExpandableListAdapter {

    @Override public int getGroupCount() {
      if (currentSymptomRecords == null || currentSymptomRecords.size() == 0) {
        return 0;
      }
      return currentSymptomRecords.size();
    }

    @Override public int getChildrenCount(int groupPosition) {
      return currentSymptomRecords.get(groupPosition).list.size();
    }

    @Override public Object getGroup(int groupPosition) {
      return currentSymptomRecords.get(groupPosition);
    }

    @Override public Object getChild(int groupPosition, int childPosition) {
      return currentSymptomRecords.get(groupPosition).list.get(childPosition);
    }

    @Override public long getGroupId(int groupPosition) {
      return groupPosition == 0 ? groupPosition : groupPosition - 1;
    }

    @Override public long getChildId(int groupPosition, int childPosition) {
      return childPosition;
    }

    @Override public boolean hasStableIds() {
      return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
        ViewGroup parent) {
      TextView textView;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_group_allsymptom, null);
        textView = (TextView) convertView.findViewById(R.id.headerTextview);
        convertView.setTag(textView);
      } else {
        textView = (TextView) convertView.getTag();
      }
      // Reset to the plain color on every bind because a recycled view may still carry the period
      // color.
      textView.setBackgroundColor(getResources().getColor(R.color.lightpink));

      AllSymptomRecord record = currentSymptomRecords.get(groupPosition);
      StringBuilder headerStrings = new StringBuilder();
      try {
        // Converts the yyyyMMdd date to the short month-and-day label; if parsing fails only the
        // status text remains.
        String date = DATEFORMAT_SHORTDATE_CHINESE.format(DATEFORMAT.parse(record.date));
        headerStrings.append("  ")
            .append(date)
            .append(" ");
      } catch (Exception e) {
        Log.e(TAG, e.getLocalizedMessage());
      }
      // ymStatus 1 and 3 are the period cases and get the theme color; any other status keeps the
      // plain header.
      switch (record.ymStatus) {
        case 1: // 月经来了
          headerStrings.append("月经来了");
          textView.setBackgroundColor(getResources().getColor(R.color.themecolor));
          break;

        case 3: // 当天来当天走
          headerStrings.append("月经当天来当天走");
          textView.setBackgroundColor(getResources().getColor(R.color.themecolor));
          break;
        default:
          break;
      }

      textView.setText(headerStrings.toString());
      return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
        View convertView, ViewGroup parent) {
      AllSymptomItemHolder holder;
      if (convertView == null) {
        convertView = inflater.inflate(R.layout.list_item_allsymptom, null);
        holder = new AllSymptomItemHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (AllSymptomItemHolder) convertView.getTag();
      }
      SymptomRecord record = currentSymptomRecords.get(groupPosition).list.get(childPosition);
      if (!TextUtils.isEmpty(record.symptomName)) {
        holder.symptomNameView.setText(record.symptomName);
      }
      if (!TextUtils.isEmpty(record.degreeName)) {
        holder.degreeNameView.setText(record.degreeName);
      }
      return convertView;
    }

    /**
     * Rows are display only.
     */
    @Override public boolean isChildSelectable(int groupPosition, int childPosition) {
      return false;
    }
  }

  /**
   * Rows of the chosen symptom from the list field; each row is bound with degreeLength as set by
   * showHeaderTitle.
   */
  final class SymptomAdapter extends BaseAdapter {

    @Override public int getCount() {
      return list.size();
    }

    @Override public Object getItem(int position) {
      return list.get(position);
    }

    @Override public long getItemId(int position) {
      return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
      SymptomItemHolder holder;
      if (convertView == null || convertView.getTag() == null) {
        convertView = getLayoutInflater().inflate(R.layout.list_showsymptom_item, null);
        holder = new SymptomItemHolder(convertView);
        convertView.setTag(holder);
      } else {
        holder = (SymptomItemHolder) convertView.getTag();
      }
      SymptomRecord record = list.get(position);
      holder.bind(record, degreeLength);
      return convertView;
    }
  }

  final class LoadSymptomTask extends BaseAsyncTask {
    @Override public Object doInBackground(Object... params) throws Exception {
      HistorySymptomActivity[] activities = (HistorySymptomActivity[]) params;
      // Order matters: getSymptomMap fills recordSymptomList and allSymptomMap, perpareSmptom
      // reads allSymptomMap, and getAllSymptomLists reads recordSymptomList; both of the first and
      // last may clear isNullSymptom.
      allSymptomMap = getSymptomMap();
      perpareSmptom();
      allSymptomList = getAllSymptomLists(null);
      return (Integer) super.doInBackground(activities);
    }

    @Override public boolean onPreExecute(Context context) {
      return super.onPreExecute(context);
    }

    @Override public boolean onPostExecute(Context context, Object result) {

      Integer integer = (Integer) result;


      // Still true only when no record had a positive degree and no custom symptom day was merged.
      if (isNullSymptom) {
        showBlankBackgroud();
      } else {


        showAllSymptom();
      }

      return super.onPostExecute(context, integer);
    }
  }

  @Override protected void onStart() {
    // Reset on every onStart, so the reported stay counts from the latest start.
    stayTime = System.currentTimeMillis();
    application.trackEvent("SymptomLogPage","enter","other",null);
    super.onStart();
  }

  @Override protected void onDestroy() {
    // Started at 1,000,000 ms and destroyed at 1,045,900 ms gives 45 seconds, since integer
    // division drops the remainder.
    stayTime = (System.currentTimeMillis() - stayTime) / 1000;
    application.trackEvent("SymptomLogPage","exit",String.valueOf(stayTime),null);
    super.onDestroy();
  }
}
