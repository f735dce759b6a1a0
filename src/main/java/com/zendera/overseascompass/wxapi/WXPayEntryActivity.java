/*
 * Receives the WeChat SDK callback after a payment. The shared ZendeRaApplication.mWxApi parses
 * the launching or new intent and calls onResp, which posts the result code as a WxPayEvent and
 * then finishes the screen. An intent the SDK does not handle closes the screen at once.
 */
package com.zendera.overseascompass.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.zendera.overseascompass.ZendeRaApplication;
import com.zendera.overseascompass.event.WxPayEvent;
import com.zendera.overseascompass.utils.CustomLog;

import org.greenrobot.eventbus.EventBus;

/**
 * 微信支付结果回调页，结果以 WxPayEvent 发出
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 不是微信的回调时直接关闭
        if (!ZendeRaApplication.mWxApi.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent in step with the latest callback when this activity instance
        // is reused.
        setIntent(intent);
        ZendeRaApplication.mWxApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        CustomLog.e("WXPayEntryActivity onResp errCode=" + resp.errCode);
        // Responses of other types are not forwarded, but they still close the activity.
        if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
            WxPayEvent event = new WxPayEvent();
            event.errorCode = resp.errCode;
            EventBus.getDefault().post(event);
        }
        finish();
    }
}
