/*
 * Settings given through the setters must be in place before run starts, since run reads them on
 * the worker thread. run opens one HttpURLConnection, sends the JSON body only for POST and reads
 * the whole reply into a BaseResponse. A status other than 200, or any thrown exception, becomes
 * the error. Response and error are then posted together to the listener, which chooses between
 * onSuccess and onError.
 */
package com.cymevo.m.cthttp.request;

import com.cymevo.m.cthttp.listener.BaseListener;
import com.cymevo.m.cthttp.response.BaseResponse;
import com.cymevo.m.ctthread.ThreadManager;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONObject;

/**
 * One HTTP request: GET by default, or POST with a JSON body. run() does the call on the calling
 * (worker) thread and hands the outcome to the listener on the main thread.
 */
public class JsonRequest<T> implements Runnable {
    /**
     * Names the request in the log; the URL unless the caller sets one.
     */
    public String tag;
    private final String url;
    private final BaseListener<T> listener;
    private Map<String, String> requestHeaders;
    private JSONObject requestData;
    /**
     * Passed to setRequestMethod unchanged; only the exact string POST sends requestData.
     */
    private String requestMethod = "GET";

    public JsonRequest(String url, BaseListener<T> listener) {
        this.url = url;
        this.listener = listener;
        this.tag = url;
    }

    public void setRequestHeaders(Map<String, String> requestHeaders) {
        this.requestHeaders = requestHeaders;
    }

    public void setRequestData(JSONObject requestData) {
        this.requestData = requestData;
    }

    public void setRequestMethod(String requestMethod) {
        this.requestMethod = requestMethod;
    }

    @Override
    public void run() {
        final BaseResponse response = new BaseResponse();
        Exception error = null;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(requestMethod);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(15000);
            if (requestHeaders != null) {
                for (Map.Entry<String, String> header : requestHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            // requestData on any other method is not sent; the body is the object's JSON text in
            // UTF-8.
            if (requestData != null && "POST".equals(requestMethod)) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = conn.getOutputStream();
                out.write(requestData.toString().getBytes("UTF-8"));
                out.close();
            }
            response.statusCode = conn.getResponseCode();
            // Statuses below 400 read the normal stream and others the error stream. The error
            // stream can be null when the server sent no body, and body then stays null.
            InputStream in = response.statusCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                response.body = bytes.toString("UTF-8");
            }
            // Any code but 200 is an error even when a body was read, so 201 or 204 also reach
            // onError, with the body kept for the listener.
            if (response.statusCode != HttpURLConnection.HTTP_OK) {
                error = new IOException("HTTP " + response.statusCode + " " + tag);
            }
        } catch (Exception e) {
            error = e;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        // Copied into a final local so the posted Runnable can capture it.
        final Exception cause = error;
        ThreadManager.getInstance().getMainThreadHandler().post(new Runnable() {
            @Override
            public void run() {
                listener.onResponse(response, cause);
            }
        });
    }
}
