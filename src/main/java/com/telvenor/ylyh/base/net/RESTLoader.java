/*
 * Wraps one HTTP request in a support-library loader. loadInBackground reads the stored token and
 * hands off to the static executeWithoutContext. That method copies the params, builds the query
 * string or form body, passes the URL through ServerConfig.rewrite and reads the reply as UTF-8
 * text. The loader caches the last response, so restarting it delivers that response again without
 * a new request; only a reset clears it.
 */
package com.telvenor.ylyh.base.net;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.content.AsyncTaskLoader;
import android.text.TextUtils;

import com.telvenor.ylyh.base.YlyhApplication;
import com.telvenor.ylyh.base.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Loads one backend request off the main thread. GET sends the params in the query string, POST
 * as a form-encoded body; both carry the stored access token as param "token". The response is
 * never null: an IO failure gives code 0 and empty data.
 */
public class RESTLoader extends AsyncTaskLoader<RESTLoader.RESTResponse> {
    private static final String TAG = LogUtil.getTag(RESTLoader.class);

    public enum HTTPVerb {
        GET, POST
    }

    /** HTTP status code and body of one request. */
    public static class RESTResponse {
        private final int code;
        private final String data;

        public RESTResponse(int code, String data) {
            this.code = code;
            this.data = data;
        }

        public int getCode() {
            return code;
        }

        public String getData() {
            return data;
        }
    }

    private final HTTPVerb verb;
    private final Uri action;
    private final Bundle params;
    private final boolean flag;
    /**
     * Last response handed to deliverResult. It is null before the first load and after onReset; a
     * null value makes onStartLoading force a new request.
     */
    private RESTResponse response;

    public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params) {
        this(context, verb, action, params, true);
    }

    /** The flag is kept for the callers' signature; the token goes with every request. */
    public RESTLoader(Context context, HTTPVerb verb, Uri action, Bundle params, boolean flag) {
        super(context);
        this.verb = verb;
        this.action = action;
        this.params = params;
        this.flag = flag;
    }

    @Override
    public RESTResponse loadInBackground() {
        // The token is read on the worker thread when the load runs, so a token stored after this
        // loader was built is still sent.
        return execute(verb, action, params, flag, YlyhApplication.getInstance().preferences.getAccessToken(),
                getContext());
    }

    @Override
    public void deliverResult(RESTResponse data) {
        // The response is cached even while stopped, so the next onStartLoading can hand it over
        // without another request.
        response = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    @Override
    protected void onStartLoading() {
        if (response != null) {
            deliverResult(response);
        } else {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        // Cancels a running load when the owner stops. The loader framework passes a cancelled
        // load's result to onCanceled rather than deliverResult, so the cached response is left as
        // it was.
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        response = null;
    }

    public static RESTResponse execute(HTTPVerb verb, Uri action, Bundle params, boolean flag, String accessToken,
            Context context) {
        return executeWithoutContext(verb, action, params, flag, accessToken);
    }

    public static RESTResponse executeWithoutContext(HTTPVerb verb, Uri action, Bundle params, boolean flag,
            String accessToken) {
        // Copies the params so adding the token never changes the caller's Bundle; null params
        // become an empty Bundle.
        Bundle all = params != null ? new Bundle(params) : new Bundle();
        // The token is added only when it is non-empty and the caller gave none in the params or
        // in the URL's query, so a caller's own token wins. action must not be null, since it is
        // dereferenced here and below.
        if (!TextUtils.isEmpty(accessToken) && !all.containsKey("token")
                && action.getQueryParameter("token") == null) {
            all.putString("token", accessToken);
        }
        HttpURLConnection conn = null;
        try {
            String url = action.toString();
            String body = null;
            if (verb == HTTPVerb.GET) {
                Uri.Builder builder = action.buildUpon();
                // Null values are skipped and the others go through String.valueOf.
                // appendQueryParameter encodes each pair, so a="x y" becomes a=x%20y. Pairs follow
                // the Bundle's key-set order.
                for (String key : all.keySet()) {
                    Object value = all.get(key);
                    if (value != null) {
                        builder.appendQueryParameter(key, String.valueOf(value));
                    }
                }
                url = builder.build().toString();
            } else {
                StringBuilder form = new StringBuilder();
                for (String key : all.keySet()) {
                    Object value = all.get(key);
                    if (value != null) {
                        // The '&' goes before the second and later pairs only, so the body has no
                        // leading or trailing separator. URLEncoder turns spaces into '+', so a="x
                        // y" becomes a=x+y.
                        if (form.length() > 0) {
                            form.append('&');
                        }
                        form.append(URLEncoder.encode(key, "UTF-8")).append('=')
                                .append(URLEncoder.encode(String.valueOf(value), "UTF-8"));
                    }
                }
                body = form.toString();
            }
            // rewrite may replace the scheme, host and port with a configured base, so the URL
            // actually opened can differ from action. A malformed URL throws an IOException and
            // ends in the code-0 response.
            conn = (HttpURLConnection) new URL(ServerConfig.rewrite(url)).openConnection();
            conn.setRequestMethod(verb.name());
            // body is non-null for POST alone. A POST always sends a body, even an empty one when
            // no params are left.
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int code = conn.getResponseCode();
            // Status 400 and above is read from the error stream, because getInputStream throws
            // for those codes. A 404 therefore returns code 404 with its body rather than code 0.
            // getErrorStream can return null, which leaves the data empty.
            InputStream in = code >= 400 ? conn.getErrorStream() : conn.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[4096];
                int n;
                // read returns -1 at the end of the stream. The loop also stops on 0, which a
                // blocking read into a non-empty buffer does not return.
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
            }
            return new RESTResponse(code, bytes.toString("UTF-8"));
        } catch (IOException e) {
            LogUtil.e(TAG, "request failed: " + action + " " + e);
            // Only IOException is caught here; any other exception reaches the caller. Code 0
            // never equals 200, so NetworkUtil.isSuccess rejects this response.
            return new RESTResponse(0, "");
        } finally {
            if (conn != null) {
                // Runs on every path, including a failure after the connection was opened.
                conn.disconnect();
            }
        }
    }
}
