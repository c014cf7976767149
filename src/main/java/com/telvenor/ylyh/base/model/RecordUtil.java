/*
 * Moves day records from a server payload into the local ORMLite tables and reads some of them
 * back. setRecordToDB walks each record in a RecordRoot. It derives the record's recordNewMask bit
 * set from its fields, or refreshes an existing mask through getNewMask. It also packs a raw
 * symptom list into a JSON SymptomSelect, upserts the record and any custom-symptom record, and
 * then stores the synced custom symptom names. getListSymptomRecords returns the current user's
 * records whose mask has bit 2 set, newest date first. The bit layout is shared by the filling
 * code and the raw SQL filter, so both must change together.
 */
package com.telvenor.ylyh.base.model;

import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.cache.RecordCache;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecordUtil {

    private static final String TAG = LogUtil.getTag(RecordUtil.class);

    /**
     * Works in two passes. A raw query collects only the matching record_id values, and then each
     * id is loaded as a full Record through recordDao, so the list keeps the query's
     * date-descending order. Any SQLException in either pass yields an empty list rather than a
     * partial one.
     */
    @SuppressWarnings("unchecked")
    public static List<Record> getListSymptomRecords(YlyhApplication ylyhApplication, Dao<Record, String> recordDao) {
        List<Record> records;
        // (recordNewMask & 4) = 4 keeps rows with bit 2 set whatever their other bits are. For
        // example, a mask of 36 (bits 2 and 5) matches and 32 does not. The uid is spliced
        // directly into the SQL text.
        String sql = "select record_id from ZRECORD where uid = " + ylyhApplication.user.suid + " and((recordNewMask & (1<<2)) =(1<<2)) order by date desc";
        try {
            GenericRawResults<String[]> recordsRaw = ylyhApplication.dbHelper.getRecordDao().queryRaw(sql,
                    new RawRowMapper<String[]>() {
                        @Override
                        public String[] mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                            // Each row becomes {column name, value}, and only index 1, the
                            // record_id value, is read below.
                            return new String[]{columnNames[0], resultColumns[0]};
                        }
                    });
            List<String> ids = new ArrayList<String>();
            for (String[] item : recordsRaw) {
                ids.add(item[1]);
            }
            records = new ArrayList<Record>();
            for (String id : ids) {
                records.add(recordDao.queryForId(id));
            }
        } catch (SQLException e) {
            e.getLocalizedMessage();
            records = new ArrayList<Record>();
        }
        return records;
    }

    /**
     * Does nothing for a null root. Records are handled in payload order, and each one is written
     * before the next is examined. The first SQLException ends the whole call, so the later
     * records and all custom symptom names are skipped.
     */
    public static void setRecordToDB(YlyhApplication application, RecordRoot recordRoot, boolean syncUpdate) {
        if (recordRoot != null) {
            // The stamp is stored only when it is non-empty, so an empty or missing value keeps
            // the previous preference.
            if (!TextUtils.isEmpty(recordRoot.client_last_modify_ymdtl)) {
                application.preferences.setClientLastModifyYmdtl(recordRoot.client_last_modify_ymdtl);
            }
            JsonUtil jsonUtil = JsonUtil.getInstance();
            try {
                Dao<Record, String> recordDao = application.dbHelper
                        .getRecordDao();
                Dao<MySymptomRecord, String> mySymptomRecordDao = application.dbHelper.getMySymptomRecordDao();
                if (recordRoot.record != null) {
                    for (CustomRecord record : recordRoot.record) {
                        // The key is built from suid and date, so two records in the payload with
                        // the same user and date end up as one upserted row, and the later one
                        // wins.
                        record.id = record.suid + record.date;
                        SymptomSelect symptomSelect = new SymptomSelect();

                        // A record that already carries a mask and has no raw symptom list to
                        // convert only gets its mask refreshed; every other record has its mask
                        // built from the fields below. For example, mask 4 with symptomRecord set
                        // and weight 55 goes to getNewMask, which returns 36, so haslocalchange
                        // becomes 1.
                        if (record.recordNewMask != 0 && (!TextUtils.isEmpty(record.symptomRecord) || record.symptomList == null
                                || record.symptomList.size() <= 0)) {
                            int oldRecordMask = record.recordNewMask;
                            // getNewMask also writes the widened mask back into
                            // record.recordNewMask. It only ORs bits in, so the result equals the
                            // old mask exactly when the fields imply no new bits.
                            int newRecordMask = getNewMask(record, jsonUtil);
                            if (newRecordMask != oldRecordMask) {
                                record.recordNewMask = newRecordMask;
                                record.haslocalchange = 1;
                            } else {
                                record.haslocalchange = 0;
                            }
                        } else {

                            if (record != null) {
                                // Bit layout: bits 0 and 1 come from ymStatus (3 sets both), bit 2
                                // means symptoms, bit 3 fangshi, bit 4 diary or mood, bit 5
                                // weight, bit 6 temperature, and bits 7 to 11 recordOvulation
                                // values 1 to 5. Bits are only added to whatever mask arrived.
                                if (record.fangshi) {
                                    record.recordNewMask = (record.recordNewMask | (1 << 3));
                                }
                                if (!TextUtils.isEmpty(record.diary) || !TextUtils.isEmpty(record.mood)) {
                                    record.recordNewMask = (record.recordNewMask | (1 << 4));
                                }
                                if (record.weight > 0) {
                                    record.recordNewMask = (record.recordNewMask | (1 << 5));
                                }
                                if (record.temperature > 0) {
                                    record.recordNewMask = (record.recordNewMask | (1 << 6));
                                }
                                if (record.ymStatus == 1) {
                                    record.recordNewMask = (record.recordNewMask | 1);
                                }
                                if (record.ymStatus == 2) {
                                    record.recordNewMask = (record.recordNewMask | (1 << 1));
                                }
                                if (record.ymStatus == 3) {
                                    record.recordNewMask = (record.recordNewMask | 1);
                                    record.recordNewMask = (record.recordNewMask | (1 << 1));
                                }
                                if (record.recordOvulation > 0) {
                                    // A recordOvulation above 5 matches no case and adds no bit.
                                    switch (record.recordOvulation) {
                                        case 1:
                                            record.recordNewMask = (record.recordNewMask | (1 << 7));
                                            break;
                                        case 2:
                                            record.recordNewMask = (record.recordNewMask | (1 << 8));
                                            break;
                                        case 3:
                                            record.recordNewMask = (record.recordNewMask | (1 << 9));
                                            break;
                                        case 4:
                                            record.recordNewMask = (record.recordNewMask | (1 << 10));
                                            break;
                                        case 5:
                                            record.recordNewMask = (record.recordNewMask | (1 << 11));
                                            break;
                                    }
                                }
                                boolean hasNoSymptomSelect = true;

                                if (TextUtils.isEmpty(record.symptomRecord)) {
                                    if (record.symptomList != null
                                            && record.symptomList.size() > 0) {
                                        ArrayList<Integer> symptomSelects = record.symptomList;
                                        int size = symptomSelects.size();
                                        Map<Integer, Integer> symptomMaps = new HashMap<Integer, Integer>();
                                        int i = 0;
                                        // Map keys are one-based positions in symptomList, and
                                        // values are the stored selections. For example, [0, 2, 0,
                                        // 1] gives {2=2, 4=1}, and zero or negative entries are
                                        // dropped.
                                        for (; i < size; i++) {
                                            // 检查本次记录中有没有选中的症状
                                            if (symptomSelects.get(i) > 0) {
                                                symptomMaps.put(i + 1, symptomSelects.get(i));
                                                if (hasNoSymptomSelect) {
                                                    hasNoSymptomSelect = false;
                                                }

                                                // With a mask of 0, the list above makes the mask 4.
                                                // If weight was set, the mask is already 32 and
                                                // stays 32, because all field flags are set before
                                                // this loop runs.
                                                if (!hasNoSymptomSelect && (record.recordNewMask & ~(1 << 2)) == 0) {
                                                    // 只有没有其他选择,或者只有症状选择,才进行赋值操作
                                                    record.recordNewMask = (record.recordNewMask | (1 << 2));
                                                }

                                            }
                                        }

                                        symptomSelect.symptom = symptomMaps;
                                        // The list is replaced by its JSON form, even when the map
                                        // is empty, so a later pass sees a non-empty symptomRecord
                                        // and skips this conversion.
                                        record.symptomList = null;
                                        record.symptomRecord = jsonUtil.toJson(symptomSelect);
                                    }
                                }
                                // When the mask stays 0, the haslocalchange value received from
                                // the payload is left unchanged.
                                if (record.recordNewMask > 0) {
                                    record.haslocalchange = 1;
                                }
                            }
                        }

                        Record localRecord = RecordCache.getInstance().getRecord(record.date);
                        // A zero-mask record is written only when the cached record for that date
                        // has a nonzero mask, so clearing a day overwrites it. An empty day with
                        // no cached data creates no row.
                        if ((localRecord != null && localRecord.recordNewMask != 0 && record.recordNewMask == 0) || record.recordNewMask != 0) {
                            recordDao.createOrUpdate(record);
                        }

                        // Stored under the same id as the record and marked as having no local
                        // change. It is written even when the record itself was skipped above.
                        if (!TextUtils.isEmpty(record.custom_records)) {
                            MySymptomRecord mySymptomRecord = new MySymptomRecord();
                            mySymptomRecord.id = record.id;
                            mySymptomRecord.has_local_change = 0;
                            mySymptomRecord.date = record.date;
                            mySymptomRecord.mySymptomRecord = record.custom_records;
                            mySymptomRecord.uid = record.suid;
                            mySymptomRecordDao.createOrUpdate(mySymptomRecord);
                        }
                    }
                }
                if (recordRoot.custom_symptom_name_uesd != null && recordRoot.custom_symptom_name_uesd.size() > 0) {
                    Dao<MySymptom, Integer> symptomDao = application.dbHelper.getMySymptomDao();
                    for (CustomSymptom symptom : recordRoot.custom_symptom_name_uesd) {
                        // Only symptoms that SymptomHelper reports as synced are stored, and their
                        // uid comes from the logged-in user rather than from any record.
                        if (SymptomHelper.isSymptomSynced(symptom.customid)) {
                            MySymptom mySymptom = new MySymptom();
                            mySymptom.symptomId = symptom.customid;
                            mySymptom.symptomName = symptom.custom_symptom_name;
                            mySymptom.isdel = 0;
                            mySymptom.status = 1;
                            mySymptom.uid = application.user.suid;
                            mySymptom.degree = symptom.symptom_option_name;
                            // A customid of 10000 or above is stored with has_local_change 0;
                            // lower ids get 1.
                            if (symptom.customid >= 10000) {
                                mySymptom.has_local_change = 0;
                            } else {
                                mySymptom.has_local_change = 1;
                            }
                            symptomDao.createOrUpdate(mySymptom);
                        }
                    }
                }
            } catch (SQLException e) {
                e.getLocalizedMessage();
            }
        }
    }

    /**
     * Same as the three-argument form with syncUpdate set to false.
     */
    public static void setRecordToDB(YlyhApplication application, RecordRoot recordRoot) {
        setRecordToDB(application, recordRoot, false);
    }

    /**
     * Returns 0 for a null record. Otherwise it ORs the same field-derived bits as setRecordToDB
     * into record.recordNewMask in place and returns that value. Unlike the inline path, it never
     * builds the symptom map or rewrites symptomList or symptomRecord; it only checks whether a
     * selected symptom should add bit 2.
     */
    private static int getNewMask(Record record, JsonUtil jsonUtil) {
        int newRecordMask = 0;
        if (record != null) {

            if (record != null) {
                if (record.fangshi) {
                    record.recordNewMask = (record.recordNewMask | (1 << 3));
                }
                if (!TextUtils.isEmpty(record.diary) || !TextUtils.isEmpty(record.mood)) {
                    record.recordNewMask = (record.recordNewMask | (1 << 4));
                }
                if (record.weight > 0) {
                    record.recordNewMask = (record.recordNewMask | (1 << 5));
                }
                if (record.temperature > 0) {
                    record.recordNewMask = (record.recordNewMask | (1 << 6));
                }
                if (record.ymStatus == 1) {
                    record.recordNewMask = (record.recordNewMask | 1);
                }
                if (record.ymStatus == 2) {
                    record.recordNewMask = (record.recordNewMask | (1 << 1));
                }
                if (record.ymStatus == 3) {
                    record.recordNewMask = (record.recordNewMask | 1);
                    record.recordNewMask = (record.recordNewMask | (1 << 1));
                }
                if (record.recordOvulation > 0) {
                    switch (record.recordOvulation) {
                        case 1:
                            record.recordNewMask = (record.recordNewMask | (1 << 7));
                            break;
                        case 2:
                            record.recordNewMask = (record.recordNewMask | (1 << 8));
                            break;
                        case 3:
                            record.recordNewMask = (record.recordNewMask | (1 << 9));
                            break;
                        case 4:
                            record.recordNewMask = (record.recordNewMask | (1 << 10));
                            break;
                        case 5:
                            record.recordNewMask = (record.recordNewMask | (1 << 11));
                            break;
                    }
                }
                boolean hasNoSymptomSelect = true;

                if (TextUtils.isEmpty(record.symptomRecord)) {
                    if (record.symptomList != null
                            && record.symptomList.size() > 0) {
                        ArrayList<Integer> symptomSelects = record.symptomList;
                        int size = symptomSelects.size();
                        int i = 0;
                        for (; i < size; i++) {
                            // 检查本次记录中有没有选中的症状
                            if (symptomSelects.get(i) > 0) {
                                if (hasNoSymptomSelect) {
                                    hasNoSymptomSelect = false;
                                }

                                // Same rule as in setRecordToDB: bit 2 is added only while no
                                // other bit is set.
                                if (!hasNoSymptomSelect && (record.recordNewMask & ~(1 << 2)) == 0) {
                                    // 只有没有其他选择,或者只有症状选择,才进行赋值操作
                                    record.recordNewMask = (record.recordNewMask | (1 << 2));
                                }

                            }
                        }
                    }
                }
            }
            newRecordMask = record.recordNewMask;
        }
        return newRecordMask;
    }

}
