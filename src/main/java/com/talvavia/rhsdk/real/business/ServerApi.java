/*
 * Requests to the SDK server named in the config. Each request is a form POST off the main thread;
 * its answer, or a failed result carrying the reason, comes back on the main thread.
 */
package com.talvavia.rhsdk.real.business;

import android.os.Handler;
import android.os.Looper;

import com.talvavia.rhsdk.real.RealShBSDK;
import com.talvavia.rhsdk.real.business.entity.params.LoginParams;
import com.talvavia.rhsdk.real.business.entity.result.LoginResult0;
import com.talvavia.rhsdk.real.http.HttpCallback;
import com.talvavia.rhsdk.utils.LogHelper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * A single shared instance; each call starts its own request, so several requests can run at once.
 */
public class ServerApi {
    /**
     * 10 seconds, applied to both connecting and reading, so a silent server fails each phase
     * after about that long.
     */
    private static final int TIMEOUT_MS = 10000;
    private static ServerApi instance;

    /**
     * Bound to the main looper, so each callback runs on the main thread, whichever worker
     * finished the request.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static synchronized ServerApi getInstance() {
        if (instance == null) {
            instance = new ServerApi();
        }
        return instance;
    }

    public void login(final LoginParams params, final HttpCallback<LoginResult0> callback) {
        // RealShBSDK.initSdk must have read the config first; otherwise getConfig returns null and
        // the next line throws on the caller's thread before any request starts.
        final RealShBSDK.Config config = RealShBSDK.getInstance().getConfig();
        params.setAppId(config.getAppId());
        params.setChannelId(config.getChannelId());
        // One new thread per request; no pool or queue limits how many run together.
        new Thread(() -> {
            LoginResult0 result;
            try {
                result = new LoginResult0().parse(post(config.getServerUrl(), params.urlParamsBytes(true)));
            } catch (Exception e) {
                LogHelper.e("ServerApi", "login: " + e);
                // Any failure, whether network, HTTP status or JSON, becomes a result with code -1
                // and the exception text: a status of 500 gives the message "java.io.IOException:
                // HTTP 500", and isSuccess returns false.
                result = new LoginResult0().setCode(-1).setMsg(e.toString());
            }
            // Copied into a final local because the lambda below can't capture the reassigned
            // result.
            final LoginResult0 answer = result;
            // The callback runs once, with either the parsed answer or the failed result built
            // above.
            mainHandler.post(() -> callback.callback(answer));
        }).start();
    }

    private String post(String url, byte[] body) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=utf-8");
            // The output stream is closed before the response code is read, which completes the
            // request body.
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body);
            }
            int status = connection.getResponseCode();
            // Only 200 counts as an answer; any other status, including other 2xx codes, is thrown
            // and reported as a failure.
            if (status != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + status);
            }
            try (InputStream in = connection.getInputStream()) {
                ByteArrayOutputStream answer = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                // read returns -1 at the end of the stream, which ends the loop; with a non-empty
                // buffer it never returns 0.
                for (int n; (n = in.read(buffer)) > 0; ) answer.write(buffer, 0, n);
                // The body is decoded as UTF-8 whatever charset the response declares.
                return new String(answer.toByteArray(), StandardCharsets.UTF_8);
            }
        } finally {
            // Runs after both success and failure, so the connection is released in either case.
            connection.disconnect();
        }
    }
}
