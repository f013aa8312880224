package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Stand-in for the Qiniu upload SDK, whose cloud can't be reached here. put posts the bytes with
 * key and token to the upload address (system property qiniu.upload.url, by default the
 * linkme.server address plus /qiniu/upload) and reports the outcome to the handler on the
 * calling thread.
 */
public class UploadManager {
    private static final OkHttpClient client = new OkHttpClient();

    private static String getUploadUrl() {
        return System.getProperty("qiniu.upload.url",
                System.getProperty("linkme.server", "http://127.0.0.1:8080") + "/qiniu/upload");
    }

    public void put(byte[] data, String key, String token, UpCompletionHandler handler, Object options) {
        HttpUrl url = HttpUrl.get(getUploadUrl()).newBuilder()
                .addQueryParameter("key", key)
                .addQueryParameter("token", token)
                .build();
        Request request = new Request.Builder().url(url)
                .post(RequestBody.create(MediaType.get("application/octet-stream"), data))
                .build();
        ResponseInfo info;
        JSONObject json = null;
        try (Response response = client.newCall(request).execute()) {
            String body = response.body().string();
            json = new JSONObject(body);
            info = new ResponseInfo(response.code(), response.isSuccessful() ? null : json.optString("error"));
        } catch (Exception e) {
            info = new ResponseInfo(-1, e.toString());
        }
        handler.complete(key, info, json);
    }
}
