/*
 * At process start, records the singleton, initializes the LitePal database, registers the WeChat
 * API and starts PersistentService.
 */
package com.zendera.overseascompass;

import android.app.Application;
import android.content.Intent;

import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.service.PersistentService;
import com.zendera.overseascompass.utils.CustomLog;

import org.litepal.LitePal;

/**
 * 应用入口：初始化数据库、微信接口和常驻服务
 */
public class ZendeRaApplication extends Application {

    private static ZendeRaApplication mInstance;

    /**
     * 微信接口，支付时使用
     */
    public static IWXAPI mWxApi;

    public static ZendeRaApplication getInstance() {
        return mInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set first, so getInstance is non-null for objects built later, such as the location
        // client.
        mInstance = this;
        LitePal.initialize(this);
        registerToWX();
        startService(new Intent(this, PersistentService.class));
        CustomLog.d("ZendeRaApplication onCreate");
    }

    private void registerToWX() {
        // mWxApi stays null until onCreate reaches this point.
        mWxApi = WXAPIFactory.createWXAPI(this, Constant.WX_APP_ID, true);
        mWxApi.registerApp(Constant.WX_APP_ID);
    }
}
