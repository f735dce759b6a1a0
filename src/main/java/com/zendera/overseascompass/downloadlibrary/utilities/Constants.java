/*
 * Shared keys, action codes, network timeouts and the concurrency limit used by the download
 * library.
 */
package com.zendera.overseascompass.downloadlibrary.utilities;

/**
 * @Description 常量
 */
public class Constants {
    public static final String KEY_DOWNLOAD_ENTRY = "key_download_entry";
    public static final String KEY_DOWNLOAD_ACTION = "key_download_action";
    /**
     * Each action code must stay distinct from the others, because a code alone selects the action
     * sent with KEY_DOWNLOAD_ACTION.
     */
    public static final int KEY_DOWNLOAD_ACTION_ADD = 0;
    public static final int KEY_DOWNLOAD_ACTION_PAUSE = 1;
    public static final int KEY_DOWNLOAD_ACTION_CANCEL = 2;
    public static final int KEY_DOWNLOAD_ACTION_RESUME = 3;
    public static final int KEY_DOWNLOAD_ACTION_PAUSEALL = 4;
    public static final int KEY_DOWNLOAD_ACTION_RECOVERALL = 5;
    public static final int KEY_DOWNLOAD_ACTION_REMOVE = 6;
    /**
     * Unlike the other values, both timeouts are not final, so code can change them at runtime.
     */
    public static int CONNECT_TIME = 20000;// http网络请求，连接超时
    public static int READ_TIME = 20000;// http网络请求，读取超时
    public static final int MAX_DOWNLOAD_TASKS = 1;// 可同时下载的最大任务数
}
