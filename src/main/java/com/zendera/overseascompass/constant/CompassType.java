/*
 * Compass choices the settings screen toggles between.
 */
package com.zendera.overseascompass.constant;

/**
 * 设置页切换的罗盘选项：指针/表盘、财神
 */
public enum CompassType {
    POINTER, CAISHEN
}
