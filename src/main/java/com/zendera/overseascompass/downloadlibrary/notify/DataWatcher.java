/*
 * Receives snapshot copies of download state on the main thread.
 */
package com.zendera.overseascompass.downloadlibrary.notify;

import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;

// 下载状态观察者，在主线程回调
public abstract class DataWatcher {
    public abstract void notifyUpdate(DownloadEntry data);
}
