/*
 * Opens one shared OrmLite helper on the database named by the legacy_dbname string resource and
 * creates its two tables there if they are missing. It hands out DAOs for those tables, each built
 * on first request and then reused. close tears the helper down and forgets the singleton, so the
 * next getInstance opens the file again.
 */
package com.telvenor.ylyh.base.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.datamodel.SymptomCompareBinary;
import com.telvenor.ylyh.base.datamodel.YMQuestion;
import com.telvenor.ylyh.base.util.LogUtil;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * The database of versions before 3, read once by DatabaseHelper's version-3 upgrade step to copy
 * its symptom comparisons and questions. Where it never existed it is created empty.
 */
public class LegacyDatabase extends OrmLiteSqliteOpenHelper {

    static final String TAG = LogUtil.getTag(LegacyDatabase.class);
    private static LegacyDatabase instance = null;
    private Dao<SymptomCompareBinary, Integer> symptomCompareBinaryDao;
    private Dao<YMQuestion, Integer> ymQuestionDao;

    private LegacyDatabase(Context context) {
        // The schema version stays at 1, which is why the empty onUpgrade has nothing to migrate.
        super(context, context.getString(R.string.legacy_dbname), null, 1);
    }

    public synchronized static LegacyDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new LegacyDatabase(context);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            // The if-not-exists form lets this run on a file that already holds the tables. A
            // failure is only logged, so it shows up later when a DAO is used.
            TableUtils.createTableIfNotExists(connectionSource, SymptomCompareBinary.class);
            TableUtils.createTableIfNotExists(connectionSource, YMQuestion.class);
        } catch (SQLException e) {
            Log.d(TAG, e.getMessage());
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int i, int i1) {
    }

    /**
     * The DAO is kept in a field after the first call. A getDao failure reaches the caller as
     * SQLException.
     */
    public final Dao<SymptomCompareBinary, Integer> getSymptomCompareBinaryDao() throws SQLException {
        if (symptomCompareBinaryDao == null) {
            symptomCompareBinaryDao = getDao(SymptomCompareBinary.class);
        }
        return symptomCompareBinaryDao;
    }

    public final Dao<YMQuestion, Integer> getYMQuestionDao() throws SQLException {
        if (ymQuestionDao == null) {
            ymQuestionDao = getDao(YMQuestion.class);
        }
        return ymQuestionDao;
    }

    @Override
    public void close() {
        // The cached DAOs and the singleton are cleared after the close, so any caller still
        // holding the old reference has a closed helper.
        super.close();
        symptomCompareBinaryDao = null;
        ymQuestionDao = null;
        instance = null;
    }
}
