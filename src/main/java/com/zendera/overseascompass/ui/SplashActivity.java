/*
 * Splash screen that makes sure the location, storage and phone-state permissions are granted,
 * starts location tracking, and opens HomeActivity one second later. onStart either starts
 * location at once or asks for the whole PERMISSIONS set. The answer arrives in
 * onRequestPermissionsResult, which hands refusals to EasyPermissions and then calls initLocation
 * whatever the outcome. Returning from the system settings screen calls initLocation again.
 * mLaunchHandler holds the single pending launch: each initLocation call cancels the previous one
 * before scheduling a new one, and onDestroy cancels whatever is left.
 */
package com.zendera.overseascompass.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zendera.overseascompass.R;
import com.zendera.overseascompass.annotation.FindViewById;
import com.zendera.overseascompass.annotation.InijectUtils;
import com.zendera.overseascompass.location.LocationManager;
import com.zendera.overseascompass.ui.base.BaseActivity;
import com.zendera.overseascompass.utils.CustomLog;

import java.util.List;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 启动页
 */
public class SplashActivity extends BaseActivity implements EasyPermissions.PermissionCallbacks {
    /**
     * Request code given to requestPermissions and passed back to the result callbacks; none of
     * them compare it, so any result is handled the same way.
     */
    private static final int RC_PERMISSIONS = 124;

    /**
     * Checked and requested as one set. hasAllPermissions is true only when every
     * entry here is granted, so adding an entry makes the splash ask again.
     */
    static final String[] PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE,
    };

    /**
     * Both views are filled in by InijectUtils.inject in initView through these annotations, and
     * they stay null until that call.
     */
    @FindViewById(R.id.splash_iv_advert)
    private ImageView mIv_ad;
    //倒计时广告信息
    @FindViewById(R.id.splash_ll_countdown)
    private RelativeLayout mLL_Splash;

    //标记是否授权成功
    private boolean isRequestPermissSucess;
    //跳转首页的延时任务
    private Handler mLaunchHandler = new Handler();



    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initParms(Bundle parms) {
        // Asks the base activity for a full-screen window with no status bar for the splash.
        setAllowFullScreen(true);
    }

    @Override
    public int bindLayout() {
        return R.layout.activity_splash;
    }

    @Override
    public void initView(View view) {
        // Must run before the listeners below are set; otherwise mIv_ad and mLL_Splash are still
        // null and setOnClickListener throws.
        InijectUtils.inject(this);
        //设置不能滑动删除
        setSwipeBackEnable(false);
        //设置不能具有侧滑功能
        mSwipeBackLayout.setEnableGesture(false);
        mIv_ad.setOnClickListener(this);
        mLL_Splash.setOnClickListener(this);

    }

    @Override
    public void doBusiness(Context mContext) {

    }

    @Override
    protected void onStart() {
        super.onStart();
        // onStart runs each time the splash becomes visible again, for example after the
        // permission dialog or the settings screen, so permissions are re-checked on every return.
        if (hasAllPermissions()) {
            initLocation();
        } else {
            // Do not have permissions, request them now
            ActivityCompat.requestPermissions(this, PERMISSIONS, RC_PERMISSIONS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void widgetClick(View v) {
    }


    /**
     * True only when every entry in PERMISSIONS is granted; a single missing one sends onStart
     * back to the request.
     */
    private boolean hasAllPermissions() {
        return EasyPermissions.hasPermissions(this, PERMISSIONS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // initLocation below runs whether or not the permissions were granted, so the launch of
        // HomeActivity is scheduled on both paths.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CustomLog.e(TAG, "权限申请结果回调");
        // Hands a refusal on to EasyPermissions, whose onPermissionsDenied opens the settings dialog.
        if (!hasAllPermissions()) {
            EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
        }
        initLocation();

    }

    // EasyPermissions callback
    @Override
    public void onPermissionsGranted(int requestCode, @NonNull List<String> perms) {

        if (hasAllPermissions()) {
            initLocation();
        }
        CustomLog.e(TAG, "权限申请成功 ="+ requestCode + " =="+ perms);
    }

    // EasyPermissions callback
    @Override
    public void onPermissionsDenied(int requestCode, @NonNull List<String> perms) {

        // The settings dialog appears only when a permission was refused with "don't ask again".
        // For an ordinary refusal nothing is shown here, and the launch that is already scheduled
        // still goes ahead.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            AppSettingsDialog.Builder builder = new AppSettingsDialog.Builder(this);
            builder.setRationale("当前缺少必须的定位权限，如果定位权限未开启的话，会导致应用显示异常")
                    .setTitle("定位权限")
                    .setNegativeButton("取消")
                    .setPositiveButton("确定");
            AppSettingsDialog appSettingsDialog = builder.build();
            appSettingsDialog.show();
            CustomLog.e(TAG, "没有权限");

        }
    }

    /**
     * 从权限设置弹窗返回后继续定位
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // AppSettingsDialog starts the settings screen with this code, so only a return from that
        // screen restarts location and reschedules the launch.
        if (requestCode == AppSettingsDialog.DEFAULT_SETTINGS_REQ_CODE){
            CustomLog.e(TAG, "申请权限的弹窗消失了");

            initLocation();
        }


    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CustomLog.e("启动2onNewIntent");
    }


    private void initLocation(){

        // Exceptions from LocationManager are caught and logged, so a location failure never stops
        // the code below from scheduling the launch.
        try {
           LocationManager.getInstance().registerLocation();
            LocationManager.getInstance().startLocation();
            CustomLog.e(TAG,LocationManager.getInstance().getLatitude() + "," +LocationManager.getInstance().getLongitude());
        }catch (Exception e){
            CustomLog.e(TAG,"获取不定位信息失败" + e.getMessage());
        }

        // Bound to the main looper, where the lifecycle callbacks that call this run. A later call
        // replaces the launch that is still waiting, so HomeActivity starts once.
        mLaunchHandler.removeCallbacksAndMessages(null);
        // Fires 1000 ms later on the main thread. Because of the removeCallbacksAndMessages call
        // above, repeated calls to initLocation push the launch back instead of stacking launches.
        mLaunchHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent();
                intent.setClass(SplashActivity.this ,HomeActivity.class);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_alpha_in, R.anim.slide_alpha_out);
                // Finishing the splash keeps it off the back stack, so pressing Back from
                // HomeActivity does not return to it.
                finish();
            }
        }, 1000);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving the splash (Back) cancels the launch that is still waiting.
        mLaunchHandler.removeCallbacksAndMessages(null);
    }
}
