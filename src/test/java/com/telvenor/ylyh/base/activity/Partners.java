package com.telvenor.ylyh.base.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.telvenor.ylyh.base.BackendRule;
import com.telvenor.ylyh.base.YlyhApplication;

import org.robolectric.Robolectric;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** Helpers of the partner tests: accounts on the backend stand-in and the other user's app. */
final class Partners {

    /** Registers name and signs it in on this device, with no avatar; returns its token. */
    static String signIn(BackendRule backend, String name) throws Exception {
        JsonNode reply = call(backend, "/dym/user/register",
                "email=" + name + "%40example.com&password=secret1&nickname=" + name, null);
        YlyhApplication app = YlyhApplication.getInstance();
        app.user = Screens.trialUser(3);
        app.user.suid = reply.get("uid").asText();
        app.user.nickname = name;
        app.user.hasLocalChange = 0;
        app.preferences.setUid(app.user.suid);
        app.preferences.setAccessToken(reply.get("accesstoken").asText());
        app.saveUser();
        return reply.get("accesstoken").asText();
    }

    /** Home's menu row opens the screen: the intent it starts. */
    static Intent fromHome(int row) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(row).performClick();
        return shadowOf(home).getNextStartedActivity();
    }

    /** Registers another user, whose own app makes the calls; returns its token. */
    static String other(BackendRule backend, String name) throws Exception {
        return call(backend, "/dym/user/register",
                "email=" + name + "%40example.com&password=secret1&nickname=" + name, null).get("accesstoken").asText();
    }

    /** An unused code from the list the user of token sees under 我的邀请码. */
    static String codeOf(BackendRule backend, String token) throws Exception {
        return call(backend, "/dym/moduleperms/redeemCodeList", "", token).get("redeemCodes").get(0).get("redeem_code").asText();
    }

    /** POSTs the form as the app of token does and returns the JSON answer. */
    static JsonNode call(BackendRule backend, String path, String form, String token) throws Exception {
        HttpURLConnection http = (HttpURLConnection) new URL(backend.server.baseUrl() + path).openConnection();
        http.setDoOutput(true);
        if (token != null) {
            http.setRequestProperty("token", token);
        }
        OutputStream out = http.getOutputStream();
        out.write(form.getBytes("UTF-8"));
        out.close();
        return new ObjectMapper().readTree(http.getInputStream());
    }
}
