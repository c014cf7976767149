/*
 * Checks the database the application opens at start: every public no-argument DatabaseHelper
 * method returning a Dao must point at an existing table, the InvitationCodeRecords table must
 * exist too, and the shipped rows must be present, namely menstrual and readiness questions,
 * matter masters, news, romantic content and result binaries.
 */
package com.telvenor.ylyh.base.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.DaoManager;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.InvitationCodeRecords;
import com.telvenor.ylyh.base.datamodel.YMQuestion;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;
import java.util.List;

/** A fresh install: the app's database has every table and holds the shipped data. */
@RunWith(RobolectricTestRunner.class)
public class FreshInstallTest {

    /** The helper is a process-wide singleton; closing it lets the next test open its own database. */
    @After
    public void closeDatabase() {
        ((YlyhApplication) RuntimeEnvironment.getApplication()).dbHelper.close();
    }

    @Test
    public void freshInstallCreatesEveryTableAndHoldsTheShippedQuestions() throws Exception {
        YlyhApplication app = (YlyhApplication) RuntimeEnvironment.getApplication();
        DatabaseHelper db = app.dbHelper;

        // getMethods also returns inherited public methods; the getter's name is the failure
        // message, naming the missing table.
        for (Method getter : DatabaseHelper.class.getMethods()) {
            if (getter.getReturnType() == Dao.class && getter.getParameterTypes().length == 0) {
                assertTrue(getter.getName(), ((Dao<?, ?>) getter.invoke(db)).isTableExists());
            }
        }
        // DaoManager builds a DAO for the class straight from the helper's connection source.
        assertTrue(DaoManager.createDao(db.getConnectionSource(), InvitationCodeRecords.class).isTableExists());

        List<YMQuestion> menstrualTest = db.getYMQuestionDao().queryForEq("testType", 0);
        List<YMQuestion> readinessTest = db.getYMQuestionDao().queryForEq("testType", 1);
        assertFalse(menstrualTest.isEmpty());
        assertTrue(db.getYMQuestionDao().queryForId(222).pregnantexp.length() > 0);
        // Question 222 belongs to the readiness test, testType 1, and carries a nonempty
        // pregnantexp.
        assertEquals(1, db.getYMQuestionDao().queryForId(222).testType);
        // Question 1's tag must match the application's tag name at index 1.
        assertEquals(db.getYMQuestionDao().queryForId(1).tag, app.tagNames.get(1));
        // The total equaling both lists means no shipped question has a testType other than 0 or
        // 1.
        assertEquals(menstrualTest.size() + readinessTest.size(), db.getYMQuestionDao().countOf());

        assertTrue(db.getYBMatterMasterDao().countOf() > 0);
        assertTrue(db.getMcNewsDao().countOf() > 0);
        assertTrue(db.getRomanticContentDao().countOf() > 0);
        assertTrue(db.getYMResultBinaryDao().countOf() > 0);
    }
}
