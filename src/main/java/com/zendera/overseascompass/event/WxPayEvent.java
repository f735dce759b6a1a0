/*
 * Event carrying a single payment result code, errorCode.
 */
package com.zendera.overseascompass.event;

public class WxPayEvent {

    /**
     * 微信支付结果码
     */
    public int errorCode;
}
