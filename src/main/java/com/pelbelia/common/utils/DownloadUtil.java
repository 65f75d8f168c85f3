/*
 * Downloads a URL with a shared OkHttp client into fileDir/fileName, writing first to a .tmp file
 * and renaming it on completion. Work runs on the OkHttp background thread, and every callback is
 * posted to the main thread through a Handler.
 */
package com.pelbelia.common.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 文件下载，回调在主线程
 */
public class DownloadUtil {

    /**
     * One client is shared by all downloads, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient sClient = new OkHttpClient();

    public static void download(String tag, final File fileDir, final String fileName, String url, final Callback callback) {
        final Handler handler = new Handler(Looper.getMainLooper());
        Request request = new Request.Builder().url(url).tag(tag).build();
        sClient.newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, final IOException e) {
                handler.post(() -> callback.onError(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                File file = new File(fileDir, fileName);
                File temp = new File(fileDir, fileName + ".tmp");
                try (InputStream in = response.body().byteStream(); FileOutputStream out = new FileOutputStream(temp)) {
                    // Checked inside the try so that an error status also deletes the temp file
                    // and reports onError.
                    if (!response.isSuccessful()) {
                        throw new IOException("http " + response.code());
                    }
                    // contentLength is -1 when the length is unknown, and progress then stays 0.
                    long total = response.body().contentLength();
                    long done = 0;
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) {
                        out.write(buf, 0, n);
                        done += n;
                        // Percent of bytes received so far: 4096 of 16384 gives 25. Using long and
                        // multiplying before dividing keeps the result exact and free of overflow.
                        final int progress = total > 0 ? (int) (done * 100 / total) : 0;
                        // One post per buffer read, so the same percent can arrive several times.
                        handler.post(() -> callback.onProgress(progress));
                    }
                } catch (final IOException e) {
                    // Removes the partial file so a later attempt starts clean.
                    temp.delete();
                    handler.post(() -> callback.onError(e));
                    return;
                }
                // 下载完成后再改名，未下载完的文件不会被当作缓存
                temp.renameTo(file);
                handler.post(() -> callback.onSuccess(file));
            }
        });
    }

    public interface Callback {
        void onSuccess(File file);

        void onProgress(int progress);

        void onError(Throwable e);
    }
}
