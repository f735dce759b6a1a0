/*
 * Exercises DownloadManager against local test servers. One test pauses a download part-way
 * through, drops the singleton to mimic a process restart, and expects the new instance to read
 * the paused row back from LitePal. That instance must resume with an HTTP Range request from the
 * saved length and end with a byte-identical file. Another test expects a missing file to end in
 * error without creating it. Rows are polled in the database because the worker writes them after
 * changing the in-memory entry.
 */
package com.zendera.overseascompass;

import static org.junit.Assert.*;

import android.app.Application;
import android.os.Looper;

import com.zendera.overseascompass.constant.Constant;
import com.zendera.overseascompass.downloadlibrary.DownloadManager;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry.DownloadStatus;
import com.zendera.overseascompass.downloadlibrary.notify.DataWatcher;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.litepal.LitePal;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** DownloadManager: rows kept through DBController/LitePal, resume with Range after a restart, HTTP errors. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Clearing the singleton by reflection makes each test build a manager that loads its
        // entries afresh.
        SettingActivityTest.setStatic(DownloadManager.class, "mInstance", null);
    }

    private DownloadEntry start(String name, String url) {
        DownloadEntry entry = new DownloadEntry();
        entry.setName(name);
        entry.setUrl(url);
        // Range support is declared and the row saved before add, so the manager starts from a
        // persisted entry that has an id.
        entry.setIsSupportRange(true);
        entry.save();
        assertTrue(DownloadManager.getInstance(app).add(entry));
        return entry;
    }

    @Test
    public void pausedRowResumesWithRangeAfterRestart() throws Exception {
        String apkUrl = SettingActivityTest.slowServer();
        final List<DownloadStatus> seen = new ArrayList<>();
        DownloadManager.getInstance(app).addObserver(new DataWatcher() {
            @Override
            public void notifyUpdate(DownloadEntry data) {
                // Observers must be notified on the main thread; this assert fails inside any
                // callback delivered elsewhere.
                assertSame(Looper.getMainLooper(), Looper.myLooper());
                seen.add(data.status);
            }
        });
        DownloadEntry entry = start("dm", Constant.BASE_URL + "files/update.apk");
        // Waiting for more than 20000 bytes makes the pause land part-way through the file on the
        // slow server.
        TestSupport.waitFor(() -> entry.currentLength > 20000);
        DownloadManager.getInstance(app).pause(entry);
        assertTrue(seen.contains(DownloadStatus.downloading));

        // 进程重启：新的 DownloadManager 从库里读回任务
        SettingActivityTest.setStatic(DownloadManager.class, "mInstance", null);
        DownloadManager dm = DownloadManager.getInstance(app);
        DownloadEntry row = dm.queryDownloadAllEntry().get(0);
        assertEquals(DownloadStatus.pause, row.status);
        // state is what getState derives from status, and it must be persisted alongside it.
        assertEquals(DownloadManager.getState(DownloadStatus.pause), row.state);
        long stoppedAt = row.currentLength;
        // The bytes on disk equal the saved length, which is the offset the resume must request.
        assertEquals(new File(row.filePath).length(), stoppedAt);
        assertTrue(dm.resume(row));
        // 工作线程先改内存中的状态再存库：等库里的行
        TestSupport.waitFor(() -> LitePal.find(DownloadEntry.class, row.id).status == DownloadStatus.complete);
        // The recorded request headers show the resumed request asked for bytes from stoppedAt
        // onward rather than restarting.
        assertTrue(SettingActivityTest.requests.toString().contains("Range: bytes=" + stoppedAt + "-"));
        try (InputStream in = new URL(apkUrl).openStream()) {
            // The file must equal the server's bytes exactly, so the resumed part was appended at
            // the right offset.
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(new File(row.filePath).toPath()));
        }
        assertEquals(DownloadStatus.complete, row.status);
        // A completed entry is refused by resume.
        assertFalse(dm.resume(row));

        // The flag true makes the delete remove the file as well as the row, as the next two
        // asserts check.
        dm.deleteDownloadEntry(true, row);
        assertNull(LitePal.find(DownloadEntry.class, row.id));
        assertFalse(new File(row.filePath).exists());
    }

    @Test
    public void missingFileEndsInErrorWithoutWritingIt() throws Exception {
        DownloadEntry entry = start("missing", TestSupport.startServer() + "files/missing.apk");
        // The stored row is polled because the worker saves it after updating the in-memory entry;
        // the file must never have been created.
        TestSupport.waitFor(() -> LitePal.find(DownloadEntry.class, entry.id).status == DownloadStatus.error);
        assertEquals(DownloadStatus.error, entry.status);
        assertFalse(new File(entry.filePath).exists());
    }
}
