/*
 * Service that only logs each start. Returning START_STICKY asks the system to recreate it after
 * it is killed, and binding is refused.
 */
package com.belbenor.livea.muyuchatlive;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelbelia.common.utils.L;

/**
 * 长连接保活服务，被系统回收后自动重启
 */
public class ConnectService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        L.e("ConnectService", "onStartCommand");
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
