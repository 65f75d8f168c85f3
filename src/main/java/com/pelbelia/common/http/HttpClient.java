/*
 * Lazy singleton that builds POST requests to HOST + "phalapi/?service=" + name, tagged for
 * cancellation. It uses its own OkHttpClient once init has run and the OkGo default client
 * otherwise.
 */
package com.pelbelia.common.http;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.request.PostRequest;
import com.pelbelia.common.CommonAppConfig;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class HttpClient {

    /**
     * Milliseconds, applied to connect, read and write alike: 10 seconds each.
     */
    private static final int TIMEOUT = 10000;
    private static HttpClient sInstance;
    private OkHttpClient mOkHttpClient;

    public static HttpClient getInstance() {
        if (sInstance == null) {
            sInstance = new HttpClient();
        }
        return sInstance;
    }

    public void init() {
        mOkHttpClient = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .readTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .writeTimeout(TIMEOUT, TimeUnit.MILLISECONDS)
                .retryOnConnectionFailure(true)
                .build();
    }

    public PostRequest<JsonBean> post(String serviceName, String tag) {
        // No slash is inserted, so HOST must end with one. For service User.setBlack the URL is
        // HOST + "phalapi/?service=User.setBlack".
        PostRequest<JsonBean> request = OkGo.<JsonBean>post(CommonAppConfig.HOST + "phalapi/?service=" + serviceName).tag(tag);
        return mOkHttpClient == null ? request : request.client(mOkHttpClient);
    }

    public void cancel(String tag) {
        // Cancels on the same client that post chose, so the tag is looked up where the requests
        // were queued.
        OkGo.cancelTag(mOkHttpClient == null ? OkGo.getInstance().getOkHttpClient() : mOkHttpClient, tag);
    }
}
