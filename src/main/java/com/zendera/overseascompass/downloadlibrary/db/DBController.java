/*
 * Stores and reads download entries through LitePal behind one shared instance. newOrUpdate,
 * queryAll and queryById are synchronized on that instance, so those three never run at the same
 * time as each other. Each method catches its own exceptions and reports failure only through a
 * null or -1 return value, or not at all.
 */
package com.zendera.overseascompass.downloadlibrary.db;

import android.content.Context;

import com.zendera.overseascompass.downloadlibrary.DownloadManager;
import com.zendera.overseascompass.downloadlibrary.entities.DownloadEntry;
import com.zendera.overseascompass.utils.CustomLog;

import java.util.ArrayList;
import java.util.Collection;

import org.litepal.LitePal;

public class DBController {
    private static DBController mInstance;
    private Context context;

    private DBController(Context context) {

    }

    /**
     * Creates the instance on the first call; every later call returns that same object, whatever
     * context it passes.
     */
    synchronized public static DBController getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new DBController(context);
        }
        return mInstance;
    }

    /**
     * Looks up the row with entry.id. If there is none, the entry is inserted as it is. Otherwise
     * entry.state is set from DownloadManager.getState(entry.status) and the row with that id is
     * overwritten. Failures are only logged, so the caller cannot tell whether the write happened.
     */
    synchronized public void newOrUpdate(DownloadEntry entry) {
        try {
            int state = DownloadManager.getState(entry.status);
            DownloadEntry old = LitePal.find(DownloadEntry.class, entry.id);

            CustomLog.e("创建下载任务到数据库" + entry);
            if (old == null) {
                entry.save();
            } else {
                entry.state = state;
                entry.update(entry.id);
            }
        } catch (Exception e) {
            CustomLog.e("创建下载任务到数据库" + e.getMessage());
            e.printStackTrace();
        }
    }

    synchronized public ArrayList<DownloadEntry> queryAll() {

        try {
            // Any exception, including a failed cast of the result, ends in null, so callers must
            // handle null as well as an empty list.
            return (ArrayList<DownloadEntry>) LitePal.findAll(DownloadEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    synchronized public DownloadEntry queryById(long id) {
        try {
            // Returns null both when no row has this id and when the lookup throws.
            return LitePal.find(DownloadEntry.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public void deleteById(long id) {
        try {
            LitePal.delete(DownloadEntry.class, id);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the count that LitePal.delete reports, 0 when no row matched, or -1 when the delete
     * threw.
     */
    public int deleteResultById(long id) {
        int resultId = -1;
        try {
            resultId = LitePal.delete(DownloadEntry.class, id);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.e("download==" + e.toString());
        }
        return resultId;
    }

    /**
     * Removes every DownloadEntry row from the table in one call.
     */
    public void delectAll(Collection<String> siteIds) {
        try {
            LitePal.deleteAll(DownloadEntry.class);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLog.e("download==" + e.toString());
        }
    }

}
