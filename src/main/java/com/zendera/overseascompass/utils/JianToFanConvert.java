/*
 * Converts simplified Chinese to traditional through opencc4j only when type is 1; null text or
 * any other type comes back unchanged.
 */
package com.zendera.overseascompass.utils;

import com.github.houbb.opencc4j.util.ZhConverterUtil;

/**
 * 简繁转换
 */
public class JianToFanConvert {

    /**
     * @param type 1 简体转繁体，其它类型原样返回
     */
    public String convert(String text, int type) {
        if (text == null || type != 1) {
            return text;
        }
        return ZhConverterUtil.toTraditional(text);
    }
}
