/*
 * Base class for one HTTP API call. A subclass supplies the URL and method and declares public
 * fields marked @RequestParameter. exec gathers the common headers and those field values and
 * sends them as a form through OkHttpUtils.execute on the calling thread. It parses the JSON reply
 * into responseClass with Gson, then reports status and response to the callback. Headers and
 * fields build up in per-instance maps, so a second exec adds to what the first left.
 */
package com.sysaren.linkme.lib.bisnet;

import android.os.Build;

import com.google.gson.Gson;
import com.sysaren.linkme.lib.net.BaseStatus;
import com.sysaren.linkme.lib.net.IRequestCallBack;
import com.sysaren.linkme.lib.net.OkHttpUtils;
import com.sysaren.linkme.lib.net.RequestParameter;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

/**
 * 接口请求：带 @RequestParameter 的字段作为表单参数，返回的 JSON 解析为 T 后回调
 */
public abstract class PARequest<T> {
    private final Class<T> responseClass;
    private final IRequestCallBack<T> callBack;
    private final Map<String, String> heads = new HashMap<>();
    private final Map<String, String> fields = new HashMap<>();

    public PARequest(Class<T> responseClass, IRequestCallBack<T> callBack) {
        this.responseClass = responseClass;
        this.callBack = callBack;
    }

    protected abstract String getReqUrl();

    protected abstract String getReqMethod();

    /**
     * 所有接口共用的请求头
     */
    public static Map<String, String> getPAHeaders() {
        Map<String, String> headers = new HashMap<>();
        headers.put("osType", "android");
        headers.put("osVersion", Build.VERSION.RELEASE);
        headers.put("model", Build.MODEL);
        return headers;
    }

    protected void setDefaultReqHeader() {
        addHeads(getPAHeaders());
    }

    protected void buildReqHeaderAndParams() {
        // getFields returns only public fields, inherited ones included, so a private or protected
        // field marked @RequestParameter is never sent; null values are skipped, and others go
        // through String.valueOf, so an int 3 becomes "3".
        for (Field field : getClass().getFields()) {
            if (field.isAnnotationPresent(RequestParameter.class)) {
                try {
                    Object value = field.get(this);
                    if (value != null) {
                        addField(field.getName(), String.valueOf(value));
                    }
                } catch (IllegalAccessException e) {
                    // Reading a public field should not fail, so a failure is raised unchecked;
                    // exec catches it and passes it to the callback.
                    throw new IllegalStateException(e);
                }
            }
        }
    }

    protected void addHeads(Map<String, String> heads) {
        // putAll overwrites a header of the same name, so later additions win.
        this.heads.putAll(heads);
    }

    protected void addField(String name, String value) {
        fields.put(name, value);
    }

    /**
     * 同步执行请求，在当前线程回调
     */
    public void exec() {
        // Every exception from headers, parameters, network or parsing is caught, so the callback,
        // when one is set, runs once: success has a null throwable, failure a throwable and a null
        // response; an empty body parses to null under a successful status.
        T response = null;
        Throwable throwable = null;
        try {
            setDefaultReqHeader();
            buildReqHeaderAndParams();
            // The subclass's simple class name becomes the OkHttp request tag.
            String body = OkHttpUtils.execute(getReqMethod(), getReqUrl(), heads, fields, getClass().getSimpleName());
            response = new Gson().fromJson(body, responseClass);
        } catch (Exception e) {
            throwable = e;
        }
        if (callBack != null) {
            callBack.onResponse(new BaseStatus(throwable), response);
        }
    }
}
