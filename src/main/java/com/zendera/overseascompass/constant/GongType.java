/*
 * Offering type constants, passed when building GongPinAdapter.
 */
package com.zendera.overseascompass.constant;

/**
 * 贡品类型
 */
public enum GongType {
    NONE, XIANG, SHUI, GUO, HUA, LAZHU
}
