/*
 * Stand-in for OkGo's PostRequest (see OkGo): a form POST, or multipart when a file is added;
 * failures are retried retryCount times; results are delivered on the main thread.
 */
package com.lzy.okgo.request;

import android.os.Handler;
import android.os.Looper;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class PostRequest<T> {
    private final String mUrl;
    private Object mTag;
    private okhttp3.OkHttpClient mClient = OkGo.getInstance().getOkHttpClient();
    private int mRetryCount = 3;
    private final List<String> mKeys = new ArrayList<>();
    private final List<Object> mValues = new ArrayList<>();

    public PostRequest(String url) {
        mUrl = url;
    }

    public PostRequest<T> tag(Object tag) {
        mTag = tag;
        return this;
    }

    public PostRequest<T> client(okhttp3.OkHttpClient client) {
        mClient = client;
        return this;
    }

    public PostRequest<T> retryCount(int retryCount) {
        mRetryCount = retryCount;
        return this;
    }

    public PostRequest<T> params(String key, String value) {
        mKeys.add(key);
        mValues.add(value == null ? "" : value);
        return this;
    }

    public PostRequest<T> params(String key, File file) {
        mKeys.add(key);
        mValues.add(file);
        return this;
    }

    public void execute(AbsCallback<T> callback) {
        Request request = new Request.Builder().url(mUrl).tag(mTag == null ? this : mTag).post(buildBody()).build();
        enqueue(request, callback, mRetryCount);
    }

    private RequestBody buildBody() {
        if (!mValues.stream().anyMatch(v -> v instanceof File)) {
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i < mKeys.size(); i++) {
                form.add(mKeys.get(i), (String) mValues.get(i));
            }
            return form.build();
        }
        MultipartBody.Builder multipart = new MultipartBody.Builder().setType(MultipartBody.FORM);
        for (int i = 0; i < mKeys.size(); i++) {
            Object value = mValues.get(i);
            if (value instanceof File) {
                File file = (File) value;
                // Each file part is typed application/octet-stream here, whereas OkGo itself
                // guesses the type from the file name.
                multipart.addFormDataPart(mKeys.get(i), file.getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), file));
            } else {
                multipart.addFormDataPart(mKeys.get(i), (String) value);
            }
        }
        return multipart.build();
    }

    private void enqueue(final Request request, final AbsCallback<T> callback, final int retriesLeft) {
        final Call call = mClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                if (!call.isCanceled() && retriesLeft > 0) {
                    enqueue(request, callback, retriesLeft - 1);
                } else {
                    deliver(callback, Response.<T>error(e, null), false);
                }
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                try {
                    // Every HTTP status reaches onSuccess here once the body converts; OkGo itself
                    // reports 404 and 5xx replies through onError.
                    deliver(callback, Response.success(callback.convertResponse(raw), raw), true);
                } catch (Throwable t) {
                    deliver(callback, Response.<T>error(t, raw), false);
                } finally {
                    raw.close();
                }
            }
        });
    }

    private void deliver(final AbsCallback<T> callback, final Response<T> response, final boolean success) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (success) {
                    callback.onSuccess(response);
                } else {
                    callback.onError(response);
                }
            }
        });
    }
}
