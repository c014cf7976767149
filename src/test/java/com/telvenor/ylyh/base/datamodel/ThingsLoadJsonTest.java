/*
 * Parses one fixed things/load reply with the shared JsonUtil into a ThingsRoot and checks that
 * each JSON key lands in its entity field. It then stores the same parsed Things, ThingsRepeat and
 * logbook objects through the DatabaseHelper singleton's DAOs. Finally it reads those rows back by
 * column name, so one test covers both the JSON mapping and the database mapping of the same
 * fields.
 */
package com.telvenor.ylyh.base.datamodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvenor.ylyh.base.database.DatabaseHelper;
import com.telvenor.ylyh.base.model.ThingsRoot;
import com.telvenor.ylyh.base.util.JsonUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/**
 * The things/load reply, read as RegisterActivity reads it, lands in the entities under their own
 * names (CustomTask's "uid" and "createtime" included), and the stored rows are found by the
 * columns the sync and alarm code query ("task_id", "period").
 */
@RunWith(RobolectricTestRunner.class)
public class ThingsLoadJsonTest {

    /**
     * Each list holds exactly one element, so every get(0) below is the only entry. The repeat's
     * JSON key is "peroid" while the query below uses the column "period", so both names must map
     * onto the one field.
     */
    private static final String REPLY = "{\"code\":\"1000\","
            + "\"things\":[{\"id\":\"u7treatmentT1\",\"uid\":\"u7\",\"type\":\"treatment\",\"type_id\":\"T1\","
            + "\"title\":\"Moxa\",\"doTime\":\"8:30\",\"is_remind\":true,\"status\":1,\"star\":\"4\"}],"
            + "\"things_repeat\":[{\"local_id\":12,\"uid\":\"u7\",\"task_id\":\"T1\",\"task_type\":\"treatment\","
            + "\"peroid\":2,\"start\":\"20240101\",\"end\":\"20991231\",\"is_repeat\":1,\"status\":1}],"
            + "\"things_logbook\":[{\"id\":\"u720240102T1\",\"uid\":\"u7\",\"date\":\"20240102\",\"type\":\"treatment\","
            + "\"type_id\":\"T1\",\"status\":1}],"
            + "\"custom_tasks\":[{\"uid\":\"u7\",\"id\":5,\"title\":\"Walk\",\"createtime\":\"20240103\"}]}";

    @Test
    public void replyLandsInEntitiesAndQueriedColumns() throws Exception {
        ThingsRoot root = JsonUtil.getInstance().fromJson(REPLY, ThingsRoot.class);

        Things things = root.things.get(0);
        // "T1" arrives here from the JSON key "type_id", and the query below finds it under the
        // column "task_id".
        assertEquals("T1", things.type_id);
        assertTrue(things.is_remind);
        ThingsRepeat repeat = root.things_repeat.get(0);
        assertEquals(12, repeat.local_id);
        assertEquals(2, repeat.peroid);
        assertEquals("20240102", root.things_logbook.get(0).date);
        CustomTask task = root.custom_tasks.get(0);
        assertEquals("u7", task.suid);
        assertEquals("20240103", task.addtime);

        DatabaseHelper helper = DatabaseHelper.getInstance(RuntimeEnvironment.getApplication());
        try {
            // Things and the logbook go in with createOrUpdate, the repeat with plain create, and
            // each is the very object parsed above.
            helper.getThingsDao().createOrUpdate(things);
            helper.getThingsRepeatDao().create(repeat);
            helper.getThingsLogBookDao().createOrUpdate(root.things_logbook.get(0));

            // Finds the Things saved above because its type_id "T1" is stored in the "task_id"
            // column.
            List<Things> byTask = helper.getThingsDao().queryBuilder().where().eq("task_id", "T1").query();
            assertEquals("Moxa", byTask.get(0).title);
            // With a single value, in("period", 2) matches only rows whose period is 2, here the
            // repeat parsed with peroid 2.
            List<ThingsRepeat> inPeriod = helper.getThingsRepeatDao().queryBuilder().where()
                    .eq("uid", "u7").and().in("period", 2).query();
            assertEquals("T1", inPeriod.get(0).task_id);
            // The logbook row is keyed by its id string, so queryForId returns it directly.
            assertEquals("treatment", helper.getThingsLogBookDao().queryForId("u720240102T1").type);
        } finally {
            // Closing in finally shuts the singleton's database even when an assertion above
            // fails.
            helper.close();
        }
    }
}
