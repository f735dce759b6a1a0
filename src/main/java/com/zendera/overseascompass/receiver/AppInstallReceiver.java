/*
 * Receives a broadcast carrying a "referrer" string extra and, when that extra is non-empty,
 * uploads it through ConsultationManager.submitRefer. The outcome of the upload is only logged;
 * nothing is stored or retried here.
 */
package com.zendera.overseascompass.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zendera.overseascompass.Manager.ConsultationManager;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;

import retrofit2.Call;

/**
 * @Description:用户安装应用时，通过广播上传 referrer
 */
public class AppInstallReceiver extends BroadcastReceiver {
    private static final String LOGTAG = "iii";
    @Override
    public void onReceive(Context context, Intent intent) {
        String referrer = intent.getStringExtra("referrer");
        Log.i(LOGTAG, "onReceive referrer:" + referrer);
        // A missing or empty extra skips the upload, so no request is sent for broadcasts that
        // carry no referrer.
        if (referrer != null && referrer.length() > 0) {
            // Both callbacks only write a debug line, so the broadcast sender never learns whether
            // the upload worked.
            ConsultationManager.submitRefer(referrer, new Ku6NetWorkCallBack<BaseEntity>() {
                    @Override
                    public void onSucess(Call<BaseEntity> call, BaseEntity data) {
                        Log.d(LOGTAG, "submit referrer success");
                    }

                    @Override
                    public void onFail(Call call, Object msg) {
                        Log.d(LOGTAG, "submit referrer failed");
                    }
                });
        }
    }

}
