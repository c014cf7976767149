package com.telvenor.ylyh.base.net;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The one setting that points the app at its backend. With the system property {@code ylyh.api}
 * set to a base URL (e.g. {@code http://127.0.0.1:8080}), a URL on one of the backend hosts keeps
 * its path and query and gets that base in place of its scheme, host and port. Unset, URLs stay as
 * written.
 */
public final class ServerConfig {
    public static final String PROPERTY = "ylyh.api";

    private static final Set<String> HOSTS = new HashSet<>(Arrays.asList("api.example", "api.service.example",
            "sync.example", "log.service.example", "service.example", "server.example", "api.diagnosis.example",
            "hi.treatment-app.example", "img.treatment-app.example", "m.app.example", "m.vendor.example"));

    private ServerConfig() {
    }

    public static String rewrite(String url) {
        String base = System.getProperty(PROPERTY);
        if (url == null || base == null || base.isEmpty()) {
            return url;
        }
        int hostStart = url.indexOf("://");
        if (hostStart < 0) {
            return url;
        }
        hostStart += 3;
        int hostEnd = hostStart;
        while (hostEnd < url.length() && "/?#".indexOf(url.charAt(hostEnd)) < 0) {
            hostEnd++;
        }
        String host = url.substring(hostStart, hostEnd);
        int port = host.indexOf(':');
        if (port >= 0) {
            host = host.substring(0, port);
        }
        if (!HOSTS.contains(host.toLowerCase())) {
            return url;
        }
        if (base.endsWith("/")) {
            base = base.substring(0, base.length() - 1);
        }
        return base + url.substring(hostEnd);
    }
}
