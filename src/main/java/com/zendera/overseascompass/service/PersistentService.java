/*
 * A service that does no work of its own: each lifecycle callback logs its name and, apart from
 * onBind, then defers to the Service superclass. Its only visible effect is a log trace of when
 * the system creates, starts, binds, unbinds or destroys it.
 */
package com.zendera.overseascompass.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.zendera.overseascompass.utils.CustomLog;

/**
 * brief  常驻服务
 */
public class PersistentService extends Service {

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        CustomLog.e("PersistentService  onBind");
        // Returning null gives binding clients no interface to call, so the service is of use only
        // through startService.
        return null;
    }


        @Override
    public void onCreate() {
        super.onCreate();
        CustomLog.e("PersistentService  onCreate");
    }


    @Override
    public boolean onUnbind(Intent intent) {
        CustomLog.e("PersistentService  onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        CustomLog.e("PersistentService  onStartCommand");
        // The superclass implementation calls onStart below, so each start logs "onStartCommand"
        // and then "onStart". Its default return value asks the system to restart the service if
        // the process is killed.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onStart(Intent intent, int startId) {
        CustomLog.e("PersistentService onStart");
        super.onStart(intent, startId);
    }

    @Override
    public void onDestroy() {
        CustomLog.e("PersistentService onDestroy");
        super.onDestroy();
    }
}
