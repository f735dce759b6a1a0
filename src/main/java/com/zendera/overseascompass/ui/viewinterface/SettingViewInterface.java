/*
 * Callbacks a settings screen implements so that SettingPresenter can push update details, the
 * installed version string and download results to it.
 */
package com.zendera.overseascompass.ui.viewinterface;

import com.zendera.overseascompass.entity.UpdateInfoEntity;

public interface SettingViewInterface {
    void updateApk(UpdateInfoEntity updateBean);
    void updateClickApk(UpdateInfoEntity updateBean);
    void updateAppVersion(String appVersion);
    void downloadApkComplete(String filePath);
    void noNeedUpdate();
}
