/*
 * Shared single instance that translates display text. getTargetLanguageText passes any non-null,
 * non-empty text through JianToFanConvert.convert with mode 1 and returns null or empty input as
 * given.
 */
package com.zendera.overseascompass.Manager;

import com.zendera.overseascompass.utils.JianToFanConvert;

public class LanguageManager {
    private static LanguageManager mManager = new LanguageManager();
    private JianToFanConvert mChineseJf;
    private int mLanguagetype;

    private LanguageManager() {
        mChineseJf = new JianToFanConvert();
    }

    public static LanguageManager getInstance() {
        return mManager;
    }


    /**
     * 获取目标语言的文本
     */
    public String getTargetLanguageText(String text) {
        String finalStr = "";
        // A null converter also returns the text unchanged.
        if (null != text && !"".equals(text) && mChineseJf != null) {
            finalStr = mChineseJf.convert(text, 1);
        } else {
            finalStr = text;
        }
        return finalStr;
    }
}
