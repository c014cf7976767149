package com.telvenor.ylyh.base;

import org.junit.rules.ExternalResource;

import backend.BackendServer;

/**
 * Runs the backend stand-in on 127.0.0.1 for a test and points the app's setting ({@code ylyh.api})
 * at it: {@code @Rule public BackendRule backend = new BackendRule();}
 */
public class BackendRule extends ExternalResource {

    public BackendServer server;

    @Override
    protected void before() throws Throwable {
        server = BackendServer.start(0);
        System.setProperty("ylyh.api", server.baseUrl());
    }

    @Override
    protected void after() {
        server.stop();
        System.clearProperty("ylyh.api");
    }
}
