/*
 * Stand-in for the OkGo HTTP library (not served by the registries): a small working client on
 * okhttp3 with only the members this app calls. Requests are tagged so cancelTag can stop them.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo sInstance = new OkGo();
    private final OkHttpClient mOkHttpClient = new OkHttpClient.Builder()
            .connectTimeout(60, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .writeTimeout(60, TimeUnit.SECONDS)
            .build();
    private final Map<Object, List<Call>> mCalls = new HashMap<>();

    public static OkGo getInstance() {
        return sInstance;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    public synchronized void addCall(Object tag, Call call) {
        List<Call> calls = mCalls.get(tag);
        if (calls == null) {
            calls = new ArrayList<>();
            mCalls.put(tag, calls);
        }
        calls.add(call);
    }

    public synchronized void removeCall(Object tag, Call call) {
        List<Call> calls = mCalls.get(tag);
        if (calls != null) {
            calls.remove(call);
        }
    }

    public synchronized void cancelTag(Object tag) {
        List<Call> calls = mCalls.remove(tag);
        if (calls != null) {
            for (Call call : calls) {
                call.cancel();
            }
        }
    }
}
