/*
 * Sends form-encoded HTTP requests synchronously through one shared OkHttpClient with 15-second
 * connect and read timeouts. execute builds the form body and headers, skipping null values, and
 * throws IOException for a non-2xx status. Otherwise it returns the body text. postSync wraps it
 * as a POST that logs failures and returns null.
 */
package com.sysaren.linkme.lib.net;

import com.sysaren.linkme.immutable.log.Lg;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class OkHttpUtils {
    /**
     * Shared by all requests, so they reuse one connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .build();

    public static OkHttpClient getClient() {
        return client;
    }

    /**
     * 发送表单请求，返回响应文本；HTTP 状态不是 2xx 时抛出 IOException
     */
    public static String execute(String method, String url, Map<String, String> headers, Map<String, String> params, Object tag) throws IOException {
        FormBody.Builder body = new FormBody.Builder();
        // A null value drops that parameter entirely rather than sending it empty.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (entry.getValue() != null) {
                body.add(entry.getKey(), entry.getValue());
            }
        }
        // A form body is attached for every method, and OkHttp rejects a body on GET or HEAD, so
        // only methods that permit a body work here.
        Request.Builder builder = new Request.Builder().url(url).tag(tag).method(method, body.build());
        for (Map.Entry<String, String> entry : headers.entrySet()) {
            if (entry.getValue() != null) {
                // header() replaces any earlier value, so each name is sent once.
                builder.header(entry.getKey(), entry.getValue());
            }
        }
        // try-with-resources closes the response, freeing its connection, on both the error and
        // the success path; the body is read in full before that.
        try (Response response = client.newCall(builder.build()).execute()) {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + url);
            }
            return response.body().string();
        }
    }

    /**
     * 同步 POST，失败时返回 null
     */
    public static String postSync(String url, Map<String, String> headers, Map<String, String> params, Object tag) {
        try {
            return execute("POST", url, headers, params, tag);
        } catch (IOException e) {
            Lg.w("postSync " + url, e);
            return null;
        }
    }
}
