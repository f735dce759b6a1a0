/*
 * Update flow in three parts. requestIsNeedUpdate asks the server for update info in the
 * background and stores it in preferences only when the answer reports success and a higher
 * version than the installed one. showUpdateDialog runs the same version test, asks the user and
 * posts a DownLoadApkEvent on confirmation, or tells a SettingViewInterface host that it is up to
 * date. installApk hands a downloaded file to the system installer through the app's FileProvider.
 */
package com.zendera.overseascompass.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;

import com.zendera.overseascompass.Manager.ConsultationManager;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.UpdateInfoEntity;
import com.zendera.overseascompass.event.DownLoadApkEvent;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.viewinterface.SettingViewInterface;

import org.greenrobot.eventbus.EventBus;

import java.io.File;

import retrofit2.Call;

/**
 * 版本更新：检查、提示、安装
 */
public class VersionUtil {
    private static final String TAG = "VersionUtil";
    /**
     * Created on the first getVersionObject call and reused afterwards; the context passed there
     * is not kept.
     */
    private static VersionUtil mInstance;

    public static VersionUtil getVersionObject(Context context) {
        if (mInstance == null) {
            mInstance = new VersionUtil();
        }
        return mInstance;
    }

    /**
     * 后台检查更新，有新版本时保存更新信息，设置页据此显示更新条
     */
    public void requestIsNeedUpdate(final Context context) {
        ConsultationManager.getUpdateInfo(new Ku6NetWorkCallBack<BaseEntity<UpdateInfoEntity>>() {
            @Override
            public void onSucess(Call<BaseEntity<UpdateInfoEntity>> call, BaseEntity<UpdateInfoEntity> result) {
                // err 0 is the success case; a failed answer, a null body or a version that is not
                // newer leaves preferences untouched.
                if (result != null && result.getErr() == 0 && isNewer(context, result.getData())) {
                    SharePreferenceUtils.getInstance().putUpdateInfo(result.getData());
                }
            }

            @Override
            public void onFail(Call<BaseEntity<UpdateInfoEntity>> call, Object msg) {
                // Failure is only logged; the update-check test waits for this exact message text.
                CustomLog.e(TAG, "requestIsNeedUpdate fail " + msg);
            }
        });
    }

    /**
     * 有新版本时弹出更新对话框，确认后发送 DownLoadApkEvent；否则通知界面已是最新版本
     */
    public void showUpdateDialog(Context context, final UpdateInfoEntity info) {
        if (isNewer(context, info)) {
            LanguageManager language = LanguageManager.getInstance();
            // Title, message and confirm label all pass through
            // LanguageManager.getTargetLanguageText; cancel uses the platform string.
            new AlertDialog.Builder(context)
                    .setTitle(language.getTargetLanguageText(info.title))
                    .setMessage(language.getTargetLanguageText(info.content))
                    .setPositiveButton(language.getTargetLanguageText(context.getString(R.string.update_new)), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The download itself is left to whatever subscribes to
                            // DownLoadApkEvent.
                            EventBus.getDefault().post(new DownLoadApkEvent(info));
                        }
                    })
                    .setNegativeButton(android.R.string.cancel, null)
                    .show();
        } else if (context instanceof SettingViewInterface) {
            ((SettingViewInterface) context).noNeedUpdate();
        }
    }

    /**
     * 安装 apk
     */
    public static void installApk(File file) {
        Context context = ZendeRaApplication.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The authority must equal the provider declared as packageName + ".fileprovider", and
        // FileProvider throws IllegalArgumentException for a file outside its configured paths.
        Uri uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        // NEW_TASK is needed because an application context has no task to start into;
        // READ_URI_PERMISSION lets the installer read the content URI.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(intent);
    }

    /**
     * 服务器版本号（upgrade_version 与 vc 取大）是否大于已安装的版本号
     */
    private static boolean isNewer(Context context, UpdateInfoEntity info) {
        if (info == null) {
            return false;
        }
        int serverCode = info.upgrade_version;
        try {
            // vc arrives as a string: with upgrade_version 3 and vc "4" the server code is 4; with
            // vc "abc" or null, parseInt throws NumberFormatException and the code stays 3.
            serverCode = Math.max(serverCode, Integer.parseInt(info.vc));
        } catch (NumberFormatException e) {
            // vc 不是数字时只看 upgrade_version
        }
        // The installed code is 0 when the package lookup fails, so any positive server code then
        // counts as newer.
        return serverCode > Tools.getVersionCode(context, context.getPackageName());
    }
}
