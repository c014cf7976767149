/*
 * Runs UploadService's "uploaddata" intent against an in-process HttpServer that records each
 * posted form by path and replies with a refusal until accept is set, then with the "1000" code
 * echoing what was sent. setUp starts the server, points ServerConfig at it, saves a user with its
 * own uid and token, and resets the ThingsManager and CustomTaskManager singletons so they open
 * this test's database. The test adds local data, uploads twice and compares what was posted with
 * what the managers still report as changed; tearDown stops the server and clears the property.
 */
package com.telvenor.ylyh.base.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;
import com.telvenor.ylyh.base.AppConstants;
import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.datamodel.CustomTask;
import com.telvenor.ylyh.base.datamodel.User;
import com.telvenor.ylyh.base.model.ThingsExtend;
import com.telvenor.ylyh.base.net.ServerConfig;
import com.telvenor.ylyh.base.service.UploadService;
import com.telvenor.ylyh.base.util.ThingsManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;

/**
 * A method added to the plan and a custom task become UploadService's custom task and things
 * uploads; their local change flags stay while the server refuses and are cleared by its "1000"
 * reply, which also gives the custom task its server id.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = YlyhApplication.class)
public class ThingsUploadSyncTest {
    private HttpServer server;
    /**
     * Maps a request path to the last form decoded from it; a later post to the same path replaces
     * the earlier one.
     */
    private final Map<String, Map<String, String>> posted = new HashMap<>();
    /**
     * Stays false until the test flips it; while false every path gets the "1001" reply.
     */
    private boolean accept;
    /** A uid of its own, as the database may outlive a test. */
    private static final String UID = "sync-user";

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, read back below to build the base URL.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Map<String, String> form = new HashMap<>();
            // The "\A" delimiter makes the scanner return the whole body as one token; an empty
            // body has no token, hence the hasNext check.
            Scanner scanner = new Scanner(exchange.getRequestBody(), "UTF-8").useDelimiter("\\A");
            String body = scanner.hasNext() ? scanner.next() : "";
            for (String pair : body.split("&")) {
                // The limit of 2 keeps any further '=' inside the value, so "a=b=c" gives key "a"
                // and value "b=c"; a pair with no '=' is dropped.
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
                }
            }
            String path = exchange.getRequestURI().getPath();
            posted.put(path, form);
            String reply = "{\"code\":\"1001\"}";
            if (accept && path.equals("/dym/customtask/upload")) {
                ObjectMapper mapper = new ObjectMapper();
                // Each task gets server id 500 plus its local_id, so local_id 3 comes back as 503,
                // which the test later finds stored on the task.
                List<Map<String, Object>> tasks = mapper.readValue(form.get("custom_tasks"), List.class);
                for (Map<String, Object> task : tasks) {
                    task.put("id", 500 + (Integer) task.get("local_id"));
                }
                reply = "{\"code\":\"1000\",\"custom_tasks\":" + mapper.writeValueAsString(tasks) + "}";
            } else if (accept && path.equals("/dym/things/upload")) {
                // The three posted arrays are echoed back under the same keys as the accepted
                // things.
                reply = "{\"code\":\"1000\",\"things\":" + form.get("things") + ",\"things_repeat\":"
                        + form.get("things_repeat") + ",\"things_logbook\":" + form.get("things_logbook") + "}";
            }
            byte[] bytes = reply.getBytes("UTF-8");
            // The length is the UTF-8 byte count, not the character count, since multibyte
            // characters differ.
            exchange.sendResponseHeaders(200, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        server.start();
        // Sets the server address through the system property so the service's requests reach this
        // server.
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());

        YlyhApplication app = YlyhApplication.getInstance();
        // A fresh user under UID with a token is saved, as the upload requests are made for the
        // stored account.
        app.user = new User();
        app.user.suid = UID;
        app.preferences.setUid(UID);
        app.preferences.setAccessToken("tok");
        app.saveUser();
        // singletons of an earlier test hold that test's database
        ThingsManager.instance = null;
        CustomTaskManager.instance = null;
    }

    @After
    public void tearDown() {
        server.stop(0);
        System.clearProperty(ServerConfig.PROPERTY);
    }

    @Test
    public void localChangesAreUploadedAndClearedByTheReply() throws Exception {
        // Builds the manager against this test's database before its static methods are used, as
        // setUp cleared the earlier instance.
        ThingsManager.getInstance();
        ThingsExtend method = new ThingsExtend();
        method.type = "treatment";
        method.type_id = "m1";
        method.title = "Massage";
        // These two periods and the custom task's weekly repeat are expected to come to three
        // things_repeat rows at the accepted upload.
        method.availablePeriods = new String[] { "0", "2" };
        method.hour = "21";
        method.minute = "05";
        method.is_remind = true;
        ThingsManager.addThings(method);
        // A log entry for the method, expected in things_logbook with type_id "m1".
        ThingsManager.recordThingsLog("m1", "treatment");
        CustomTaskManager.getInstance().addCustomTask("Walk", "after dinner", true,
                AppConstants.DATE_FORMAT.format(new Date()), "19", "30", "每周");

        // First upload with accept false: only the custom task post is made and it is refused.
        upload();
        String tasksJson = posted.get("/dym/customtask/upload").get("custom_tasks");
        assertTrue(tasksJson, tasksJson.contains("\"title\":\"Walk\"") && tasksJson.contains("\"has_local_change\":1"));
        // refused: things wait for the custom tasks, and every flag stays
        assertFalse(posted.containsKey("/dym/things/upload"));
        // The changed-tasks JSON equal to what was posted shows the has_local_change flag was kept
        // after the refusal.
        assertEquals(tasksJson, CustomTaskManager.getInstance().getChangedTasksJson());

        accept = true;
        // Now the custom tasks are accepted, so the things upload follows in the same run.
        upload();
        Map<String, String> things = posted.get("/dym/things/upload");
        CustomTask task = YlyhApplication.getInstance().dbHelper.getCustomTaskDao()
                .queryForEq(CustomTask.UID, UID).get(0);
        // Thing ids join uid, type and type id, so the method is "sync-usertreatmentm1" and the
        // custom task is "sync-usercustomtask" plus its local id.
        assertTrue(things.get("things"), things.get("things").contains("\"id\":\"" + UID + "treatmentm1\"")
                && things.get("things").contains("\"id\":\"" + UID + "customtask" + task.local_id + "\""));
        assertEquals(3, new ObjectMapper().readValue(things.get("things_repeat"), List.class).size());
        assertTrue(things.get("things_logbook"), things.get("things_logbook").contains("\"type_id\":\"m1\""));

        assertEquals(500 + task.local_id, task.id);
        assertEquals(0, task.has_local_change);
        // Once cleared, the custom task manager reports null while ThingsManager's three getters
        // report an empty string.
        assertNull(CustomTaskManager.getInstance().getChangedTasksJson());
        assertEquals("", ThingsManager.getChangedThingsJson());
        assertEquals("", ThingsManager.getChangedRepeatsJson());
        assertEquals("", ThingsManager.getChangedLogBooksJson());
    }

    /**
     * Builds the service through Robolectric and calls handleIntent directly, so the posts are
     * recorded by the time it returns.
     */
    private void upload() {
        Intent intent = new Intent(YlyhApplication.getInstance(), UploadService.class);
        intent.putExtra("upload", "uploaddata");
        Robolectric.buildIntentService(UploadService.class, intent).create().handleIntent();
    }
}
