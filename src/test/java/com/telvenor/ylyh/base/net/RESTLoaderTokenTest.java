/*
 * Starts a local JDK HttpServer on a free port before each test. It records every request as one
 * "method URI content-type body" line and answers 200 with {"code":"1000"}. ServerConfig.PROPERTY
 * is then pointed at that server and the stored access token set to "tok42". The first test sends
 * requests addressed to other hosts and checks that the path, query, form body and token reach the
 * local server. The second aims the property at a freed port and checks that a refused connection
 * still returns a response.
 */
package com.telvenor.ylyh.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.os.Bundle;

import com.sun.net.httpserver.HttpServer;
import com.telvenor.ylyh.base.YlyhApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/**
 * RESTLoader's requests reach the backend through the ylyh.api setting: GET with its params in the
 * query, POST form-encoded, both with the stored access token; a failed connection still answers.
 */
@RunWith(RobolectricTestRunner.class)
public class RESTLoaderTokenTest {
    /**
     * Created in setUp and stopped in tearDown, so each test gets its own server and port.
     */
    private HttpServer server;
    /**
     * One entry per handled request, in arrival order. The loaders run on the test thread, so
     * entry 0 is the GET and entry 1 the POST.
     */
    private final List<String> seen = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the OS pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int n;
            // read returns -1 at the end of the body, which ends the loop. An empty GET body
            // leaves the recorded body as "".
            while ((n = in.read(buffer)) > 0) {
                body.write(buffer, 0, n);
            }
            // Content-Type prints as "null" when the request sends none, as a GET normally does.
            seen.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + body.toString("UTF-8"));
            byte[] reply = "{\"code\":\"1000\"}".getBytes("UTF-8");
            // The exact length is sent first, and closing the body stream completes the exchange.
            exchange.sendResponseHeaders(200, reply.length);
            OutputStream out = exchange.getResponseBody();
            out.write(reply);
            out.close();
        });
        server.start();
        // Set after start, because the port is only known once the server is bound.
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + server.getAddress().getPort());
        // The GET loader below is given no token, so "token=tok42" in its request can only come
        // from this stored value.
        YlyhApplication.getInstance().preferences.setAccessToken("tok42");
    }

    @After
    public void tearDown() {
        server.stop(0);
        // Cleared so that later tests do not aim at a stopped server.
        System.clearProperty(ServerConfig.PROPERTY);
    }

    @Test
    public void getAndPostCarryParamsAndStoredToken() {
        YlyhApplication app = YlyhApplication.getInstance();
        Bundle query = new Bundle();
        query.putInt("page", 2);
        // loadInBackground is called directly, with no loader manager, so the request has finished
        // before the next assertion.
        RESTLoader.RESTResponse got = new RESTLoader(app, RESTLoader.HTTPVerb.GET,
                Uri.parse("http://api.example/dym/comment/detail?id=7"), query).loadInBackground();
        assertEquals(200, got.getCode());
        assertEquals("{\"code\":\"1000\"}", got.getData());

        Bundle form = new Bundle();
        // "a b&c" must arrive form-encoded as a+b%26c. The null "types" value must be left out
        // altogether, and the double must arrive as 4.5.
        form.putString("content", "a b&c");
        form.putString("types", null);
        form.putDouble("score", 4.5);
        RESTLoader.RESTResponse posted = new RESTLoader(app, RESTLoader.HTTPVerb.POST,
                Uri.parse("https://api.service.example/dym/comment/post"), form, false).loadInBackground();
        assertEquals(200, posted.getCode());

        assertEquals(2, seen.size());
        String get = seen.get(0);
        // The URI's own query id=7 comes first, and the Bundle params and token are appended after
        // it with "&".
        assertTrue(get, get.startsWith("GET /dym/comment/detail?id=7&"));
        assertTrue(get, get.contains("page=2") && get.contains("token=tok42"));
        String post = seen.get(1);
        assertTrue(post, post.startsWith("POST /dym/comment/post application/x-www-form-urlencoded"));
        assertTrue(post, post.contains("content=a+b%26c") && post.contains("score=4.5") && post.contains("token=tok42"));
        assertTrue(post, !post.contains("types"));
    }

    @Test
    public void unreachableServerGivesNonNullFailure() throws Exception {
        // Binding port 0 and closing the socket at once yields a port on which nothing listens.
        ServerSocket socket = new ServerSocket(0);
        int closedPort = socket.getLocalPort();
        socket.close();
        System.setProperty(ServerConfig.PROPERTY, "http://127.0.0.1:" + closedPort);
        RESTLoader.RESTResponse response = RESTLoader.execute(RESTLoader.HTTPVerb.POST,
                Uri.parse("https://api.service.example/dym/device/reg"), null, false, "tok42",
                YlyhApplication.getInstance());
        assertNotNull(response);
        // A refused connection gives a response with code 0 rather than null or an exception.
        assertEquals(0, response.getCode());
    }
}
