/*
 * Persistent record of one download: identity, target path, status and byte progress.
 * DownloadManager updates it from worker threads and copies it for watcher notifications.
 */
package com.zendera.overseascompass.downloadlibrary.entities;

import org.litepal.crud.LitePalSupport;

// 下载任务（LitePal 表 downloadentry）
public class DownloadEntry extends LitePalSupport {

    /**
     * DownloadManager.getState exposes the ordinal, so this order carries meaning.
     */
    public enum DownloadStatus {
        idle, connecting, waiting, downloading, pause, error, complete
    }

    public long id;
    public String name;
    public String url;
    public String filePath;
    /**
     * New entries start idle.
     */
    public DownloadStatus status = DownloadStatus.idle;
    public int state;
    /**
     * Bytes written so far. totalLength 0 means the size is unknown.
     */
    public long currentLength;
    public long totalLength;
    /**
     * A download tries to continue from the existing file only when this is true.
     */
    public boolean isSupportRange;
    public int isClickUpdate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public long getCurrentLength() {
        return currentLength;
    }

    public long getTotalLength() {
        return totalLength;
    }

    public void setIsSupportRange(boolean isSupportRange) {
        this.isSupportRange = isSupportRange;
    }

    @Override
    public String toString() {
        return "DownloadEntry{id=" + id + ", name=" + name + ", status=" + status + ", "
                + currentLength + "/" + totalLength + ", url=" + url + ", filePath=" + filePath + "}";
    }
}
