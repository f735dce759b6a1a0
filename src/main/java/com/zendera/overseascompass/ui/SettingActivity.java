/*
 * Drives the settings screen: two compass display toggles kept in shared preferences and announced
 * with SwitchCompassEvent, an app version and update row fed by SettingPresenter, and two APK
 * downloads run through DownloadManager. The update task is named after the server version code
 * and the wifi task after WIFI_NAME. One DataWatcher added in initView tells the two apart by
 * name, paints the matching progress bar and installs on completion; onDestroy removes it. Update
 * info comes from saved preferences, from presenter callbacks or from a DownLoadApkEvent on the
 * EventBus. Clicks on the progress rows pause, resume, install or rebuild a task based on the
 * status cached in mDownLoadEntry or mWifiEntity.
 */
package com.zendera.overseascompass.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.Manager.LanguageManager;
import com.zendera.overseascompass.Manager.StatisticsManager;
import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.constant.CompassType;
import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.downloadlibrary.DownloadManager;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;
import com.zendera.overseascompass.downloadlibrary.notify.DataWatcher;
import com.zendera.overseascompass.entity.UpdateInfoEntity;
import com.zendera.overseascompass.event.DownLoadApkEvent;
import com.zendera.overseascompass.event.SwitchCompassEvent;
import com.zendera.overseascompass.sharepreference.SharePreferenceUtils;
import com.zendera.overseascompass.ui.base.BaseActivity;
import com.zendera.overseascompass.ui.presenter.SettingPresenter;
import com.zendera.overseascompass.ui.viewinterface.SettingViewInterface;
import com.zendera.overseascompass.utils.CustomLog;
import com.zendera.overseascompass.utils.GoodCommentUtils;
import com.zendera.overseascompass.utils.Tools;
import com.zendera.overseascompass.utils.VersionUtil;

import es.dmoral.toasty.Toasty;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.LitePal;

/**
 * Acts as the view side of SettingPresenter through SettingViewInterface. The presenter reports
 * results back through updateAppVersion, updateApk, updateClickApk and noNeedUpdate.
 */
public class SettingActivity extends BaseActivity implements SettingViewInterface {
    /**
     * Every annotated field in this block is filled by InijectUtils.inject from the view id in its
     * annotation. Each one stays null until initView has run the injection.
     */
    @FindViewById(R.id.setting_iv_caishen)
    private ImageView mIv_caishen_switch;
    @FindViewById(R.id.setting_iv_switch)
    private ImageView mIv_switch;
    @FindViewById(R.id.setting_rl_caishen)
    private RelativeLayout mRl_caishen;
    @FindViewById(R.id.setting_rl_switch)
    private RelativeLayout mRl_switch;
    @FindViewById(R.id.setting_rl_update)
    private RelativeLayout mRl_update;
    @FindViewById(R.id.setting_rl_agreement)
    private RelativeLayout mRl_agreement;
    @FindViewById(R.id.top_back_iv)
    private ImageView mIv_back;
    @FindViewById(R.id.top_bar_view)
    private View mTop_Bar;
    @FindViewById(R.id.top_title_tv)
    private TextView mTv_title;
    @FindViewById(R.id.setting_agreement_tip)
    private TextView mTv_agreement_tip;
    @FindViewById(R.id.setting_switch_title)
    private TextView mTv_switch_title;
    @FindViewById(R.id.setting_good_title)
    private TextView mTv_good_title;
    @FindViewById(R.id.setting_rl_good_comment)
    private RelativeLayout mRl_good_comment;
    @FindViewById(R.id.setting_update_version)
    private LinearLayout mLl_update_version;
    @FindViewById(R.id.setting_update_tip)
    private TextView mTv_update_title;
    @FindViewById(R.id.setting_switch_tip)
    private TextView mTv_switch_tip;
    @FindViewById(R.id.setting_caishen_tip)
    private TextView mTv_caishen_tip;
    @FindViewById(R.id.setting_caishen_title)
    private TextView mTv_caishen_title;
    @FindViewById(R.id.setting_app_version)
    private TextView mTv_app_version;

    /**
     * Views of the update download bar. The bar is shown only once update info says a newer
     * version exists, and mTv_progress doubles as its pause, resume and install button.
     */
    @FindViewById(R.id.setting_update_new_tip)
    private TextView mTv_update_newtip;
    @FindViewById(R.id.setting_update_progress)
    private ProgressBar mPb_progress;
    @FindViewById(R.id.setting_update_bar)
    private RelativeLayout mRl_update_bar;
    @FindViewById(R.id.setting_update_progress_text)
    private TextView mTv_progress;
    @FindViewById(R.id.setting_good_desc)
    private TextView mTv_good_desc;
    /**
     * Views of the wifi download bar. The DataWatcher and the wifi click branch keep these in step
     * with mWifiEntity.
     */
    @FindViewById(R.id.setting_wifi_tip)
    private TextView mWifi_Title;
    @FindViewById(R.id.setting_wifi_progress)
    private ProgressBar mWifiProgress;
    @FindViewById(R.id.setting_wifi_bar)
    private RelativeLayout mRl_wifi_bar;
    @FindViewById(R.id.setting_wifi_progress_text)
    private TextView mWifi_Percent_txt;
    @FindViewById(R.id.settings_ll_wifi)
    private RelativeLayout mRl_wifi_layout;



    /**
     * Created in initView. doBusiness and the update row click ask it for data, and it answers
     * through the interface callbacks further down.
     */
    private SettingPresenter mPresenter;
    /**
     * Latest known update info, taken from preferences, updateApk, updateClickApk or a
     * DownLoadApkEvent. New update tasks take their name, URL and isClickUpdate flag from it.
     */
    private UpdateInfoEntity mUpdateInfoEntity;
    /**
     * Gate for the update progress click: that click does nothing unless this is true and
     * mUpdateInfoEntity is set. Only non-null update info sets it to true.
     */
    private boolean isNeedUpdate;
    /**
     * Update task currently shown on the update bar. It is replaced by each observer callback for
     * a non-wifi entry and cleared when its file turns out to be gone.
     */
    private DownloadEntry mDownLoadEntry;
    /**
     * Wifi task currently shown on the wifi bar. While it is null, a wifi row click builds a new
     * task instead of acting on a status.
     */
    private DownloadEntry mWifiEntity;
    //下载进度监听，界面销毁时移除
    private DataWatcher mDataWatcher;
    /**
     * Set to true when a DownLoadApkEvent with update info arrives.
     */
    private boolean isStartUpdate;
    /**
     * Name given to the wifi download task. The observer, buildDownLoadWifi and downloadWifi all
     * compare entry names against it, while update tasks carry the version code as their name.
     */
    private String WIFI_NAME = "wifi";
    /**
     * No launch parameters are read; the screen takes all of its state from preferences, the
     * presenter and DownloadManager.
     */
    @Override
    public void initParms(Bundle parms) {

    }

    @Override
    public int bindLayout() {
        // Layout inflated for this screen; every injected view id must exist in it.
        return R.layout.activity_setting;
    }

    @Override
    public void initView(View view) {
        // The presenter only keeps a reference to the view here. The fields it later writes
        // through callbacks are injected on the next line.
        mPresenter=new SettingPresenter(this);
        // Fills every @FindViewById field. It must run before any of those views is touched below,
        // or they are still null.
        InijectUtils.inject(this);
        // Both branches hide the top bar, so it is hidden on every API level.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            mTop_Bar.setVisibility(View.GONE);
        } else {
            mTop_Bar.setVisibility(View.GONE);
        }
        mTv_title.setText(ZendeRaApplication.getInstance().getString(R.string.setting_str));
        // Each label is passed through LanguageManager with the text it got from the layout, so
        // its wording comes from that mapping rather than from the raw resource.
        mTv_switch_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_switch_title.getText().toString()));
        mTv_good_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_good_title.getText().toString()));
        mTv_update_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_update_title.getText().toString()));
        mTv_switch_tip.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_switch_tip.getText().toString()));
        mTv_caishen_title.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_caishen_title.getText().toString()));
        mTv_caishen_tip.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_caishen_tip.getText().toString()));
        mTv_good_desc.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_good_desc.getText().toString()));
        mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(mWifi_Title.getText().toString()));
        mTv_agreement_tip.setText(LanguageManager.getInstance().getTargetLanguageText(mTv_agreement_tip.getText().toString()));

        // Registers this activity as the listener for each clickable row. The ids handled are
        // exactly the cases of widgetClick.
        mRl_switch.setOnClickListener(this);
        mRl_caishen.setOnClickListener(this);
        mIv_back.setOnClickListener(this);
        mRl_good_comment.setOnClickListener(this);
        mRl_update.setOnClickListener(this);
        mRl_wifi_layout.setOnClickListener(this);
        mTv_progress.setOnClickListener(this);
        mRl_agreement.setOnClickListener(this);
        // Passing false only paints the stored state of both toggles. Nothing is written and no
        // click statistics are sent.
        switch_key(false);
        switch_Caishen(false);
        // The watcher is kept in mDataWatcher so that onDestroy can remove this same instance from
        // DownloadManager.
        DownloadManager.getInstance(ZendeRaApplication.getInstance()).addObserver(mDataWatcher = new DataWatcher() {
            @Override
            public void notifyUpdate(DownloadEntry data) {
                // Routes by task name: the name WIFI_NAME updates the wifi bar, and any other name
                // is treated as the app update task.
                if (data != null) {
                    if(data.getName().equals(WIFI_NAME)){
                        mWifiEntity=data;
                        // Clears the background of the percent text before status text is written
                        // over it.
                        mWifi_Percent_txt.setBackgroundResource(0);
                        switch (data.getStatus()){
                            case downloading:
                                // The percent is truncated toward zero. For example, 512000 of
                                // 2048000 bytes gives 0.25 × 100 = 25 and shows "25%", and
                                // anything under one percent shows "0%".
                                int downLoadPercent = (int) (data.getCurrentLength() * 1.0 / (data.getTotalLength() * 1.0) * 100);
                                mWifiProgress.setProgress(downLoadPercent);
                                mWifi_Percent_txt.setText(downLoadPercent+"%");
                                break;
                            case error:
                                mWifi_Percent_txt.setText(ZendeRaApplication.getInstance().getString(R.string.retry));
                                mWifiProgress.setProgress(0);
                                break;
                            // On completion the installer is started at once from the entry's
                            // filePath. The case then falls through into default, which only
                            // breaks.
                            case complete:
                                mWifiProgress.setProgress(100);
                                mWifi_Percent_txt.setText(ZendeRaApplication.getInstance().getString(R.string.immediately_install));
                                File file = new File(data.filePath);
                                Tools.installApk(file);
                            default:
                                break;
                        }
                    }else {
                        // Every non-wifi entry is adopted as mDownLoadEntry, so the last update
                        // task reported is the one the update click acts on.
                        mTv_progress.setBackgroundResource(0);
                        mDownLoadEntry = data;
                        switch (data.getStatus()) {
                            case downloading:
                                int downLoadPercent = (int) (data.getCurrentLength() * 1.0 / (data.getTotalLength() * 1.0) * 100);
                                mPb_progress.setProgress(downLoadPercent);
                                mTv_progress.setText(downLoadPercent + "%");
                                break;
                            case error:
                                mTv_progress.setText(ZendeRaApplication.getInstance().getString(R.string.retry));
                                mPb_progress.setProgress(0);
                                break;
                            case complete:
                                mPb_progress.setProgress(100);
                                mTv_progress.setText(ZendeRaApplication.getInstance().getString(R.string.immediately_install));
                                // Same completion path as the wifi bar: fill the bar to 100, then
                                // hand the file to Tools.installApk.
                                File file = new File(data.filePath);
                                Tools.installApk(file);
                            default:
                                break;
                        }
                 }
                }
            }
        });
        // Update info saved in preferences lets the update bar appear before the presenter
        // answers.
        UpdateInfoEntity updateInfoEntity = SharePreferenceUtils.getInstance().getUpdateInfo();
        if (updateInfoEntity != null) {
            mUpdateInfoEntity = updateInfoEntity;
            // Logs the stored update info.
            CustomLog.e("当前更新信息 =" + updateInfoEntity);
            int localCode = Tools.getVersionCode(ZendeRaApplication.getInstance(),ZendeRaApplication.getInstance().getPackageName());
            // The server version code is held as a String. A non-numeric vc throws
            // NumberFormatException here.
            int serverCode= Integer.parseInt(mUpdateInfoEntity.vc);
            // Only a strictly newer server build shows the update bar. For example, a server vc of
            // "105" against local 104 calls updateApk, while an equal code does nothing.
            if (serverCode > localCode) {
                updateApk(updateInfoEntity);

            }
        }
    }

    @Override
    public void doBusiness(Context mContext) {

        // Starts the presenter's two requests; their answers come back through updateApk or
        // noNeedUpdate and updateAppVersion.
        mPresenter.getUpdateInfo();
        mPresenter.getAppVersion();
        // If the wifi app is missing, its download is picked up or resumed right away through
        // downloadWifi, and the row offers installation. If it is present, the row offers to open
        // it.
        if(Tools.isInstallWifi()){
            mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_open_app)));
        }else {
            downloadWifi();
            mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_install_app)));
        }
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {

            // Logs the click with StatisticsManager, then opens the agreement page in
            // WebViewActivity.
            case R.id.setting_rl_agreement:
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_agreement","open_agreement");
                WebViewActivity.startActivity(this,"agreement","https://app.example/overseasagreement.html");
                break;
            // Flips the stored pointer setting, then tells other screens to switch to the pointer
            // compass type.
            case R.id.setting_rl_switch:
                switch_key(true);
                EventBus.getDefault().post(new SwitchCompassEvent(CompassType.POINTER));
                break;
            // Same pattern for the other compass type: the preference is written first, then
            // SwitchCompassEvent is posted.
            case R.id.setting_rl_caishen:
                switch_Caishen(true);
                EventBus.getDefault().post(new SwitchCompassEvent(CompassType.CAISHEN));
                break;
            // Logs the close with StatisticsManager before finishing, the same as the back key in
            // onKeyDown.
            case R.id.top_back_iv:
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"top_back_iv","close_"+SettingActivity.class.getSimpleName());
                finish();
                break;
            // Opens the app market page through GoodCommentUtils and records the click.
            case R.id.setting_rl_good_comment:
                GoodCommentUtils.startAppMarket(this);
                StatisticsManager.getInstance(this).sendClickEvent("AppMarket","setting_rl_good_comment","open_AppMarket");
                break;
            // The wifi row opens the installed app, or else drives the wifi download from the
            // status cached in mWifiEntity.
            case R.id.settings_ll_wifi:
                if(Tools.isInstallWifi()){
                    // The launch intent is looked up by package name and started directly.
                    Intent intent =getPackageManager().getLaunchIntentForPackage("com.snda.wifilocating");
                    startActivity(intent);
                }else {
                    // With no cached entry, the else branch reuses any saved wifi task or creates
                    // a new one in buildDownLoadWifi.
                    if(mWifiEntity!=null){
                        switch (mWifiEntity.status){
                            // A task still marked downloading but at 100% is treated as finished
                            // and installed. Below 100% the click pauses it and the label changes
                            // to the continue text.
                            case downloading:// 下载中

                                int downLoadPercent = (int) (mWifiEntity.getCurrentLength() * 1.0 / (mWifiEntity.getTotalLength() * 1.0) * 100);
                                if(downLoadPercent==100){
                                    File file = new File(mWifiEntity.filePath);
                                    if(file.exists()){
                                        Tools.installApk(file);
                                    }else {
                                        // The saved APK is gone. The bar is hidden, the LitePal
                                        // row is deleted and mWifiEntity is cleared, so the next
                                        // click builds a fresh task.
                                        Toasty.normal(this, LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.install_package_delected))).show();
                                        mRl_wifi_bar.setVisibility(View.GONE);
                                        LitePal.delete(DownloadEntry.class,mWifiEntity.id);
                                        mWifiEntity = null;
                                        mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_install_app)));
                                    }

                                }else {
                                    mWifi_Percent_txt.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.continue_str)));
                                    DownloadManager.getInstance(ZendeRaApplication.getInstance()).pause(mWifiEntity);
                                }
                                break;
                            // Tasks that have not really started yet are simply resumed.
                            case idle:// 未开始下载
                            case connecting:// 连接中
                            case waiting: // 等待中
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mWifiEntity);
                                break;
                            case pause:// 暂停状态
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mWifiEntity);
                                break;
                            // Resuming after an error needs a connection. Without one, a network
                            // tip is shown and widgetClick returns right away.
                            case error:// 错误
                                if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                                    Tools.showNetWorkTip();
                                    return;
                                }
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mWifiEntity);
                                break;
                            // Installs from the saved path, or resets the wifi row the same way as
                            // the 100% case when the file is gone. The case then falls through
                            // into default.
                            case complete:// 完成
                                File file = new File(mWifiEntity.filePath);
                                if(file.exists()){
                                    Tools.installApk(file);
                                }else {
                                    Toasty.normal(this, LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.install_package_delected))).show();
                                    mRl_wifi_bar.setVisibility(View.GONE);
                                    LitePal.delete(DownloadEntry.class,mWifiEntity.id);
                                    mWifiEntity = null;
                                    mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_install_app)));
                                }
                            default:
                                break;
                        }
                    }else {
                        buildDownLoadWifi();
                    }
                }
                break;
            // Asks the presenter for update info on demand; the answer arrives in updateClickApk
            // or noNeedUpdate.
            case R.id.setting_rl_update:
                CustomLog.e("是否点击了" +isNeedUpdate);
                mPresenter.getClickUpdateInfo();
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_update","checkupgrade");
                break;
            // The progress text is the control for the update download. It acts only after update
            // info has set isNeedUpdate.
            case R.id.setting_update_progress_text:// 下载事件
                if (mUpdateInfoEntity != null&&isNeedUpdate) {
                    // The cached task is reused only when its isClickUpdate flag matches the
                    // current update info. Otherwise the else branch deletes it and starts a new
                    // one.
                    if(mDownLoadEntry != null&&mUpdateInfoEntity.isClickUpdate==mDownLoadEntry.isClickUpdate){
                        CustomLog.e("是否有下载任务=="+mDownLoadEntry.status);
                        switch (mDownLoadEntry.status) {
                            case downloading:// 下载中
                                int downLoadPercent = (int) (mDownLoadEntry.getCurrentLength() * 1.0 / (mDownLoadEntry.getTotalLength() * 1.0) * 100);
                                // As with the wifi row, a downloading task at 100% is installed,
                                // here through VersionUtil.installApk.
                                if (downLoadPercent == 100) {
                                    File file = new File(mDownLoadEntry.filePath);
                                    if (file.exists()) {
                                        VersionUtil.installApk(file);
                                    } else {
                                        // When the file is missing, the LitePal row is deleted and
                                        // mDownLoadEntry is cleared. The bar resets to 0 with the
                                        // update label, so the next click reaches the else branch
                                        // and downloads again.
                                        Toasty.normal(ZendeRaApplication.getInstance(), "安装包已被删除，请重新下载").show();
                                        LitePal.delete(DownloadEntry.class,mDownLoadEntry.id);
                                        mDownLoadEntry = null;
                                        mPb_progress.setProgress(0);
                                        mTv_progress.setText(ZendeRaApplication.getInstance().getResources().getString(R.string.update_new));
                                    }

                                } else {
                                    // Pausing below 100% relabels the button so that the next
                                    // click, which sees pause status, resumes the task.
                                    mTv_progress.setText("继续");
                                    DownloadManager.getInstance(ZendeRaApplication.getInstance()).pause(mDownLoadEntry);
                                }
                                break;
                            // Tasks not yet started are resumed.
                            case idle:// 未开始下载
                            case waiting: // 等待中
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                                mTv_progress.setText("继续");
                                break;
                            case pause:// 暂停状态
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                                break;
                            // Without a connection, a network tip is shown and the method returns
                            // without resuming.
                            case error:// 错误
                                if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                                    Tools.showNetWorkTip();
                                    return;
                                }
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                                break;
                            // Installs the finished APK or resets the bar as above. The case then
                            // falls through into default.
                            case complete:// 完成
                                File file = new File(mDownLoadEntry.filePath);
                                if (file.exists()) {
                                    VersionUtil.installApk(file);
                                } else {
                                    Toasty.normal(ZendeRaApplication.getInstance(), "安装包已被删除，请重新下载").show();
                                    LitePal.delete(DownloadEntry.class,mDownLoadEntry.id);
                                    mDownLoadEntry = null;
                                    mPb_progress.setProgress(0);
                                    mTv_progress.setText(ZendeRaApplication.getInstance().getResources().getString(R.string.update_new));
                                }
                            default:
                                break;
                        }
                    }else {
                        // Any old task that did not match is passed to deleteDownloadEntry before
                        // a new one replaces it.
                        if(mDownLoadEntry!=null){
                            DownloadManager.getInstance(ZendeRaApplication.getInstance()).deleteDownloadEntry(true,mDownLoadEntry);
                        }
                        DownloadEntry entry = new DownloadEntry();
                        // The update task is named after the server version code. updateApk and
                        // onMessageEvent find it again by comparing this name with vc.
                        entry.setName("" + mUpdateInfoEntity.vc);
                        entry.setUrl(mUpdateInfoEntity.url);
                        entry.isClickUpdate=mUpdateInfoEntity.isClickUpdate;
                        entry.setIsSupportRange(true);
                        // The entry is saved and queued only when connected. Offline, nothing is
                        // stored and mDownLoadEntry keeps its old value.
                        if (Tools.isConnected(ZendeRaApplication.getInstance())) {
                            entry.save();
                            CustomLog.e("准备 下载=" + entry.toString());
                            download(entry);
                            mDownLoadEntry = entry;
                        } else {
                            Tools.showNetWorkTip();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 指南针切换
     *
     * @param isSwitch 是否切换
     */
    public void switch_key(boolean isSwitch) {
        // Stored value 1 means the pointer option is on; any other value, including -1, counts as
        // off.
        int type = SharePreferenceUtils.getInstance().getConfig("siwtch_key");
        // A click flips the value: from 1 it writes -1 and shows the close icon, and from anything
        // else it writes 1 and shows the open icon. The new value is also sent as a click
        // statistic.
        if (isSwitch) {
            if (type == 1) {
                mIv_switch.setImageResource(R.mipmap.compass_setting_close_icon);
                mTv_switch_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.compass_tip_switch)));
                SharePreferenceUtils.getInstance().putConfig("siwtch_key", -1);
                String value=StatisticsManager.getInstance(this).getKey_Value("siwtch_key",-1);
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_switch",value);
            } else {
                mIv_switch.setImageResource(R.mipmap.compass_setting_open_icon);
                mTv_switch_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.setting_pointer_open_tips)));
                SharePreferenceUtils.getInstance().putConfig("siwtch_key", 1);
                String value=StatisticsManager.getInstance(this).getKey_Value("siwtch_key",1);
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_switch",value);
            }
        } else {
            // Without a click, only the icon and tip are painted from the stored value.
            if (type == 1) {
                mIv_switch.setImageResource(R.mipmap.compass_setting_open_icon);
                mTv_switch_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.setting_pointer_open_tips)));
            } else {
                mIv_switch.setImageResource(R.mipmap.compass_setting_close_icon);
                mTv_switch_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.compass_tip_switch)));
            }
        }

    }

    /**
     * 财神切换
     *
     * @param isSwitch 是否切换
     */
    public void switch_Caishen(boolean isSwitch) {
        // Here 1 and -1 both count as on and any other value counts as off, which differs from the
        // pointer toggle above.
        int type = SharePreferenceUtils.getInstance().getConfig("caishen_key");
        if (isSwitch) {
            // Example: stored 1 or -1 becomes 2, drawn as off; stored 2 becomes 1, drawn as on.
            if (type == 1||type==-1) {
                mIv_caishen_switch.setImageResource(R.mipmap.compass_setting_close_icon);
                mTv_caishen_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.compass_caishen_tip_location)));
                SharePreferenceUtils.getInstance().putConfig("caishen_key", 2);
                String value=StatisticsManager.getInstance(this).getKey_Value("caishen_key",2);
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_caishen",value);
            } else {
                mIv_caishen_switch.setImageResource(R.mipmap.compass_setting_open_icon);
                mTv_caishen_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.setting_shen_open_tips)));
                SharePreferenceUtils.getInstance().putConfig("caishen_key", 1);
                String value=StatisticsManager.getInstance(this).getKey_Value("caishen_key",1);
                StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"setting_rl_caishen",value);
            }
        } else {
            // Paint-only path, using the same on and off rule as the click path.
            if (type == 1||type==-1) {
                mIv_caishen_switch.setImageResource(R.mipmap.compass_setting_open_icon);
                mTv_caishen_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.setting_shen_open_tips)));
            } else {
                mIv_caishen_switch.setImageResource(R.mipmap.compass_setting_close_icon);
                mTv_caishen_tip.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.compass_caishen_tip_location)));
            }
        }

    }

    /**
     * 更新App 版本
     *
     * @param version
     */
    @Override
    public void updateAppVersion(String version) {
        // The version string is formatted into the localized template before LanguageManager maps
        // the result.
        String tip = ZendeRaApplication.getInstance().getString(R.string.current_version_str);
        mTv_app_version.setText(LanguageManager.getInstance().getTargetLanguageText(String.format(tip, version)));
    }

    /**
     * 更新app 更新信息
     *
     * @param infoEntity
     */
    @Override
    public void updateApk(UpdateInfoEntity infoEntity) {
        // Non-null info means a newer version exists: the version line is swapped for the update
        // bar, and any saved task for this version code is re-attached.
        if (infoEntity != null) {
            isNeedUpdate = true;
            mUpdateInfoEntity = infoEntity;
            mTv_update_newtip.setVisibility(View.VISIBLE);
            mLl_update_version.setVisibility(View.GONE);
            mRl_update_bar.setVisibility(View.VISIBLE);
            // Every saved task is checked, and the wifi task is skipped by the name comparison.
            List<DownloadEntry> downloadEntries = DownloadManager.getInstance(ZendeRaApplication.getInstance()).queryDownloadAllEntry();
            CustomLog.e("是否有下载任务=" +downloadEntries.size());
            if(downloadEntries!=null&&downloadEntries.size()>0){
                for (DownloadEntry entry:downloadEntries){
                    CustomLog.e("是否有下载任务="+entry.toString());
                    // A later entry with the same name overwrites mDownLoadEntry, so the last
                    // match in the list wins.
                    if (entry!=null&&entry.name.equals(""+infoEntity.vc)){
                        CustomLog.e("是否有下载任务==" + 1);
                        mDownLoadEntry=entry;
                        mTv_progress.setBackgroundResource(0);
                        // Error, pause and waiting tasks only get the continue label. Complete
                        // shows the install label at 100, downloading is resumed, and idle or
                        // connecting are left as they are.
                        if(entry.status!= DownloadEntry.DownloadStatus.error&&
                                entry.status!= DownloadEntry.DownloadStatus.pause&&
                                entry.status!= DownloadEntry.DownloadStatus.waiting){
                            if(entry.status== DownloadEntry.DownloadStatus.complete){
                                mTv_progress.setText("立即安装");
                                mPb_progress.setProgress(100);
                            }else if(entry.status== DownloadEntry.DownloadStatus.downloading){
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(entry);
                            }
                        }else {
                            mTv_progress.setText("继续");
                        }
                    }
                }
            }

        } else {
            // Null info closes the gate that the update progress click checks.
            isNeedUpdate = false;
        }
    }

    /**
     * 点击检查更新后的更新信息
     * @param infoEntity
     */

    @Override
    public void updateClickApk(UpdateInfoEntity infoEntity) {
        // The update dialog is shown with whatever info arrived, before the null check below.
        VersionUtil versionUtil=VersionUtil.getVersionObject(this);
        versionUtil.showUpdateDialog(this,infoEntity);
        CustomLog.e("是否有下载任务updateClickApk="+infoEntity.isClickUpdate);
        if (infoEntity != null) {
            // Only stores the info and opens the click gate; the update bar itself is not shown
            // here.
            isNeedUpdate = true;
            mUpdateInfoEntity = infoEntity;
            DownloadManager.getInstance(ZendeRaApplication.getInstance()).queryDownloadAllEntry();
        } else {
            isNeedUpdate = false;
        }
    }

    /**
     * apk 下载完毕
     *
     * @param path app 下载完成apk path
     */
    @Override
    public void downloadApkComplete(String path) {

    }

    /**
     * 不需要更新
     */
    @Override
    public void noNeedUpdate() {
        // Skips the toast while the activity is finishing.
        if (!isFinishing()) {
            Toasty.normal(this, LanguageManager.getInstance().getTargetLanguageText(getString(R.string.new_latest_version))).show();
        }
    }

    /**
     * Queues the entry with DownloadManager and returns whatever add reports. buildDownLoadWifi
     * uses that result to decide whether to show the wifi bar.
     */
    public boolean download(DownloadEntry entry) {
        return DownloadManager.getInstance(ZendeRaApplication.getInstance()).add(entry);
    }

    /**
     * Creates the wifi task, or reuses a saved one with the same name so that duplicate rows are
     * not stored.
     */
    public void buildDownLoadWifi(){
        DownloadEntry entry = new DownloadEntry();
        entry.setName(WIFI_NAME);
        entry.setUrl(Constant.WIFI_APK_URL);
        entry.setIsSupportRange(true);

        //先判断是否已有该下载任务
        List<DownloadEntry> list= LitePal.findAll(DownloadEntry.class);
        // The first saved entry named WIFI_NAME replaces the new entry, keeping its id and status.
        boolean isHasDownLoad=false;
        for (DownloadEntry downloadEntry:list){
            if(downloadEntry.getName().equals(entry.getName())){
                isHasDownLoad=true;
                entry=downloadEntry;
                break;
            }
        }
        // Offline, nothing is saved or queued and only the network tip is shown.
        if (Tools.isConnected(ZendeRaApplication.getInstance())) {
            if(!isHasDownLoad){
                // Only a brand-new entry is saved. A reused entry already has its row.
                entry.save();
            }
            boolean isDownLoadSucess=download(entry);
            // The bar is shown at 0% only if DownloadManager accepted the task. Later progress
            // comes through the DataWatcher.
            if(isDownLoadSucess){
                mRl_wifi_bar.setVisibility(View.VISIBLE);
                mWifi_Percent_txt.setBackgroundResource(0);
                mWifiProgress.setProgress(0);
                mWifi_Percent_txt.setText("0%");
            }
        } else {
            Tools.showNetWorkTip();
        }
    }

    /**
     * 下载wifi
     */
    public void downloadWifi() {
        // Restores the wifi bar from a saved WIFI_NAME task when the screen opens. It relies on
        // the wifi views that initView injected.
        List<DownloadEntry> downloadEntries = DownloadManager.getInstance(ZendeRaApplication.getInstance()).queryDownloadAllEntry();
        CustomLog.e("是否有下载任务x=" +downloadEntries.size());
        if(downloadEntries!=null&&downloadEntries.size()>0){
            for (DownloadEntry entry:downloadEntries){
                CustomLog.e("是否有下载任务x="+entry.toString());
                // Each matching entry shows the bar and becomes mWifiEntity, starting from a "0%"
                // label.
                if (entry!=null&&entry.name.equals(WIFI_NAME)){
                    mRl_wifi_bar.setVisibility(View.VISIBLE);
                    mWifiEntity=entry;
                    CustomLog.e("是否有下载任务x==" + 1+entry.status);
                    mWifi_Percent_txt.setBackgroundResource(0);
                    mWifi_Percent_txt.setText("0%");
                    // Connecting, error, pause and waiting all fall to the else branch, which
                    // shows the continue label and resumes. The remaining statuses are handled one
                    // by one.
                    if(entry.status!= DownloadEntry.DownloadStatus.connecting&&
                            entry.status!= DownloadEntry.DownloadStatus.error&&
                            entry.status!= DownloadEntry.DownloadStatus.pause&&
                            entry.status!= DownloadEntry.DownloadStatus.waiting){
                        // A complete task whose file still exists offers installation at 100%.
                        if(entry.status== DownloadEntry.DownloadStatus.complete){
                            File file = new File(entry.filePath);
                            if(file.exists()){
                                mWifi_Percent_txt.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.immediately_install)));
                                mWifiProgress.setProgress(100);
                            }else {
                                // A missing file removes the saved row and hides the bar, so a
                                // later click builds a new task.
                                mWifiEntity = null;
                                mRl_wifi_bar.setVisibility(View.GONE);
                                LitePal.delete(DownloadEntry.class,entry.id);
                                mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_install_app)));
                            }

                        }else if(entry.status== DownloadEntry.DownloadStatus.downloading){
                            // A task left as downloading is resumed. If resume returns false, it
                            // is marked paused and saved, so the next click resumes it.
                            boolean isSucess= DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(entry);
                            if(!isSucess){
                                mWifi_Percent_txt.setText(LanguageManager.getInstance().getTargetLanguageText(ZendeRaApplication.getInstance().getString(R.string.continue_str)));
                                mWifiEntity.status= DownloadEntry.DownloadStatus.pause;
                                mWifiEntity.save();
                            }
                        }else if(entry.status== DownloadEntry.DownloadStatus.idle){
                            // An idle task has never been queued, so it is added instead of
                            // resumed.
                            download(entry);
                        }
                    }else {
                        // Error, pause, waiting and connecting tasks get the continue label and a
                        // resume call.
                        mWifi_Percent_txt.setText(ZendeRaApplication.getInstance().getString(R.string.continue_str));
                        DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(entry);
                    }

                }
            }
        }

    }



    @Override
    protected void onResume() {
        // The wifi app may have been installed or removed while the screen was away, so the row is
        // relabelled on every resume and the bar is hidden once the app exists.
        super.onResume();
        if(Tools.isInstallWifi()){
            mRl_wifi_bar.setVisibility(View.GONE);
            mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_open_app)));
        }else {
            mWifi_Title.setText(LanguageManager.getInstance().getTargetLanguageText(getResources().getString(R.string.wifi_install_app)));
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Registers for DownLoadApkEvent before super.onCreate.
        EventBus.getDefault().register(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the EventBus and detaches the watcher added in initView, so neither
        // keeps calling into this activity after it is destroyed.
        EventBus.getDefault().unregister(this);
        DownloadManager.getInstance(ZendeRaApplication.getInstance()).removeObserver(mDataWatcher);
        super.onDestroy();
    }

    /**
     * 如果有升级，将立即下载
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(DownLoadApkEvent event) {
        // Runs on the main thread. A DownLoadApkEvent with update info shows the update bar,
        // matches or replaces the saved task, then starts or continues the download.
        if(event!=null){
            mUpdateInfoEntity=event.updateInfoEntity;
            if (mUpdateInfoEntity != null) {
                CustomLog.e("updateClickApk5="+mUpdateInfoEntity.isClickUpdate);
                isNeedUpdate = true;
                isStartUpdate=true;
                mTv_update_newtip.setVisibility(View.VISIBLE);
                mLl_update_version.setVisibility(View.GONE);
                mRl_update_bar.setVisibility(View.VISIBLE);
                List<DownloadEntry> downloadEntries = DownloadManager.getInstance(ZendeRaApplication.getInstance()).queryDownloadAllEntry();
                CustomLog.e("是否有下载任务=============" +downloadEntries.size());
                // Each saved task is compared with the event's update info by name and by
                // isClickUpdate flag.
                if(downloadEntries!=null&&downloadEntries.size()>0){
                    for (DownloadEntry entry:downloadEntries){
                        CustomLog.e("是否有下载任务========" + entry.isClickUpdate+" =="+mUpdateInfoEntity.isClickUpdate);
                        if (entry!=null){
                            CustomLog.e("是否有下载任务========" + entry.name +" =="+mUpdateInfoEntity.vc);
                            // Same version code: the task is kept only if its isClickUpdate flag
                            // matches, and otherwise it is deleted and the field is cleared.
                            if(entry.name.equals(""+mUpdateInfoEntity.vc)){
                                if(entry.isClickUpdate==mUpdateInfoEntity.isClickUpdate){
                                    mDownLoadEntry=entry;
                                }else {// 删除原任务
                                    mDownLoadEntry=null;
                                    DownloadManager.getInstance(ZendeRaApplication.getInstance()).deleteDownloadEntry(true,entry);
                                }
                            }else if(mDownLoadEntry==null||!mDownLoadEntry.name.equals(""+mUpdateInfoEntity.vc)){// 另一任务（如 wifi）不丢掉已找到的本版本任务
                                mDownLoadEntry=null;
                                DownloadManager.getInstance(ZendeRaApplication.getInstance()).deleteDownloadEntry(true,mDownLoadEntry);
                            }
                        }
                    }
                }
                // A matched task is driven by its status. With no match, the else branch creates a
                // new task.
                if(mDownLoadEntry!=null){
                    CustomLog.e("是否有下载任务listener==" + mDownLoadEntry.status);
                    switch (mDownLoadEntry.status) {
                        // A task left as downloading is resumed.
                        case downloading:// 下载中

                            DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                            break;
                        // Not-yet-started tasks are resumed, and the button shows the continue
                        // label.
                        case idle:// 未开始下载
                        case waiting: // 等待中
                            DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                            mTv_progress.setText("继续");
                            break;
                        case pause:// 暂停状态
                            DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                            break;
                        // Resuming after an error needs a connection; otherwise a network tip is
                        // shown and the handler returns.
                        case error:// 错误
                            if (!Tools.isConnected(ZendeRaApplication.getInstance())) {
                                Tools.showNetWorkTip();
                                return;
                            }
                            DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(mDownLoadEntry);
                            break;
                        // If the file exists it is installed and the bar shows 100 with the
                        // install-now text. If not, the row is deleted and a replacement task is
                        // built below.
                        case complete:// 完成

                            File file = new File(mDownLoadEntry.filePath);
                            if (file.exists()) {
                                VersionUtil.installApk(file);
                                mPb_progress.setProgress(100);
                                mTv_progress.setBackgroundResource(0);
                                mTv_progress.setText(getString(R.string.guide_install_now_app));
                            } else {
                                Toasty.normal(this, "安装包已被删除，请重新下载").show();
                                LitePal.delete(DownloadEntry.class,mDownLoadEntry.id);
                                mDownLoadEntry = null;
                                mPb_progress.setProgress(0);
                                mTv_progress.setText(ZendeRaApplication.getInstance().getResources().getString(R.string.update_new));
                                // 重新下载
                                DownloadEntry entry1 = new DownloadEntry();
                                // The replacement task takes its name, URL and flag from the
                                // event's info, like any fresh update task.
                                entry1.setName("" + mUpdateInfoEntity.vc);
                                entry1.setUrl(mUpdateInfoEntity.url);
                                entry1.isClickUpdate=mUpdateInfoEntity.isClickUpdate;
                                entry1.setIsSupportRange(true);
                                // Offline, nothing is saved and mDownLoadEntry stays null.
                                if (Tools.isConnected(ZendeRaApplication.getInstance())) {
                                    entry1.save();
                                    CustomLog.e("准备 下载=" + entry1.toString());
                                    download(entry1);
                                    // Unlike the click path, the new task is resumed right after
                                    // add.
                                    DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(entry1);
                                    mDownLoadEntry = entry1;
                                } else {
                                    Tools.showNetWorkTip();
                                }

                            }
                        default:
                            break;
                    }
                }else {//第一次，或删除
                    // A first-time or deleted task is built from the event's info. It is saved,
                    // added and resumed only when connected, which is the same sequence as the
                    // missing-file case.
                    DownloadEntry entry = new DownloadEntry();
                    entry.setName("" + mUpdateInfoEntity.vc);
                    entry.setUrl(mUpdateInfoEntity.url);
                    entry.isClickUpdate=mUpdateInfoEntity.isClickUpdate;
                    entry.setIsSupportRange(true);
                    if (Tools.isConnected(ZendeRaApplication.getInstance())) {
                        entry.save();
                        CustomLog.e("准备 下载=" + entry.toString());
                        download(entry);
                        DownloadManager.getInstance(ZendeRaApplication.getInstance()).resume(entry);
                        mDownLoadEntry = entry;
                    } else {
                        Tools.showNetWorkTip();
                    }
                }
            }

        }
    }

    /**
     * The back key takes the same path as the top-bar back icon: it logs the close, finishes the
     * activity and consumes the event. Other keys go to the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            StatisticsManager.getInstance(this).sendClickEvent(SettingActivity.class.getSimpleName(),"key_back","close_"+SettingActivity.class.getSimpleName());
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * Launches this screen with an explicit intent from any Context, without extras, since
     * initParms reads none.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, SettingActivity.class);
        context.startActivity(intent);
    }
}
