/*
 * Pre-order response carrying a separate payload for each payment channel. Either one is null when
 * absent.
 */
package com.zendera.overseascompass.entity;

public class PreOrderEntity {

    public Wechat wechat;
    public AlipayEnity alipay;

    /**
     * Carries its whole payload as the single string data.
     */
    public class AlipayEnity {
        public String data;
    }

    public class Wechat {

        public String prepayid;
        public String appid;
        public String partnerid;
        public String sign;
        public String noncestr;
        public long timestamp;

    }
}
