/*
 * Stand-in for the OkGo HTTP library (not served by the registries): a small working client on
 * okhttp3 with only the members this app calls. Requests are tagged so cancelTag can stop them on
 * the client they run on.
 */
package com.lzy.okgo;

import com.lzy.okgo.request.PostRequest;

import java.util.ArrayList;
import java.util.List;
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

    public static OkGo getInstance() {
        return sInstance;
    }

    public static <T> PostRequest<T> post(String url) {
        return new PostRequest<>(url);
    }

    public OkHttpClient getOkHttpClient() {
        return mOkHttpClient;
    }

    /** Cancels the calls with this tag on the default client only. */
    public void cancelTag(Object tag) {
        cancelTag(mOkHttpClient, tag);
    }

    /** Cancels the calls with this tag, queued or running, on the given client. */
    public static void cancelTag(OkHttpClient client, Object tag) {
        List<Call> calls = new ArrayList<>(client.dispatcher().queuedCalls());
        calls.addAll(client.dispatcher().runningCalls());
        for (Call call : calls) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }
}
