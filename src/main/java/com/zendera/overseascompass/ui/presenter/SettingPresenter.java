/*
 * Presenter for the settings screen: it asks the server for update info through
 * ConsultationManager and passes the results to a SettingViewInterface. Every call into the view
 * checks mView for null first. getUpdateInfo is the silent check: it tells the view only when the
 * server version is newer than the installed one. getClickUpdateInfo is the user-triggered check:
 * it shows a toast when there is no usable reply and a network tip when the request fails, and it
 * stores the reply in preferences before passing it to the view.
 */
package com.zendera.overseascompass.ui.presenter;

import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.ConsultationManager;
import com.zendera.overseascompass.entity.BaseEntity;
import com.zendera.overseascompass.entity.UpdateInfoEntity;
import com.zendera.overseascompass.net.Ku6NetWorkCallBack;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.viewinterface.SettingViewInterface;
import com.zendera.overseascompass.utils.CustomLog;
import com.zendera.overseascompass.utils.CustomUtils;
import com.zendera.overseascompass.utils.Tools;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;

public class SettingPresenter {
    private String TAG = SettingPresenter.class.getSimpleName();
    private SettingViewInterface mView;
    private List<Call> mCallList = new ArrayList<>();

    public SettingPresenter(SettingViewInterface mSettingViewInterface) {
        this.mView = mSettingViewInterface;
    }


    /**
     * 检查服务器是否有更新
     */
    public void getUpdateInfo() {
        ConsultationManager.getUpdateInfo(new Ku6NetWorkCallBack<BaseEntity<UpdateInfoEntity>>() {
            @Override
            public void onSucess(Call<BaseEntity<UpdateInfoEntity>> call, BaseEntity<UpdateInfoEntity> result) {
                // A null body or a non-zero err is dropped without any message to the user.
                if (result != null && result.getErr() == 0){

                    // Compared with the installed version: only a newer upgrade_version calls
                    // updateApk.
                    int app_versionCode = Tools.getVersionCode(ZendeRaApplication.getInstance(), ZendeRaApplication.getInstance().getPackageName());
                    int server_versionCode = result.getData().upgrade_version;
                    // Example: with 12 installed, a server value of 13 calls updateApk, while 12
                    // or lower does nothing.
                    if (server_versionCode > app_versionCode){
                        //有更新
                        if (mView != null){
                            mView.updateApk(result.getData());
                        }
                    }
                }
            }

            @Override
            public void onFail(Call<BaseEntity<UpdateInfoEntity>> call, Object result) {
                CustomLog.e(TAG, "result =" + result);
            }
        });
    }

    /**
     * 获取应用版本号
     */
    public void getAppVersion() {
        if (mView != null){
            // Passes the version string from CustomUtils straight to the view, with no network
            // call.
            mView.updateAppVersion(CustomUtils.getAppVersion(ZendeRaApplication.getInstance()));
        }
    }

    /**
     * 下载更新安装包
     */
    public void downloadApk() {
    }

    /**
     * 检查更新
     */
    public void getClickUpdateInfo() {
        ConsultationManager.getClickUpdateInfo(new Ku6NetWorkCallBack<BaseEntity<UpdateInfoEntity>>() {

            @Override
            public void onSucess(Call<BaseEntity<UpdateInfoEntity>> call, BaseEntity<UpdateInfoEntity> data) {
                // Unlike getUpdateInfo, this path does not compare version codes: any reply with
                // err 0 reaches updateClickApk.
                if (data != null && data.getErr() == 0) {

                    UpdateInfoEntity clickUpdateInfoEntity = data.getData();
                    // The flag is set before the object is stored, so the copy saved in
                    // preferences also carries isClickUpdate = 1.
                    clickUpdateInfoEntity.isClickUpdate = 1;

                    SharePreferenceUtils.getInstance().putUpdateInfo(clickUpdateInfoEntity);

                    if (mView != null){
                        mView.updateClickApk(clickUpdateInfoEntity);
                    }
                } else {
                    // Any reply other than a success with err 0, including a null body, is shown
                    // as "already the latest version".
                    Toasty.normal(ZendeRaApplication.getInstance(),"已是最新版本").show();
                }
            }

            @Override
            public void onFail(Call<BaseEntity<UpdateInfoEntity>> call, Object result) {
                CustomLog.e(TAG, "result =" + result);
                // Only a failed request shows the network tip; a bad reply is handled by the else
                // branch above.
                Tools.showNetWorkTip();
            }
        });
    }
}
