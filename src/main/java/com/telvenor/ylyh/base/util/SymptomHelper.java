/*
 * Builds symptom lists and counts for the signed-in user from the local database, reached through
 * application.dbHelper and filtered by application.user.suid. For built-in symptoms (IDs 1–31) and
 * active user-defined symptoms, it counts how many stored records mark each one, sorts them and
 * splits the built-in ones into a menstrual group, a "baidai" group and the rest. It also migrates
 * old list-based records to a JSON map, creates user symptoms with locally generated IDs, rewrites
 * client symptom IDs to server IDs, and serializes rows flagged has_local_change to JSON. Every
 * method is static and catches its own exceptions, falling back to null, an empty string,
 * false/true or a default ID instead of throwing.
 */
package com.telvenor.ylyh.base.util;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.SymptomDictionary;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.model.AllSymptom;
import com.telvenor.ylyh.base.model.AllSymptomRecord;
import com.telvenor.ylyh.base.model.ListSortContent;
import com.telvenor.ylyh.base.model.MySymptomAll;
import com.telvenor.ylyh.base.model.MySymptomContent;
import com.telvenor.ylyh.base.model.MySymptomID;
import com.telvenor.ylyh.base.model.RecordUtil;
import com.telvenor.ylyh.base.model.SymptomItem;
import com.telvenor.ylyh.base.model.SymptomRecord;
import com.telvenor.ylyh.base.model.SymptomSelect;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 有关症状相关工作类
 */
public class SymptomHelper {
    private static final String logTag = LogUtil.getTag(SymptomHelper.class);

    /**
     * Returns null if anything throws, for example a record whose JSON parses to null. For each
     * record with non-empty symptomRecord, it starts from IDs 1–31 at 0 and overlays the parsed
     * map, so every built-in ID gets an entry even when the record omits it.
     */
    public static ListSortContent buildSymptomSortContent(YlyhApplication application) {
        ListSortContent list = null;
        try {
            List<Record> symptomRecords = RecordUtil.getListSymptomRecords(application,
                    application.dbHelper.getRecordDao());
            JsonUtil jsonUtil = JsonUtil.getInstance();
            // 内置症状 ID 1~31 的默认记录
            Map<Integer, Integer> defaultSymptomMap = new HashMap<Integer, Integer>();
            // The bounds 1 to 31 inclusive match the symptomid < 32 filter applied further down.
            for (int i = 1; i < 32; i++) {
                defaultSymptomMap.put(i, 0);
            }
            Map<Integer, Integer> symptomRecordMap = new HashMap<>();
            if (symptomRecords != null && symptomRecords.size() > 0) {
                for (Record record : symptomRecords) {
                    Map<Integer, Integer> newMap = new HashMap<Integer, Integer>();
                    // A fresh copy per record keeps one record's values from leaking into the next
                    // record's tally.
                    newMap.putAll(defaultSymptomMap);
                    if (record != null && !TextUtils.isEmpty(record.symptomRecord)) {
                        SymptomSelect s = jsonUtil.fromJson(record.symptomRecord, SymptomSelect.class);
                        if (s.symptom != null) {
                            newMap.putAll(s.symptom);
                        }
                        for (Map.Entry<Integer, Integer> corrent : newMap.entrySet()) {
                            int symptomid = corrent.getKey();
                            int symptomRecord = corrent.getValue();
                            // Counts records, not value sizes. For example, if symptom 5 has value
                            // 2 in two records and 0 in a third, its count is 2.
                            if (symptomRecord > 0) {
                                if (symptomRecordMap.get(symptomid) != null) {
                                    symptomRecordMap.put(symptomid, symptomRecordMap.get(symptomid) + 1);
                                } else {
                                    symptomRecordMap.put(symptomid, 1);
                                }
                            } else {
                                // A zero value leaves an existing count as it is and only seeds 0
                                // the first time an ID is seen.
                                if (symptomRecordMap.get(symptomid) != null) {
                                    symptomRecordMap.put(symptomid, symptomRecordMap.get(symptomid));
                                } else {
                                    symptomRecordMap.put(symptomid, 0);
                                }
                            }
                        }
                    }
                }
            }

            // When no record had symptom text, every dictionary symptom is seeded with 0, so the
            // lists still hold IDs 1..SYMPTOMS.size().
            if (symptomRecordMap.size() == 0) {
                for (int i = 0, length = SymptomDictionary.SYMPTOMS.size(); i < length; i++) {
                    symptomRecordMap.put(i + 1, 0);
                }
            }

            List<Map.Entry<Integer, Integer>> recordList = new ArrayList<Map.Entry<Integer, Integer>>(
                    symptomRecordMap.entrySet());
            // Sorts by count, highest first. Collections.sort is stable, so entries with equal
            // counts keep the HashMap's iteration order.
            Collections.sort(recordList, new Comparator<Map.Entry<Integer, Integer>>() {

                public int compare(Map.Entry<Integer, Integer> lhs, Map.Entry<Integer, Integer> rhs) {
                    return rhs.getValue().compareTo(lhs.getValue());
                }
            });
            List<AllSymptom> symptomSortList = new ArrayList<AllSymptom>();
            List<AllSymptom> mensSortList = new ArrayList<AllSymptom>();
            List<AllSymptom> baidaiSortList = new ArrayList<AllSymptom>();

            List<AllSymptom> allSymptomSortList = new ArrayList<AllSymptom>();
            for (Map.Entry<Integer, Integer> sort : recordList) {
                int symptomid = sort.getKey();
                int times = sort.getValue();
                AllSymptom symptom = new AllSymptom();
                symptom.symptomID = symptomid;
                symptom.times = times;
                symptom.type = 0;
                // IDs of 32 and above that came from record JSON are dropped here. Only user
                // symptoms added later reach the lists with such IDs.
                if(symptomid<32){
                    allSymptomSortList.add(symptom);
                }
                // IDs 1–4 go to the menstrual list and 28–31 to the baidai list. All others go to
                // symptomSortList, and every ID below 32 is also in allSymptomSortList.
                if (symptomid < 32) {
                    if (isMensSymptom(symptomid)) {
                        mensSortList.add(symptom);
                    } else if (isBaidaiSymptom(symptomid)) {
                        baidaiSortList.add(symptom);
                    } else {
                        symptomSortList.add(symptom);
                    }
                }
            }

            list = new ListSortContent();
            list.baidaiSortList = baidaiSortList;
            list.mensSortList = mensSortList;
            // note 新建症状插入symptom 列表

            List<AllSymptom> mySymptoms = buildUserSymptomList(application);
            // User symptoms (type 1) are appended only to the general and full lists. Both lists
            // are then re-sorted by AllSymptom's own Comparable order, while the menstrual and
            // baidai lists keep the count order.
            if (mySymptoms != null && mySymptoms.size() > 0) {
                for (AllSymptom symptomSort : mySymptoms) {
                    symptomSortList.add(symptomSort);
                    allSymptomSortList.add(symptomSort);
                }
                Collections.sort(symptomSortList);
                Collections.sort(allSymptomSortList);
            }
           
            list.symptomSortList = symptomSortList;
            list.allSymptomSortList = allSymptomSortList;
        } catch (Exception e) {
            e.getLocalizedMessage();
            list = null;
        }

        return list;
    }

    /**
     * Returns null when the user has no active symptoms. Otherwise it counts, for each active ID,
     * the MySymptomRecord rows whose value for that ID is above 0. If the record query throws, the
     * counts gathered so far (possibly all 0) are still returned.
     */
    private static List<AllSymptom> buildUserSymptomList(YlyhApplication application) {
        Map<Integer, Integer> mSymptomSortMap = new HashMap<Integer, Integer>();
        mSymptomSortMap = getActiveSymptomMap(application);
        List<AllSymptom> mySymptomdSortList = null;
        if (mSymptomSortMap != null && mSymptomSortMap.size() > 0) {
            try {
                List<MySymptomRecord> mySymptomRecord = application.dbHelper.getMySymptomRecordDao().queryBuilder()
                        .where().eq("uid", application.user.suid).and()
                        .ne("mySymptomRecord", "").query();
                if (mySymptomRecord != null && mySymptomRecord.size() > 0) {
                    JsonUtil jsonUtil = JsonUtil.getInstance();
                    for (MySymptomRecord record : mySymptomRecord) {
                        SymptomSelect symp = jsonUtil.fromJson(record.mySymptomRecord, SymptomSelect.class);
                        if (symp != null && symp.symptom != null
                                && symp.symptom.size() > 0) {
                            for (Map.Entry<Integer, Integer> corrent : symp.symptom
                                    .entrySet()) {
                                int symptomid = corrent.getKey();
                                int symptomRecord = corrent.getValue();
                                // IDs in a record that are not among the active symptoms are
                                // ignored, so deleted or inactive symptoms add nothing.
                                if (mSymptomSortMap.containsKey(symptomid)
                                        && symptomRecord > 0) {
                                    mSymptomSortMap.put(symptomid, mSymptomSortMap.get(symptomid) + 1);
                                }
                            }
                        }
                    }
                }
               
            } catch (Exception e) {
                e.getLocalizedMessage();
            }
            // List order follows HashMap iteration, so the caller sorts it.
            mySymptomdSortList = new ArrayList<AllSymptom>(mSymptomSortMap.size());
            for (Map.Entry<Integer, Integer> entry : mSymptomSortMap.entrySet()) {
                AllSymptom symp = new AllSymptom();
                symp.symptomID = entry.getKey();
                symp.type = 1;
                symp.times = entry.getValue();
                mySymptomdSortList.add(symp);
            }
        }
        return mySymptomdSortList;
    }

    /**
     * Maps every status-1 symptom of the user to a zero count. Returns null both when there are
     * none and when the query fails, so callers cannot tell these cases apart.
     */
    private static Map<Integer, Integer> getActiveSymptomMap(YlyhApplication application) {
        try {
            List<MySymptom> mySymptoms = application.dbHelper.getMySymptomDao().queryBuilder().where()
                    .eq("uid", application.user.suid).and().eq("status", 1).query();
            if (mySymptoms != null && mySymptoms.size() > 0) {
                Map<Integer, Integer> msSortMap = new HashMap<Integer, Integer>();
                for (MySymptom ms : mySymptoms) {
                    msSortMap.put(ms.symptomId, 0);
                }
                return msSortMap;
            }
        } catch (Exception e1) {
            e1.getLocalizedMessage();
        }
        return null;
    }

    /**
     * 获得所有的展示所有 包括 症状 选择器的数据
     */
    public static MySymptomAll getMySymptomAll(YlyhApplication application) {
        // Returns null when the user has no status-1 symptoms or the query fails. Otherwise it
        // fills two maps keyed by symptomId: zero counts, and SymptomItem objects carrying only
        // ID, name and degree with the other fields 0. If two rows share an ID, the later row
        // wins.
        MySymptomAll all = new MySymptomAll();
        try {
            List<MySymptom> mySymptoms = application.dbHelper.getMySymptomDao().queryBuilder().where()
                    .eq("uid", application.user.suid).and().eq("status", 1).query();

            if (mySymptoms != null && mySymptoms.size() > 0) {
                Map<Integer, Integer> mySymptomSortMap = new HashMap<Integer, Integer>();
                Map<Integer, SymptomItem> mySymptomNewsMap = new HashMap<Integer, SymptomItem>();
                for (MySymptom ms : mySymptoms) {
                    mySymptomSortMap.put(ms.symptomId, 0);
                    SymptomItem item = new SymptomItem(ms.symptomId, 0, 0, 0, 0, ms.symptomName,
                            ms.degree);
                    mySymptomNewsMap.put(ms.symptomId, item);
                }
                all.mysymtomMap = mySymptomSortMap;
                all.mySymptomNewsMap = mySymptomNewsMap;
            } else {
                return null;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
            return null;
        }
        return all;
    }

    /**
     * Converts each record's positional symptomList into the JSON map form used elsewhere, with
     * position i becoming symptom ID i+1. The first exception stops the loop, and records already
     * updated stay updated.
     */
    public static void migrateRecordSymptoms(Dao<Record, String> recordDao) {
        JsonUtil jsonUtil=JsonUtil.getInstance();
        try {
            List<Record> records = recordDao.queryForAll();
            for (Record record : records) {
                if (record.symptomList != null && record.symptomList.size() > 0) {
                    ArrayList<Integer> listSymptom = record.symptomList;
                    Map<Integer, Integer> symptomRecord = new HashMap<Integer, Integer>();
                    for (int i = 0, size = listSymptom.size(); i < size; i++) {
                        // For example, a list [0, 2, 1] becomes {1:0, 2:2, 3:1}.
                        symptomRecord.put(i + 1, listSymptom.get(i));
                    }
                    SymptomSelect select = new SymptomSelect();
                    select.symptom = symptomRecord;
                    record.symptomRecord = jsonUtil.toJson(select);
                }
                // Every record is flagged and written back, including those without a list, so all
                // of them count as locally changed afterwards.
                record.haslocalchange = 1;
                recordDao.update(record);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * 判断症状或者自定义症状是否是经期症状
     * 
     * @param symptomid 症状ID
     */
    private static boolean isMensSymptom(int symptomid) {
        // Matches only the fixed built-in IDs 1–4.
        int[] mens = { 1, 2, 3, 4 };
        for (int id : mens) {
            if (symptomid == id) {
                return true;
            }
        }
        return false;
    }

    /**
     * 判断症状或者自定义症状是否是白带症状
     */
    public static boolean isBaidaiSymptom(int symptomid) {
        // Matches only the fixed built-in IDs 28–31.
        int[] baidais = { 28, 29, 30, 31 };
        for (int baidai : baidais) {
            if (symptomid == baidai) {
                return true;
            }
        }
        return false;
    }

    /**
     * 更新本地修改过的症状选择记录中对应的自定义症状ID
     */
    public static void updateRecordSymptomIds(List<MySymptomID> list, YlyhApplication application) {
        // For each of the user's locally changed records, it replaces the quoted client ID with
        // the quoted server ID in the raw JSON text. For example, with client 1000 and server 52,
        // "1000" becomes "52". The quotes stop 1000 from matching inside 10001. Each such record
        // is written back even if nothing was replaced.
        try {
            Dao<MySymptomRecord, String> recordDao = application.dbHelper.getMySymptomRecordDao();
            List<MySymptomRecord> records = recordDao.queryBuilder()
                    .where().eq("uid", application.user.suid).and()
                    .eq("has_local_change", 1).query();
            if (records != null && records.size() > 0) {
                for (MySymptomRecord record : records) {
                    String mySymtomRecord = record.mySymptomRecord;
                    for (MySymptomID id : list) {
                        if (!TextUtils.isEmpty(record.mySymptomRecord)
                                && record.mySymptomRecord.contains("\"" + id.client_symptomid + "\"")) {
                            mySymtomRecord = mySymtomRecord.replace(
                                    "\"" + id.client_symptomid + "\"", "\"" + id.server_symptomid + "\"");
                        }
                    }
                    record.mySymptomRecord = mySymtomRecord;
                    recordDao.update(record);
                }

            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * 添加自定义症状
     */
    public static boolean addMySymptom(YlyhApplication applicationContext, MySymptom info) {
        // Returns false when a non-deleted symptom with the same name already exists for this
        // user, or when any step throws. Otherwise it fills the ID, creation time, active status,
        // owner and local-change flag on the caller's object itself, then saves it.
        boolean ret = true;
        try {
            Dao<MySymptom, Integer> mySymptomDao = applicationContext.dbHelper.getMySymptomDao();
            List<MySymptom> symptomList = mySymptomDao.queryBuilder().where().eq("symptomName",
                    info.symptomName).and().eq("uid", applicationContext.user.suid).and()
                    .eq("isdel", 0).query();
            if (symptomList != null && symptomList.size() > 0) {
                return false;
            } else {
                info.symptomId = generateSymptomId(mySymptomDao);
                info.createTime = AppConstants.DATE_FORMAT.format(new Date());
                info.status = 1;
                info.uid = applicationContext.user.suid;
                info.has_local_change = 1;
                mySymptomDao.createOrUpdate(info);
            }
        } catch (Exception e) {
            ret = false;
            e.getLocalizedMessage();
        }
        return ret;
    }

    /**
     * Takes the highest symptomId below 10000 across all users, with no uid filter, and adds 1.
     * For example, a maximum of 1004 gives 1005. Returns 1000 when no such row exists or the query
     * fails. The same 10000 bound is what getLocalSymptomsJson uses to pick locally created
     * symptoms.
     */
    private static int generateSymptomId(Dao<MySymptom, Integer> mySymptomDao) {
        try {
            QueryBuilder<MySymptom, Integer> queryBuilder = mySymptomDao.queryBuilder();
            queryBuilder.where().lt("symptomId", 10000);
            queryBuilder.orderBy("symptomId", false).limit(1);
            MySymptom ms = queryBuilder.queryForFirst();
            if (ms != null) {
                return ms.symptomId + 1;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return 1000;
    }

    /**
     * Counts the entries in allSymptoms whose value is above 0. Type 1 entries are looked up in
     * mMySymptomActiveMap, which may be null and then counts nothing. All others are looked up in
     * mSymptomActiveMap, which must not be null. For example, built-in 3→1 and user 1000→0 give 1.
     */
    public static int countSelectedSymptoms(Map<Integer, Integer> mSymptomActiveMap,
            Map<Integer, Integer> mMySymptomActiveMap, List<AllSymptom> allSymptoms) {
        int selectedTotal = 0;
        for (AllSymptom symp : allSymptoms) {
            int symptomid = symp.symptomID;
            if (symp.type == 1) {
                if (mMySymptomActiveMap != null && mMySymptomActiveMap.containsKey(symptomid)
                        && mMySymptomActiveMap.get(symptomid) > 0) {
                    selectedTotal += 1;
                }
            } else {
                if (mSymptomActiveMap.containsKey(symptomid) && mSymptomActiveMap.get(symptomid) > 0) {
                    selectedTotal += 1;
                }
            }
        }
        return selectedTotal;
    }

    /**
     * Counts the symptoms whose ID maps to a value above 0 in checkMap, ignoring type. checkMap
     * must not be null.
     */
    public static int countSelectedInMap(Map<Integer, Integer> checkMap, List<AllSymptom> symptomIds) {
        int selectedTotal = 0;
        for (AllSymptom symp : symptomIds) {
            int symptomid = symp.symptomID;
            if (checkMap.containsKey(symptomid) && checkMap.get(symptomid) > 0) {
                selectedTotal++;
            }
        }
        return selectedTotal;
    }

    /**
     * 获取我的所有症状及每一次选择记录
     */
    public static MySymptomContent getMySymptomContent(YlyhApplication application) {
        // Collects the user's active symptoms and, from non-empty records ordered newest first,
        // builds per-date entries, per-symptom totals and per-symptom histories. Returns null when
        // active symptoms exist but no record does. If no symptoms are active, the record maps and
        // lists stay empty.
        MySymptomContent content = new MySymptomContent();
        List<AllSymptomRecord> recordList = new ArrayList<AllSymptomRecord>();
        Map<Integer, MySymptom> mySymptomMap = new HashMap<Integer, MySymptom>();
        Map<Integer, Integer> mySymtomRecordMap = new HashMap<Integer, Integer>();
        Map<Integer, List<SymptomRecord>> myShowSymptomMap = new HashMap<Integer, List<SymptomRecord>>();
        List<Integer> mySymtomIds = new ArrayList<>();
        try {
            List<MySymptom> mySymptoms = application.dbHelper.getMySymptomDao().queryBuilder().where()
                    .eq("uid", application.user.suid).and().eq("status", 1).query();

            for (MySymptom ms : mySymptoms) {
                mySymptomMap.put(ms.symptomId, ms);
                mySymtomRecordMap.put(ms.symptomId, 0);
                myShowSymptomMap.put(ms.symptomId, null);
                mySymtomIds.add(ms.symptomId);
            }
            content.mySymptomMap = mySymptomMap;
            content.mySymtomIds = mySymtomIds;
            if (mySymptoms != null && mySymptoms.size() > 0) {
                QueryBuilder<MySymptomRecord, String> queryBuilder = application.dbHelper.getMySymptomRecordDao()
                        .queryBuilder();
                queryBuilder.where().eq("uid", application.user.suid).and()
                        .ne("mySymptomRecord", "");
                queryBuilder.orderBy("date", false);
                List<MySymptomRecord> list = queryBuilder.query();
                if (list == null || list.size() == 0) {
                    return null;
                }
                JsonUtil jsonUtil = JsonUtil.getInstance();
                for (MySymptomRecord record : list) {
                    SymptomSelect select = jsonUtil.fromJson(record.mySymptomRecord, SymptomSelect.class);
                    AllSymptomRecord symptomRecords = new AllSymptomRecord();
                    symptomRecords.date = record.date;
                    List<SymptomRecord> symptomRecordList = new ArrayList<SymptomRecord>();
                    if (select != null && select.symptom != null && select.symptom.size() > 0) {
                        for (Map.Entry<Integer, Integer> entry : select.symptom.entrySet()) {
                            int key = entry.getKey();
                            int value = entry.getValue();
                            if (mySymptomMap.containsKey(key) && value > 0) {
                                List<SymptomRecord> list2 = myShowSymptomMap.get(key);
                                SymptomRecord s = new SymptomRecord();
                                s.date = record.date;
                                String degree = "";
                                if (mySymptomMap.containsKey(key)) {
                                    String degrees = mySymptomMap.get(key).degree;
                                    if (!TextUtils.isEmpty(degrees) && degrees.contains("-")) {
                                        // The degree text is a dash-separated list indexed by the
                                        // 1-based selection value. For example, "a-b-c" with value
                                        // 2 gives "b". A value past the last part throws, and the
                                        // catch below returns content with only the symptom map
                                        // and ID list set.
                                        degree = degrees.split("-")[value - 1];
                                    }
                                }
                                s.degreeName = degree;
                                s.symptomId = key;
                                s.isMySymptom = true;
                                s.symptomName = mySymptomMap.get(key).symptomName;
                                s.select = value;
                                // Read before the increment, and records run newest first. So a
                                // symptom seen in three records gets "1" on the newest, "2" on the
                                // next and "3" on the oldest.
                                s.times = String
                                        .valueOf(mySymtomRecordMap.get(Integer.valueOf(key)) + 1);
                                symptomRecordList.add(s);
                                if (value > 0 && mySymptomMap.containsKey(key)) {
                                    mySymtomRecordMap.put(key, mySymtomRecordMap.get(key) + 1);
                                }
                                if (list2 == null) {
                                    list2 = new ArrayList<SymptomRecord>();
                                }
                                list2.add(s);
                                myShowSymptomMap.put(key, list2);
                            }
                        }
                    }
                    // Dates on which no active symptom was selected are left out of the per-date
                    // list.
                    if (symptomRecordList.size() > 0) {
                        symptomRecords.list = symptomRecordList;
                        recordList.add(symptomRecords);
                    }
                }

            }
            content.mySymtomRecordMap = mySymtomRecordMap;
            content.list = recordList;
            // Symptoms with no history still hold a null list and are removed, so myShowSymptomMap
            // keeps only symptoms that were recorded at least once.
            for (Map.Entry<Integer, MySymptom> myS : mySymptomMap.entrySet()) {
                int key = myS.getKey();
                if (myShowSymptomMap.get(key) == null) {
                    myShowSymptomMap.remove(key);
                }
            }
            content.myShowSymptomMap = myShowSymptomMap;
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return content;
    }

    /**
     * Serializes the user's symptoms that have IDs below 10000 and the local-change flag set.
     * Returns an empty string when there are none or the query fails.
     */
    public static String getLocalSymptomsJson(YlyhApplication application) {
        try {
            List<MySymptom> list = application.dbHelper.getMySymptomDao().queryBuilder().where()
                    .eq("uid", application.user.suid).and().lt("symptomId", 10000)
                    .and().eq("has_local_change", 1).query();
            if (list != null && list.size() > 0) {
                JsonUtil jsonUtil = JsonUtil.getInstance();
                return jsonUtil.toJson(list);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return "";
    }

    /**
     * Serializes the user's locally changed records with non-empty symptom text. Returns an empty
     * string when there are none or on failure.
     */
    public static String getLocalRecordsJson(YlyhApplication application) {
        try {
            List<MySymptomRecord> list = application.dbHelper.getMySymptomRecordDao().queryBuilder().where()
                    .eq("uid", application.user.suid).and().eq("has_local_change", 1)
                    .and().ne("mySymptomRecord", "").query();
            if (list != null && list.size() > 0) {
                JsonUtil jsonUtil = JsonUtil.getInstance();
                return jsonUtil.toJson(list);
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return "";
    }

    /**
     * Uses the application singleton instead of a parameter. Returns false only when the row
     * exists and is flagged as locally changed. A missing row or a failed lookup both give true.
     */
    public static boolean isSymptomSynced(int symptomid) {
        try {
            Dao<MySymptom, Integer> mSymptomDao = YlyhApplication.getInstance().dbHelper.getMySymptomDao();
            MySymptom ms = mSymptomDao.queryForId(symptomid);
            if (ms != null && ms.has_local_change == 1) {
                return false;
            }
        } catch (Exception e) {
            e.getLocalizedMessage();
        }
        return true;
    }
}
