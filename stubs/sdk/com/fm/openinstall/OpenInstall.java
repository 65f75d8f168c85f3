/*
 * Stand-in for the OpenInstall attribution SDK (a remote service, not rebuilt): the install data
 * and channel come from the system properties "openinstall.data" and "openinstall.channel"
 * (empty by default) and are reported on the main thread.
 */
package com.fm.openinstall;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fm.openinstall.listener.AppInstallListener;
import com.fm.openinstall.model.AppData;

public class OpenInstall {

    public static void init(Context context) {
    }

    public static void getInstall(final AppInstallListener listener) {
        final AppData data = new AppData(System.getProperty("openinstall.data", ""),
                System.getProperty("openinstall.channel", ""));
        new Handler(Looper.getMainLooper()).post(() -> listener.onInstallFinish(data, null));
    }
}
