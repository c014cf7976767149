/*
 * Owns the app's single SQLite database through ORMLite. It creates every table on a fresh
 * install, moves older schemas forward one version at a time on upgrade, and hands out lazily
 * cached DAOs for each entity. Callers get the shared helper from getInstance, which counts opens,
 * and must call close once for each getInstance. The connection and all cached DAOs are released
 * only when that count falls back to zero. Both onCreate and onUpgrade fill reference tables from
 * JSON assets that readAssetFile reads. The rows are written with createOrUpdate, so a repeated
 * import replaces rows that have the same id instead of adding duplicates.
 */
package com.telvenor.ylyh.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.AppIntegral;
import com.telvenor.ylyh.base.datamodel.AppStatistics;
import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.ErrorLog;
import com.telvenor.ylyh.base.datamodel.FeedData;
import com.telvenor.ylyh.base.datamodel.FeedSwtich;
import com.telvenor.ylyh.base.datamodel.Focus;
import com.telvenor.ylyh.base.datamodel.InvitationCodeRecords;
import com.telvenor.ylyh.base.datamodel.JianKangRenWu;
import com.telvenor.ylyh.base.datamodel.MCNews;
import com.telvenor.ylyh.base.datamodel.MattersandtagReview;
import com.telvenor.ylyh.base.datamodel.MySymptom;
import com.telvenor.ylyh.base.datamodel.MySymptomRecord;
import com.telvenor.ylyh.base.datamodel.MyTestRecord;
import com.telvenor.ylyh.base.datamodel.MyTreatment;
import com.telvenor.ylyh.base.datamodel.MyTreatmentRecord;
import com.telvenor.ylyh.base.datamodel.NotificationContent;
import com.telvenor.ylyh.base.datamodel.PianFang;
import com.telvenor.ylyh.base.datamodel.Record;
import com.telvenor.ylyh.base.datamodel.RomanticContent;
import com.telvenor.ylyh.base.datamodel.SocialInfo;
import com.telvenor.ylyh.base.datamodel.SymptomCompare;
import com.telvenor.ylyh.base.datamodel.SymptomCompareBinary;
import com.telvenor.ylyh.base.datamodel.SymptomFeedBack;
import com.telvenor.ylyh.base.datamodel.Things;
import com.telvenor.ylyh.base.datamodel.ThingsLogBook;
import com.telvenor.ylyh.base.datamodel.ThingsRepeat;
import com.telvenor.ylyh.base.datamodel.Treatment;
import com.telvenor.ylyh.base.datamodel.TreatmentStep;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.datamodel.Userybinfo;
import com.telvenor.ylyh.base.datamodel.Userybtest;
import com.telvenor.ylyh.base.datamodel.YBMatterMaster;
import com.telvenor.ylyh.base.datamodel.YMPeriodChangeSet;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.datamodel.YMResultBinary;
import com.telvenor.ylyh.base.datamodel.YaoShan;
import com.telvenor.ylyh.base.datamodel.YunchengYiji;
import com.telvenor.ylyh.base.model.MCNewsRoot;
import com.telvenor.ylyh.base.model.MatterMasterRoot;
import com.telvenor.ylyh.base.model.RomanticContentRoot;
import com.telvenor.ylyh.base.model.SymptomFeedBackRoot;
import com.telvenor.ylyh.base.model.YMJsonRoot;
import com.telvenor.ylyh.base.util.JsonUtil;
import com.telvenor.ylyh.base.util.LogUtil;
import com.telvenor.ylyh.base.util.SymptomHelper;
import com.telvenor.ylyh.base.util.ThingsManager;
import com.telvenor.ylyh.base.util.YMResultUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.io.IOException;
import java.io.InputStream;
import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.http.util.EncodingUtils;

/**
 * Extends OrmLiteSqliteOpenHelper, so Android calls onCreate when the database file does not exist
 * yet. It calls onUpgrade when the stored schema version is lower than the one passed in the
 * constructor.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    static final String TAG = LogUtil.getTag(DatabaseHelper.class);
    /**
     * Number of getInstance calls not yet matched by a close. For example, two screens that each
     * call getInstance bring it to 2, and the first close leaves it at 1 with the connection still
     * open.
     */
    private static final AtomicInteger openCount = new AtomicInteger(0);
    /**
     * Shared helper, built by the first getInstance and reset to null by the close that brings
     * openCount to zero, so a later getInstance builds a fresh one.
     */
    private static DatabaseHelper instance = null;
    /**
     * Context from the getInstance call that built this instance; contexts passed to later calls
     * are ignored while it lives. It is used for asset reads, for LegacyDatabase and for the
     * result-binary import.
     */
    private Context context;
    /**
     * The DAO fields below are caches, one per entity. Each is filled by its getter and cleared in
     * close. Code in this class that uses a field directly calls the matching getter first,
     * because the field is null on a fresh helper.
     */
    private Dao<Focus, Integer> focusDao;
    private Dao<Record, String> recordDao;
    private Dao<User, String> userDao;
    private Dao<YMQuestion, Integer> ymQuestionDao;
    private Dao<SymptomCompare, Integer> symptomCompareDao;
    private Dao<SymptomCompareBinary, Integer> symptomCompareBinaryDao;
    private Dao<YunchengYiji, String> yunchengYijiDao;
    private Dao<Treatment, String> treatmentDao;
    private Dao<TreatmentStep, String> treatmentStepDao;
    private Dao<MyTestRecord, Integer> myTestRecordDao;
    private Dao<MyTreatmentRecord, Integer> myTreatmentRecordDao;
    private Dao<SocialInfo, Integer> socialInfoDao;
    private Dao<YaoShan, String> yaoShanDao;
    private Dao<MyTreatment, Integer> myTreatmentDao;
    private Dao<PianFang, String> pianFangDao;
    private Dao<AppStatistics, Integer> appStatisticsDao;
    private Dao<YMPeriodChangeSet, Integer> ymPeriodChangeSetDao;
    private Dao<YMResultBinary, String> ymResultBinaryDao;
    private Dao<ErrorLog, Integer> errorLogDao;
    private Dao<SymptomFeedBack, Integer> symptomFeedBackDao;
    private Dao<Things, String> thingsDao;
    private Dao<ThingsRepeat, Integer> thingsRepeatDao;
    private Dao<ThingsLogBook, String> thingsLogBookDao;
    private Dao<MySymptom, Integer> mySymptomDao;
    private Dao<MySymptomRecord, String> mySymptomRecordDao;
    private Dao<MattersandtagReview, String> mattersAndTagReviewDao;
    private Dao<MCNews, String> mcNewsDao;
    private Dao<YBMatterMaster, String> ybMatterMasterDao;
    private Dao<Userybinfo, String> userYbInfoDao;
    private Dao<Userybtest, Integer> userYbTestDao;
    private Dao<JianKangRenWu, String> jianKangRenWuDao;
    private Dao<CustomTask, Integer> customTaskDao;
    private Dao<FeedData, Integer> feedDataDao;
    private Dao<FeedSwtich, Integer> feedSwitchDao;
    private Dao<NotificationContent, String> notificationContentDao;
    private Dao<RomanticContent, Integer> romanticContentDao;
    private Dao<InvitationCodeRecords, Integer> invitationCodeRecordsDao;
    private Dao<AppIntegral, Integer> appIntegralDao;
    /**
     * Private, so every caller goes through getInstance and the open count stays correct.
     */
    private DatabaseHelper(Context context) {

        // The database name comes from a string resource, and the schema version is 20. The
        // version must equal the highest onUpgrade step. Raising it needs a new matching if (i <
        // N) block, or existing installs will not receive the new schema.
        super(context, context.getString(R.string.dbname), null, 20);
        this.context = context;
    }

    /**
     * Synchronized on the class, the same lock close takes, so building the instance or changing
     * the count cannot interleave with a shutdown. Every call increments openCount, even when the
     * instance already exists, so each call needs its own close.
     */
    public synchronized static DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper(context);
        }
        openCount.incrementAndGet();
        return instance;
    }

    /**
     * Runs only for a new database. It creates every entity table at the current schema, so none
     * of the ALTER steps in onUpgrade apply to a new install. Any SQLException ends the method and
     * is only logged, so the tables and imports after the failing step are then missing.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource
            connectionSource) {
        try {
            TableUtils.createTableIfNotExists(connectionSource, User.class);
            TableUtils.createTableIfNotExists(connectionSource, Record.class);
            TableUtils.createTableIfNotExists(connectionSource, Focus.class);
            TableUtils.createTableIfNotExists(connectionSource, YMQuestion.class);
            TableUtils.createTableIfNotExists(connectionSource, YunchengYiji.class);
            TableUtils.createTableIfNotExists(connectionSource, Treatment.class);
            TableUtils.createTableIfNotExists(connectionSource, TreatmentStep.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTestRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTreatmentRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, SocialInfo.class);
            TableUtils.createTableIfNotExists(connectionSource, YaoShan.class);
            TableUtils.createTableIfNotExists(connectionSource, MyTreatment.class);
            TableUtils.createTableIfNotExists(connectionSource, PianFang.class);
            TableUtils.createTableIfNotExists(connectionSource, AppStatistics.class);
            TableUtils.createTableIfNotExists(connectionSource, YMPeriodChangeSet.class);
            TableUtils.createTableIfNotExists(connectionSource, SymptomCompareBinary.class);
            TableUtils.createTableIfNotExists(connectionSource, YMResultBinary.class);
            TableUtils.createTableIfNotExists(connectionSource, ErrorLog.class);
            TableUtils.createTableIfNotExists(connectionSource, Things.class);
            TableUtils.createTableIfNotExists(connectionSource, ThingsRepeat.class);
            TableUtils.createTableIfNotExists(connectionSource, ThingsLogBook.class);
            TableUtils.createTableIfNotExists(connectionSource, MySymptom.class);
            TableUtils.createTableIfNotExists(connectionSource, MySymptomRecord.class);
            TableUtils.createTableIfNotExists(connectionSource, MattersandtagReview.class);
            TableUtils.createTableIfNotExists(connectionSource, MCNews.class);
            TableUtils.createTableIfNotExists(connectionSource, YBMatterMaster.class);
            TableUtils.createTableIfNotExists(connectionSource, Userybinfo.class);
            TableUtils.createTableIfNotExists(connectionSource, Userybtest.class);
            TableUtils.createTableIfNotExists(connectionSource, JianKangRenWu.class);
            TableUtils.createTableIfNotExists(connectionSource, CustomTask.class);
            TableUtils.createTableIfNotExists(connectionSource, FeedData.class);
            TableUtils.createTableIfNotExists(connectionSource, FeedSwtich.class);
            TableUtils.createTableIfNotExists(connectionSource, NotificationContent.class);
            TableUtils.createTableIfNotExists(connectionSource, RomanticContent.class);
            TableUtils.createTableIfNotExists(connectionSource, AppIntegral.class);
            TableUtils.createTableIfNotExists(connectionSource, SymptomFeedBack.class);
            TableUtils.createTableIfNotExists(connectionSource, InvitationCodeRecords.class);

            // The shipped data that the upgrade steps import is loaded here too.
            loadYMQuestions("YBQuestion.json", 1);
            // The YB file is loaded first with testType 1, then the Ylyh file with testType 0.
            // loadYMQuestions overwrites each question's testType with this argument before
            // storing it.
            loadYMQuestions("YlyhQuestion.json", 0);
            importMcNews();
            importMatterMasters();
            importRomanticContent();
            importSymptomFeedBack();
            YMResultUtil.importYMResultBinaries(context);
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * i is the stored old version and i1 the new one. The steps are separate if blocks, tested in
     * ascending order and mostly written as i < N, so one pass runs every step above the old
     * version. For example, from version 8 the i < 9 through i < 20 blocks run, while the i == 1,
     * i < 3 to i < 7 and i == 7 blocks are skipped. Most steps catch their own Exception, so a
     * failed ALTER, such as adding a column that already exists, is logged and the next step still
     * runs.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource
            connectionSource, int i, int i1) {

        // Only SQLExceptions thrown outside the per-step handlers reach this outer catch, which
        // logs them and skips all remaining steps. In the code shown, that covers the i == 1 and i
        // < 3 steps.
        try {
            // Only an install at exactly version 1 drops and rebuilds these two tables. The third
            // argument tells ORMLite to ignore errors, so a missing table does not abort the upgrade.
            if (i == 1) {
                TableUtils.dropTable(connectionSource, MyTreatment.class, true);
                TableUtils.dropTable(connectionSource, Treatment.class, true);
                TableUtils.createTableIfNotExists(connectionSource, MyTreatment.class);
                TableUtils.createTableIfNotExists(connectionSource, Treatment.class);
            }

            // Rebuilds the symptom comparison table, then copies its rows and the stored question
            // answers out of LegacyDatabase. The new table has to exist before the copy, and the
            // legacy handle is closed only after both reads.
            if (i < 3) {
                // 症状比较表
                TableUtils.dropTable(connectionSource, SymptomCompareBinary.class, true);
                TableUtils.createTableIfNotExists(connectionSource, SymptomCompareBinary.class);

                LegacyDatabase legacyDatabase = LegacyDatabase.getInstance(context);
                // 保存原始数据表数据
                List<SymptomCompareBinary> symptomCompareBinaries = legacyDatabase.getSymptomCompareBinaryDao().queryForAll();

                // No getter exists for this entity, so the field is filled here in the same way
                // the getters fill theirs.
                if (symptomCompareBinaryDao == null) {
                    symptomCompareBinaryDao = getDao(SymptomCompareBinary.class);
                }
                Dao<SymptomCompareBinary, Integer> binaryDao = symptomCompareBinaryDao;
                // 写入新数据表
                for (SymptomCompareBinary symptomCompareBinary : symptomCompareBinaries) {
                    // A plain create is enough because the table was just dropped and recreated,
                    // so it starts empty.
                    binaryDao.create(symptomCompareBinary);
                }
                // 问卷答案数据表
                List<YMQuestion> ymQuestions = legacyDatabase.getYMQuestionDao().queryForAll();

                Dao<YMQuestion, Integer> questionDao = getYMQuestionDao();

                for (YMQuestion ymQuestion : ymQuestions) {
                    // ZYMQUESTION was not dropped, so createOrUpdate is used: a legacy answer
                    // replaces any row that already has the same id.
                    questionDao.createOrUpdate(ymQuestion);
                }
                legacyDatabase.close();
            }
            // Adds currentYMDelayDays with default 0, so every existing user row starts at zero.
            if (i < 4) {
                try {
                    Dao<User, String> userDao = getUserDao();
                    // 用户表 增加当前经期多少天
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN currentYMDelayDays INTEGER DEFAULT 0;");

                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            if (i < 5) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, ErrorLog.class);

                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }

            }
            // Creates the feedback table and fills it from symptomfeedback.json, the same work
            // importSymptomFeedBack does on a fresh install. The anonymous Thread's run() is
            // called directly, so the import runs on this thread and finishes before the version-7
            // step starts.
            if (i < 6) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, SymptomFeedBack.class);
                    new Thread() {
                        @Override
                        public void run() {
                            String content = readAssetFile("symptomfeedback.json");
                            // Do json parse
                            SymptomFeedBackRoot symptomFeedBackRoot = JsonUtil.getInstance().fromJson(content, SymptomFeedBackRoot.class);
                            if (symptomFeedBackRoot != null && symptomFeedBackRoot.symptems.size() > 0) {
                                try {
                                    Dao<SymptomFeedBack, Integer> dao = getSymptomFeedBackDao();
                                    for (SymptomFeedBack record : symptomFeedBackRoot.symptems) {
                                        dao.createOrUpdate(record);
                                    }
                                } catch (SQLException e) {
                                    Log.e(TAG, e.getLocalizedMessage());
                                }
                            }
                        }
                    }.run();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Adds the Things tables, syncs treatments through ThingsManager, then extends ZRECORD
            // and ZUSER. The whole step shares one try, so a failing ZRECORD ALTER also skips the
            // egg_prepare_days column on ZUSER.
            if (i < 7) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, Things.class);
                    TableUtils.createTableIfNotExists(connectionSource, ThingsRepeat.class);
                    TableUtils.createTableIfNotExists(connectionSource, ThingsLogBook.class);
                    // Fills the cached MyTreatment DAO before the sync below runs.
                    getMyTreatmentDao();
                    // make sure the manager exists before syncing
                    ThingsManager.getInstance();
                    ThingsManager.syncTreatments();
                    Dao<Record, String> recordDao = getRecordDao();
                    recordDao.executeRaw("ALTER TABLE ZRECORD ADD COLUMN recordNewMask INTEGER DEFAULT 0;");
                    recordDao.executeRaw("ALTER TABLE ZRECORD ADD COLUMN recordOvulation INTEGER DEFAULT 0;");
                    // Backfills the new column. Each record gets recordNewMask copied from
                    // recordmask and haslocalchange set to 1, then is written back; a record with
                    // recordmask 5 ends with recordNewMask 5. This must follow the ALTERs above,
                    // because createOrUpdate writes the new column. Its own try lets the ZUSER
                    // change below run even if the backfill fails.
                    try {
                        List<Record> records = recordDao.queryForAll();

                        // getRecordDao returns the DAO cached at the call above, so recDao is the
                        // same object as recordDao.
                        Dao<Record, String> recDao = getRecordDao();
                        for (Record r : records) {
                            r.haslocalchange = 1;
                            r.recordNewMask = r.recordmask;
                            recDao.createOrUpdate(r);
                        }
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    Dao<User, String> userDao = getUserDao();
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN egg_prepare_days INTEGER DEFAULT 0;");

                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Runs only for an install at exactly version 7. That install skipped the i < 7 step,
            // so its Things tables already existed. Here ThingsManager.resetAllThings is called
            // and treatments are synced again. The getters run first so the MyTreatment, Things
            // and ThingsRepeat DAOs are cached beforehand.
            if (i == 7) {
                try {
                    getMyTreatmentDao();
                    getThingsDao();
                    getThingsRepeatDao();
                    ThingsManager.getInstance();
                    ThingsManager.resetAllThings();
                    ThingsManager.getInstance();
                    ThingsManager.syncTreatments();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // The symptomRecord and defecate columns are added before migrateRecordSymptoms is
            // given the record DAO. If the ALTERs or the migration throw, the MySymptom tables are
            // not created in this pass.
            if (i < 9) {
                try {
                    Dao<Record, String> recordDao = getRecordDao();
                    recordDao.executeRaw("ALTER TABLE ZRECORD ADD COLUMN symptomRecord TEXT DEFAULT NULL;");
                    recordDao.executeRaw("ALTER TABLE ZRECORD ADD COLUMN defecate BOOLEAN DEFAULT FALSE;");

                    SymptomHelper.migrateRecordSymptoms(recordDao);
                    TableUtils.createTableIfNotExists(connectionSource, MySymptom.class);
                    TableUtils.createTableIfNotExists(connectionSource, MySymptomRecord.class);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            if (i < 10) {

                // Only old versions 7, 8 and 9 take this path. Installs below 7 got ZTHINGS built
                // from the current entity earlier in this same pass.
                if (i >= 7) {
                    try {
                        getThingsDao();
                        thingsDao.executeRaw("ALTER TABLE ZTHINGS ADD COLUMN star TEXT DEFAULT 0;");
                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
                // Each getter is called before its field is used. This block shares one try, so
                // one failing ALTER skips every column after it. For example, an existing
                // ZTREATMENT.category column stops the ZPIANFANG and ZYAOSHAN additions.
                try {
                    getTreatmentDao();
                    // An install at version 1 rebuilt ZTREATMENT from the current entity in this pass.
                    if (i != 1) {
                        treatmentDao.executeRaw("ALTER TABLE ZTREATMENT ADD COLUMN category NONE DEFAULT NULL;");
                    }
                    getPianFangDao();
                    pianFangDao.executeRaw("ALTER TABLE ZPIANFANG ADD COLUMN category NONE DEFAULT NULL;");
                    pianFangDao.executeRaw("ALTER TABLE ZPIANFANG ADD COLUMN cycle NONE DEFAULT NULL;");
                    pianFangDao.executeRaw("ALTER TABLE ZPIANFANG ADD COLUMN shortId TEXT DEFAULT NULL;");

                    getYaoShanDao();
                    yaoShanDao.executeRaw("ALTER TABLE ZYAOSHAN ADD COLUMN ysid TEXT DEFAULT NULL;");
                    yaoShanDao.executeRaw("ALTER TABLE ZYAOSHAN ADD COLUMN category NONE DEFAULT NULL;");

                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Adds profile columns to ZUSER, matters columns to three tables and metadata columns
            // to ZYMQUESTION. Both question files are reloaded only after that, so the reloaded
            // rows can store testType and the new fields. It then creates the MCNews through
            // FeedSwtich tables and fills the news and matter master tables.
            if (i < 11) {
                try {
                    Dao<User, String> userDao = getUserDao();
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN height REAL DEFAULT 0.0;");
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN weight REAL DEFAULT 0.0;");
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN disease NONE DEFAULT NULL;");

                    getYaoShanDao();
                    yaoShanDao.executeRaw("ALTER TABLE ZYAOSHAN ADD COLUMN matters NONE DEFAULT NULL;");
                    getPianFangDao();
                    pianFangDao.executeRaw("ALTER TABLE ZPIANFANG ADD COLUMN matters NONE DEFAULT NULL;");
                    getTreatmentDao();
                    // Skipped for version 1, for the same reason as the category column above.
                    if (i != 1) {
                        treatmentDao.executeRaw("ALTER TABLE ZTREATMENT ADD COLUMN matters NONE DEFAULT NULL;");
                    }

                    getYMQuestionDao();
                    ymQuestionDao.executeRaw("ALTER TABLE ZYMQUESTION ADD COLUMN testType INTEGER DEFAULT 0;");
                    ymQuestionDao.executeRaw("ALTER TABLE ZYMQUESTION ADD COLUMN readyMonth INTEGER DEFAULT 0;");
                    ymQuestionDao.executeRaw("ALTER TABLE ZYMQUESTION ADD COLUMN dimensionForYBReport INTEGER DEFAULT 0;");
                    ymQuestionDao.executeRaw("ALTER TABLE ZYMQUESTION ADD COLUMN matters NONE DEFAULT NULL;");
                    ymQuestionDao.executeRaw("ALTER TABLE ZYMQUESTION ADD COLUMN pregnantexp NONE DEFAULT NULL;");


                    loadYMQuestions("YBQuestion.json", 1);
                    loadYMQuestions("YlyhQuestion.json", 0);
                    TableUtils.createTableIfNotExists(getConnectionSource(), MCNews.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), YBMatterMaster.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), Userybinfo.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), Userybtest.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), JianKangRenWu.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), CustomTask.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), FeedData.class);
                    TableUtils.createTableIfNotExists(getConnectionSource(), FeedSwtich.class);

                    // These imports write into the MCNews and YBMatterMaster tables created just
                    // above, so they must come after that creation.
                    importMcNews();
                    importMatterMasters();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // The nested try keeps a failed status ALTER from skipping the NotificationContent
            // table creation.
            if (i < 12) {
                try {
                    try {
                        getMattersAndTagReviewDao();
                        mattersAndTagReviewDao.executeRaw("ALTER TABLE ZMATTERSANDTAGREVIEW ADD COLUMN status INTEGER DEFAULT 0;");

                    } catch (Exception e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                    TableUtils.createTableIfNotExists(getConnectionSource(), NotificationContent.class);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }

            // Creates and fills the romantic content table. Installs at 13 and 14 get its gender
            // column later, in the i < 15 step.
            if (i < 13) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, RomanticContent.class);
                    importRomanticContent();
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Reloads both question files. createOrUpdate overwrites stored questions that have
            // the same id and sets the testType given here.
            if (i < 14) {
                try {
                    getYMQuestionDao();
                    loadYMQuestions("YBQuestion.json", 1);
                    loadYMQuestions("YlyhQuestion.json", 0);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            if (i < 15) {
                try {
                    // Below 12, the version-12 step created ZNOTIIFCATION from the current entity
                    // in this same pass.
                    if (i >= 12) {
                        getNotificationContentDao();
                        notificationContentDao.executeRaw("ALTER TABLE ZNOTIIFCATION ADD COLUMN url NONE DEFAULT NULL;");
                    }
                    // getUserDao fills the userDao field used on the next line. A failing gender
                    // ALTER skips everything after it in this step, including the reloads.
                    getUserDao();
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN gender INTEGER DEFAULT 0;");
                    getYMQuestionDao();
                    loadYMQuestions("YBQuestion.json", 1);
                    // For installs below 13, the version-13 step created ZROMANTICCONTENT from the
                    // current entity in this same pass, so only 13 and 14 need the ALTER.
                    if (i >= 13) {
                        getRomanticContentDao();
                        romanticContentDao.executeRaw("ALTER TABLE ZROMANTICCONTENT ADD COLUMN gender INTEGER DEFAULT 0;");
                    }
                    // Clearing before the import removes rows whose ids are no longer in the asset
                    // file, which createOrUpdate alone would keep.
                    TableUtils.clearTable(connectionSource, RomanticContent.class);
                    importRomanticContent();
                    getYMResultBinaryDao();
                    // Result binaries are replaced the same way: the table is emptied, then
                    // YMResultUtil imports them again.
                    TableUtils.clearTable(connectionSource, YMResultBinary.class);
                    YMResultUtil.importYMResultBinaries(context);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Repeats the romantic content clear-and-reload and the YB question reload. An install
            // at 15, which skipped the version-15 reload, gets the same refresh; an install below
            // 15 refreshes these twice in one pass.
            if (i < 16) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, InvitationCodeRecords.class);
                    getRomanticContentDao();
                    TableUtils.clearTable(connectionSource, RomanticContent.class);
                    importRomanticContent();
                    getYMQuestionDao();
                    loadYMQuestions("YBQuestion.json", 1);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // The three ZUSER columns share one try, so a failure on one skips the columns after
            // it.
            if (i < 17) {
                try {
                    Dao<User, String> userDao = getUserDao();
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN pregnantedDate NONE DEFAULT NULL;");
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN averageMensDay REAL DEFAULT 0.0;");
                    userDao.executeRaw("ALTER TABLE ZUSER ADD COLUMN averageYmCycle REAL DEFAULT 0.0;");
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            if (i < 18) {
                try {
                    getYMQuestionDao();
                    loadYMQuestions("YBQuestion.json", 1);
                    loadYMQuestions("YlyhQuestion.json", 0);
                    getYBMatterMasterDao();
                    importMatterMasters();
                    getMcNewsDao();
                    //重新倒入一遍，添加ymExplain字段
                    mcNewsDao.executeRaw("ALTER TABLE ZMENSENCENEWS ADD COLUMN ymExplain NONE DEFAULT NULL;");
                    // Runs after the ALTER so the imported rows can store ymExplain. If the ALTER
                    // fails, this import and the READYDAYS column are both skipped.
                    importMcNews();
                    getUserYbInfoDao();
                    userYbInfoDao.executeRaw("ALTER TABLE ZUSERYBINFO ADD COLUMN READYDAYS INTEGER DEFAULT 0;");
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // getRecordDao fills the recordDao field used on the next line.
            if (i < 19) {
                try {
                    getRecordDao();
                    recordDao.executeRaw("ALTER TABLE ZRECORD ADD COLUMN recordYMEnd BOOLEAN DEFAULT FALSE;");
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }
            // Latest step, matching version 20 in the constructor. onCreate also creates
            // AppIntegral for new installs.
            if (i < 20) {
                try {
                    TableUtils.createTableIfNotExists(connectionSource, AppIntegral.class);
                } catch (Exception e) {
                    Log.e(TAG, e.getLocalizedMessage());
                }
            }

        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    /**
     * Takes the same class lock as getInstance. Only the call that brings openCount to zero closes
     * the connection and drops every cached DAO and the instance; earlier calls just decrement.
     * After that, getInstance builds a new helper and the getters fetch fresh DAOs.
     */
    @Override
    public void close() {
        synchronized (DatabaseHelper.class) {
        if (openCount.decrementAndGet() == 0) {
            super.close();
            focusDao = null;
            recordDao = null;
            userDao = null;
            ymQuestionDao = null;
            symptomCompareDao = null;
            yunchengYijiDao = null;
            treatmentDao = null;
            treatmentStepDao = null;
            myTestRecordDao = null;
            myTreatmentRecordDao = null;
            socialInfoDao = null;
            yaoShanDao = null;
            myTreatmentDao = null;
            pianFangDao = null;
            appStatisticsDao = null;
            ymPeriodChangeSetDao = null;
            symptomCompareBinaryDao = null;
            ymResultBinaryDao = null;
            errorLogDao = null;
            symptomFeedBackDao = null;
            thingsDao = null;
            thingsRepeatDao = null;
            thingsLogBookDao = null;
            mySymptomDao = null;
            mySymptomRecordDao = null;
            mattersAndTagReviewDao = null;
            mcNewsDao = null;
            ybMatterMasterDao = null;
            userYbInfoDao = null;
            userYbTestDao = null;
            jianKangRenWuDao = null;
            customTaskDao = null;
            feedDataDao = null;
            feedSwitchDao = null;
            notificationContentDao = null;
            romanticContentDao = null;
            invitationCodeRecordsDao = null;
            appIntegralDao = null;
            instance = null;
        }
        }
    }

    /**
     * Reads MCTypeMaster.json, parses it into MCNewsRoot and upserts each entry. Nothing is
     * written when the root is null or its data list is empty. A failing write stops the remaining
     * entries and is logged.
     */
    private void importMcNews() {
        // The Thread is never started: run() executes on the current thread, so the import
        // finishes before the caller continues. The other import helpers behave the same way.
        new Thread() {
            @Override
            public void run() {
                // Load news data from local json file and update records to tables
                String content = readAssetFile("MCTypeMaster.json");
                // Do json parse
                MCNewsRoot mcNewsRoot = JsonUtil.getInstance().fromJson(content, MCNewsRoot.class);
                if (mcNewsRoot != null && mcNewsRoot.data.size() > 0) {
                    try {
                        Dao<MCNews, String> dao = getMcNewsDao();
                        for (MCNews mcNews : mcNewsRoot.data) {
                            dao.createOrUpdate(mcNews);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }.run();
    }

    /**
     * Reads MatterMaster.json into MatterMasterRoot and upserts each entry. A null root or an
     * empty list writes nothing, and a failed write stops the remaining entries.
     */
    private void importMatterMasters() {
        new Thread() {
            @Override
            public void run() {
                // Load matter master data from local json file and update records to tables
                String content = readAssetFile("MatterMaster.json");
                // Do json parse
                MatterMasterRoot matterMasterRoot = JsonUtil.getInstance().fromJson(content, MatterMasterRoot.class);
                if (matterMasterRoot != null && matterMasterRoot.data.size() > 0) {
                    try {
                        Dao<YBMatterMaster, String> dao = getYBMatterMasterDao();
                        for (YBMatterMaster ybMatterMaster : matterMasterRoot.data) {
                            dao.createOrUpdate(ybMatterMaster);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }.run();
    }

    /**
     * Stores each question with testType replaced by the argument. For example, passing 1 for
     * YBQuestion.json stores every question from that file with testType 1. The emptiness check
     * reads tags.length, because tags is an array here, while the other roots hold lists.
     */
    private void loadYMQuestions(final String fileName, final int testType) {
        new Thread() {
            @Override
            public void run() {
                // Load question data from local json file and update records to tables
                String content = readAssetFile(fileName);
                // Do json parse
                YMJsonRoot ymJsonRoot = JsonUtil.getInstance().fromJson(content, YMJsonRoot.class);
                if (ymJsonRoot != null && ymJsonRoot.tags.length > 0) {
                    try {
                        Dao<YMQuestion, Integer> dao = getYMQuestionDao();
                        for (YMQuestion ymQuestion : ymJsonRoot.tags) {
                            ymQuestion.testType = testType;
                            dao.createOrUpdate(ymQuestion);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }.run();
    }

    /**
     * Reads romaticcontent.json and upserts each entry. Unlike the other imports, it also checks
     * data for null before reading its size.
     */
    private void importRomanticContent() {
        new Thread() {
            @Override
            public void run() {
                // Load romantic content from local json file and update records to tables
                String content = readAssetFile("romaticcontent.json");
                // Do json parse
                RomanticContentRoot romanticContentRoot = JsonUtil.getInstance().fromJson(content, RomanticContentRoot.class);
                if (romanticContentRoot != null && romanticContentRoot.data != null && romanticContentRoot.data.size() > 0) {
                    try {
                        Dao<RomanticContent, Integer> dao = getRomanticContentDao();
                        for (RomanticContent record : romanticContentRoot.data) {
                            dao.createOrUpdate(record);
                        }
                    } catch (SQLException e) {
                        Log.e(TAG, e.getLocalizedMessage());
                    }
                }
            }
        }.run();
    }

    /**
     * Does the same work as the i < 6 upgrade step but without the Thread wrapper; onCreate calls
     * it for a new install.
     */
    private void importSymptomFeedBack() {
        String content = readAssetFile("symptomfeedback.json");
        SymptomFeedBackRoot symptomFeedBackRoot = JsonUtil.getInstance().fromJson(content, SymptomFeedBackRoot.class);
        if (symptomFeedBackRoot != null && symptomFeedBackRoot.symptems.size() > 0) {
            try {
                Dao<SymptomFeedBack, Integer> dao = getSymptomFeedBackDao();
                for (SymptomFeedBack record : symptomFeedBackRoot.symptems) {
                    dao.createOrUpdate(record);
                }
            } catch (SQLException e) {
                Log.e(TAG, e.getLocalizedMessage());
            }
        }
    }

    /**
     * Returns the named asset decoded as UTF-8, or null when opening or reading fails. Callers
     * pass the result to JsonUtil and then test the parsed root for null. The buffer is sized by
     * available() and read with a single read call.
     */
    private String readAssetFile(String fileName) {
        String body = null;
        try {
            InputStream inputStream = context.getAssets().open(fileName);
            int length = inputStream.available();
            byte[] buffer = new byte[length];
            inputStream.read(buffer);
            inputStream.close();
            body = EncodingUtils.getString(buffer, "UTF-8");
        } catch (IOException e) {
            Log.e(TAG, e.getMessage());
        }
        return body;
    }

    /**
     * All getters follow this pattern: return the cached DAO, or ask ORMLite's getDao for it and
     * cache it on first use. The final close clears every cache.
     */
    public final Dao<Focus, Integer> getFocusDao() throws SQLException {
        if (focusDao == null) {
            focusDao = getDao(Focus.class);
        }
        return focusDao;
    }

    public final Dao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = getDao(User.class);
        }
        return userDao;
    }

    public final Dao<Record, String> getRecordDao() throws SQLException {
        if (recordDao == null) {
            recordDao = getDao(Record.class);
        }
        return recordDao;
    }

    /**
     * Also called by the upgrade steps and loadYMQuestions before they use ymQuestionDao.
     */
    public final Dao<YMQuestion, Integer> getYMQuestionDao() throws SQLException {
        if (ymQuestionDao == null) {
            ymQuestionDao = getDao(YMQuestion.class);
        }
        return ymQuestionDao;
    }

    public final Dao<Treatment, String> getTreatmentDao() throws SQLException {
        if (treatmentDao == null) {
            treatmentDao = getDao(Treatment.class);
        }
        return treatmentDao;
    }

    public final Dao<TreatmentStep, String> getTreatmentStepDao() throws SQLException {
        if (treatmentStepDao == null) {
            treatmentStepDao = getDao(TreatmentStep.class);
        }
        return treatmentStepDao;
    }

    public final Dao<MyTestRecord, Integer> getMyTestRecordDao() throws SQLException {
        if (myTestRecordDao == null) {
            myTestRecordDao = getDao(MyTestRecord.class);
        }
        return myTestRecordDao;
    }


    public final Dao<MyTreatmentRecord, Integer> getMyTreatmentRecordDao() throws SQLException {
        if (myTreatmentRecordDao == null) {
            myTreatmentRecordDao = getDao(MyTreatmentRecord.class);
        }
        return myTreatmentRecordDao;
    }

    public final Dao<SocialInfo, Integer> getSocialInfoDao() throws SQLException {
        if (socialInfoDao == null) {
            socialInfoDao = getDao(SocialInfo.class);
        }
        return socialInfoDao;
    }

    public final Dao<YaoShan, String> getYaoShanDao() throws SQLException {
        if (yaoShanDao == null) {
            yaoShanDao = getDao(YaoShan.class);
        }
        return yaoShanDao;
    }

    public final Dao<MyTreatment, Integer> getMyTreatmentDao() throws SQLException {
        if (myTreatmentDao == null) {
            myTreatmentDao = getDao(MyTreatment.class);
        }
        return myTreatmentDao;
    }

    public final Dao<PianFang, String> getPianFangDao() throws SQLException {
        if (pianFangDao == null) {
            pianFangDao = getDao(PianFang.class);
        }
        return pianFangDao;
    }

    public final Dao<AppStatistics, Integer> getAppStatisticsDao() throws SQLException {
        if (appStatisticsDao == null) {
            appStatisticsDao = getDao(AppStatistics.class);
        }
        return appStatisticsDao;
    }

    /**
     * The i < 15 upgrade step calls this before clearing and re-importing result binaries.
     */
    public final Dao<YMResultBinary, String> getYMResultBinaryDao() throws SQLException {
        if (ymResultBinaryDao == null) {
            ymResultBinaryDao = getDao(YMResultBinary.class);
        }
        return ymResultBinaryDao;
    }

    public final Dao<ErrorLog, Integer> getErrorLogDao() throws SQLException {
        if (errorLogDao == null) {
            errorLogDao = getDao(ErrorLog.class);
        }
        return errorLogDao;
    }

    public final Dao<SymptomFeedBack, Integer> getSymptomFeedBackDao() throws SQLException {
        if (symptomFeedBackDao == null) {
            symptomFeedBackDao = getDao(SymptomFeedBack.class);
        }
        return symptomFeedBackDao;
    }

    /**
     * The i < 10 step calls this before it writes through the thingsDao field.
     */
    public final Dao<Things, String> getThingsDao() throws SQLException {
        if (thingsDao == null) {
            thingsDao = getDao(Things.class);
        }
        return thingsDao;
    }

    public final Dao<ThingsRepeat, Integer> getThingsRepeatDao() throws SQLException {
        if (thingsRepeatDao == null) {
            thingsRepeatDao = getDao(ThingsRepeat.class);
        }
        return thingsRepeatDao;
    }

    public final Dao<ThingsLogBook, String> getThingsLogBookDao() throws SQLException {
        if (thingsLogBookDao == null) {
            thingsLogBookDao = getDao(ThingsLogBook.class);
        }
        return thingsLogBookDao;
    }

    public final Dao<MySymptom, Integer> getMySymptomDao() throws SQLException {
        if (mySymptomDao == null) {
            mySymptomDao = getDao(MySymptom.class);
        }
        return mySymptomDao;
    }

    public final Dao<MySymptomRecord, String> getMySymptomRecordDao() throws SQLException {
        if (mySymptomRecordDao == null) {
            mySymptomRecordDao = getDao(MySymptomRecord.class);
        }
        return mySymptomRecordDao;
    }

    public final Dao<MattersandtagReview, String> getMattersAndTagReviewDao() throws SQLException {
        if (mattersAndTagReviewDao == null) {
            mattersAndTagReviewDao = getDao(MattersandtagReview.class);
        }
        return mattersAndTagReviewDao;
    }

    public final Dao<MCNews, String> getMcNewsDao() throws SQLException {
        if (mcNewsDao == null) {
            mcNewsDao = getDao(MCNews.class);
        }
        return mcNewsDao;
    }

    public final Dao<YBMatterMaster, String> getYBMatterMasterDao() throws SQLException {
        if (ybMatterMasterDao == null) {
            ybMatterMasterDao = getDao(YBMatterMaster.class);
        }
        return ybMatterMasterDao;
    }

    public final Dao<Userybinfo, String> getUserYbInfoDao() throws SQLException {
        if (userYbInfoDao == null) {
            userYbInfoDao = getDao(Userybinfo.class);
        }
        return userYbInfoDao;
    }

    public final Dao<Userybtest, Integer> getUserYbTestDao() throws SQLException {
        if (userYbTestDao == null) {
            userYbTestDao = getDao(Userybtest.class);
        }
        return userYbTestDao;
    }

    public final Dao<JianKangRenWu, String> getJianKangRenWuDao() throws SQLException {
        if (jianKangRenWuDao == null) {
            jianKangRenWuDao = getDao(JianKangRenWu.class);
        }
        return jianKangRenWuDao;
    }

    public final Dao<CustomTask, Integer> getCustomTaskDao() throws SQLException {
        if (customTaskDao == null) {
            customTaskDao = getDao(CustomTask.class);
        }
        return customTaskDao;
    }

    public final Dao<FeedData, Integer> getFeedDataDao() throws SQLException {
        if (feedDataDao == null) {
            feedDataDao = getDao(FeedData.class);
        }
        return feedDataDao;
    }

    public final Dao<FeedSwtich, Integer> getFeedSwitchDao() throws SQLException {
        if (feedSwitchDao == null) {
            feedSwitchDao = getDao(FeedSwtich.class);
        }
        return feedSwitchDao;
    }

    /**
     * The i < 15 step uses the DAO cached here to add the url column for installs at 12 to 14.
     */
    public final Dao<NotificationContent, String> getNotificationContentDao() throws SQLException {
        if (notificationContentDao == null) {
            notificationContentDao = getDao(NotificationContent.class);
        }
        return notificationContentDao;
    }

    public final Dao<RomanticContent, Integer> getRomanticContentDao() throws SQLException {
        if (romanticContentDao == null) {
            romanticContentDao = getDao(RomanticContent.class);
        }
        return romanticContentDao;
    }

    /**
     * Its table exists only after onCreate or the version-20 upgrade step, since those are the two
     * places that create it.
     */
    public final Dao<AppIntegral, Integer> getAppIntegralDao() throws SQLException {
        if (appIntegralDao == null) {
            appIntegralDao = getDao(AppIntegral.class);
        }
        return appIntegralDao;
    }
}
