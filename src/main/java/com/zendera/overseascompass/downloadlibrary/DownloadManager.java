/*
 * Runs each download as a Task on a fixed pool. mTasks, guarded by the manager's monitor, holds
 * every queued or running task by id and decides whether add accepts an entry. Each state change
 * is saved to the database and posted to watchers as a snapshot. stop and a task's final update
 * remove the id; a stopped task's cancelled flag turns its later writes and saves into no-ops.
 */
package com.zendera.overseascompass.downloadlibrary;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.zendera.overseascompass.downloadlibrary.db.DBController;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry.DownloadStatus;
import com.zendera.overseascompass.downloadlibrary.notify.DataWatcher;
import com.zendera.overseascompass.downloadlibrary.utilities.Constants;
import com.zendera.overseascompass.utils.CustomLog;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

// 下载管理：HTTP 下载在工作线程（最多 MAX_DOWNLOAD_TASKS 个同时进行，其余排队 waiting），
// 支持断点续传，状态存库（DBController），在主线程通知观察者
public class DownloadManager {
    private static DownloadManager mInstance;
    private final Context mContext;
    /**
     * The pool size caps parallel downloads. Further tasks wait in the executor queue with status
     * waiting.
     */
    private final ExecutorService mExecutor = Executors.newFixedThreadPool(Constants.MAX_DOWNLOAD_TASKS);
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so watchers can add or remove themselves during a notification loop.
     */
    private final List<DataWatcher> mWatchers = new CopyOnWriteArrayList<>();
    // 本进程中排队或下载中的任务，按 id
    private final Map<Long, Task> mTasks = new HashMap<>();

    private DownloadManager(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DownloadManager getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DownloadManager(context);
        }
        return mInstance;
    }

    public static int getState(DownloadStatus status) {
        // Based on ordinal, so idle and null both give 0 and downloading gives 3. Reordering
        // DownloadStatus changes these numbers.
        return status == null ? 0 : status.ordinal();
    }

    public void addObserver(DataWatcher watcher) {
        mWatchers.add(watcher);
    }

    public void removeObserver(DataWatcher watcher) {
        mWatchers.remove(watcher);
    }

    // 开始下载（排队）；没有 url 或已在下载时返回 false
    public synchronized boolean add(DownloadEntry entry) {
        // An id stays in mTasks from add until stop or its task's final update. A second add while
        // it is there is refused, so one entry never runs twice.
        if (entry == null || TextUtils.isEmpty(entry.url) || mTasks.containsKey(entry.id)) {
            return false;
        }
        if (entry.filePath == null) {
            File dir = mContext.getExternalFilesDir(null);
            // Falls back to internal storage when the external files dir is unavailable. Name
            // "wifi" gives <dir>/wifi.apk.
            entry.filePath = new File(dir != null ? dir : mContext.getFilesDir(), entry.name + ".apk").getPath();
        }
        entry.status = DownloadStatus.waiting;
        // Saved as waiting before queuing, so the row exists before the task's first update.
        DBController.getInstance(mContext).newOrUpdate(entry);
        Task task = new Task(entry);
        mTasks.put(entry.id, task);
        mExecutor.execute(task);
        notifyChange(entry);
        return true;
    }

    // 暂停：停止任务，状态 pause 存库
    public void pause(DownloadEntry entry) {
        if (entry == null || entry.status == DownloadStatus.complete) {
            return;
        }
        // For a running task, its live entry is marked paused and saved, keeping its currentLength
        // for a later resume.
        DownloadEntry running = stop(entry);
        DownloadEntry target = running != null ? running : entry;
        target.status = entry.status = DownloadStatus.pause;
        DBController.getInstance(mContext).newOrUpdate(target);
        notifyChange(target);
    }

    // 继续（暂停、出错、未开始、排队的任务）；已在下载也算 true；已完成或无法下载时 false
    public boolean resume(DownloadEntry entry) {
        if (entry == null || entry.status == DownloadStatus.complete) {
            return false;
        }
        synchronized (this) {
            // add takes the same monitor again (reentrant), so the check and the add act as one
            // step.
            return mTasks.containsKey(entry.id) || add(entry);
        }
    }

    // 库中所有任务；正在下载的用内存中的对象
    public List<DownloadEntry> queryDownloadAllEntry() {
        List<DownloadEntry> list = DBController.getInstance(mContext).queryAll();
        list = list != null ? list : new ArrayList<DownloadEntry>();
        synchronized (this) {
            for (int i = 0; i < list.size(); i++) {
                Task task = mTasks.get(list.get(i).id);
                // Live entries are objects the worker thread keeps changing, so their lengths can
                // move after this returns.
                list.set(i, task != null ? task.entry : list.get(i));
            }
        }
        return list;
    }

    public void deleteDownloadEntry(boolean deleteFile, DownloadEntry entry) {
        if (entry == null) {
            return;
        }
        // Stopping first means the cancelled task cannot save the row again after it is deleted.
        stop(entry);
        DBController.getInstance(mContext).deleteById(entry.id);
        if (deleteFile && entry.filePath != null) {
            new File(entry.filePath).delete();
        }
    }

    // 停掉本进程中的任务，返回它的对象（没有时 null）；之后该任务不再写文件、不再存库
    private synchronized DownloadEntry stop(DownloadEntry entry) {
        // Removing the id lets add accept the same entry again.
        Task task = mTasks.remove(entry.id);
        if (task == null) {
            return null;
        }
        // Set under the monitor that the write loop and update also hold, so no write or save
        // starts after this returns.
        task.cancelled = true; // 排队中的任务开始时即退出
        return task.entry;
    }

    // 通知的是当时的状态和长度（副本），主线程晚到的通知不会读到之后的状态
    private void notifyChange(DownloadEntry live) {
        final DownloadEntry entry = new DownloadEntry();
        entry.id = live.id;
        entry.name = live.name;
        entry.url = live.url;
        entry.filePath = live.filePath;
        entry.status = live.status;
        entry.state = live.state;
        entry.currentLength = live.currentLength;
        entry.totalLength = live.totalLength;
        entry.isSupportRange = live.isSupportRange;
        entry.isClickUpdate = live.isClickUpdate;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                for (DataWatcher watcher : mWatchers) {
                    watcher.notifyUpdate(entry);
                }
            }
        });
    }

    private class Task implements Runnable {
        final DownloadEntry entry;
        boolean cancelled;

        Task(DownloadEntry entry) {
            this.entry = entry;
        }

        // 改状态、存库、通知；任务已停止时返回 false
        private boolean update(DownloadStatus status, boolean finished) {
            // A null status keeps the current one and only saves progress. finished frees the id.
            // Saving inside the lock stops stop from slipping in between the check and the save.
            synchronized (DownloadManager.this) {
                if (cancelled) {
                    return false;
                }
                entry.status = status != null ? status : entry.status;
                if (finished) {
                    mTasks.remove(entry.id);
                }
                DBController.getInstance(mContext).newOrUpdate(entry);
            }
            notifyChange(entry);
            return true;
        }

        @Override
        public void run() {
            try {
                download();
            } catch (Exception e) {
                CustomLog.e("download==" + entry.name + " " + e);
                update(DownloadStatus.error, true);
            }
        }

        private void download() throws Exception {
            if (!update(DownloadStatus.connecting, false)) {
                return;
            }
            File file = new File(entry.filePath);
            // Resumes from the bytes on disk, not from the saved length. A 1,000,000-byte file
            // sends Range bytes=1000000-.
            long offset = entry.isSupportRange && entry.currentLength > 0 && file.exists() ? file.length() : 0;
            HttpURLConnection conn = (HttpURLConnection) new URL(entry.url).openConnection();
            conn.setConnectTimeout(Constants.CONNECT_TIME);
            conn.setReadTimeout(Constants.READ_TIME);
            if (offset > 0) {
                conn.setRequestProperty("Range", "bytes=" + offset + "-");
            }
            int code = conn.getResponseCode();
            // Any other code throws, and run records error.
            if (code != HttpURLConnection.HTTP_PARTIAL && code != HttpURLConnection.HTTP_OK) {
                conn.disconnect();
                throw new IOException("HTTP " + code);
            }
            offset = code == HttpURLConnection.HTTP_PARTIAL ? offset : 0; // 服务器不续传时从头下载
            // -1 when the server sends no length.
            int length = conn.getContentLength();
            file.getParentFile().mkdirs();
            try (RandomAccessFile raf = new RandomAccessFile(file, "rw"); InputStream in = conn.getInputStream()) {
                // Truncates to offset, dropping bytes past it, or the whole file when the server
                // restarted from 0.
                raf.setLength(offset);
                raf.seek(offset);
                entry.currentLength = offset;
                // Offset 1,000,000 plus content length 500,000 gives 1,500,000. An unknown length
                // stores 0.
                entry.totalLength = length < 0 ? 0 : offset + length;
                if (!update(DownloadStatus.downloading, false)) {
                    return;
                }
                byte[] buf = new byte[8192];
                long last = System.currentTimeMillis();
                int n;
                while ((n = in.read(buf)) != -1) {
                    synchronized (DownloadManager.this) { // 停止后不再写文件
                        if (cancelled) {
                            return;
                        }
                        raf.write(buf, 0, n);
                        entry.currentLength += n;
                    }
                    if (System.currentTimeMillis() - last >= 500) { // 定时存库并通知进度
                        last = System.currentTimeMillis();
                        // A null status keeps downloading. This saves and notifies currentLength
                        // at most about twice a second.
                        update(null, false);
                    }
                }
                // Checked only when the length was known. The IOException makes run mark error,
                // and the partial file stays for a range resume.
                if (length >= 0 && entry.currentLength < entry.totalLength) { // 连接提前断开：未下完
                    throw new IOException("connection closed at " + entry.currentLength + " of " + entry.totalLength);
                }
                // When the length was unknown, the total becomes the bytes actually received.
                entry.totalLength = entry.totalLength > 0 ? entry.totalLength : entry.currentLength;
                update(DownloadStatus.complete, true);
            } finally {
                conn.disconnect();
            }
        }
    }
}
