/*
 * Payment request with a numeric type, a gongPinId and the money amount as a string.
 */
package com.zendera.overseascompass.entity;

public class PayEntity {

    public int type;
    public String gongPinId;

    public String money;
}
