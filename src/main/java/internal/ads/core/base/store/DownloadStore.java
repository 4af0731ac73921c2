/*
 * Persists download records in the app's SQLite database, one row per tag, so the records survive
 * restarts. Each method creates a helper, opens a writable database, and closes it when done; the
 * synchronized methods serialize access within this shared instance. DownloadInfo.extraData is
 * stored as a Java-serialized blob and read back the same way, and a blob that fails either way
 * becomes null instead of an exception.
 */
package internal.ads.core.base.store;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.torrono.sdk.FlatAdSDK;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import app.ads.download.model.DownloadInfo;
import u58f.u58f.u58f.network.AdLogger;

/**
 * The download records, one per key, in the app's SQLite database "flat_download.db"; they
 * outlive the process. Each call opens and closes the database.
 */
public class DownloadStore {
    public static class Holder {
        /**
         * Created when Holder is first used, which gives one shared instance for the synchronized
         * methods to lock on.
         */
        public static DownloadStore instance = new DownloadStore();
    }

    private static final String TABLE = "download";

    private SQLiteDatabase open() {
        // On the first open, onCreate makes the table. The version stays 1 and onUpgrade does
        // nothing, so a schema change also needs a version bump and migration code.
        return new SQLiteOpenHelper(FlatAdSDK.appContext, "flat_download.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // tag is the primary key, which makes addRecord's replace act per tag.
                db.execSQL("CREATE TABLE " + TABLE + " (tag TEXT PRIMARY KEY, url TEXT, folder TEXT, file_name TEXT,"
                        + " file_path TEXT, status INTEGER, total_size INTEGER, current_size INTEGER, fraction REAL,"
                        + " create_time INTEGER, extra BLOB)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        }.getWritableDatabase();
    }

    /** Adds the record of info.tag, or replaces it. */
    public synchronized void addRecord(DownloadInfo info) {
        ContentValues values = new ContentValues();
        values.put("tag", info.tag);
        values.put("url", info.url);
        values.put("folder", info.folder);
        values.put("file_name", info.fileName);
        values.put("file_path", info.filePath);
        values.put("status", info.status);
        values.put("total_size", info.totalSize);
        values.put("current_size", info.currentSize);
        values.put("fraction", info.fraction);
        values.put("create_time", info.createTime);
        // A null extra, or one that fails to serialize, is stored as SQL NULL.
        values.put("extra", toBytes(info.extraData));
        try (SQLiteDatabase db = open()) {
            // On a tag conflict, CONFLICT_REPLACE deletes the old row and inserts this one, so
            // every column takes the new values.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
    }

    public synchronized void removeRecord(String tag) {
        try (SQLiteDatabase db = open()) {
            // A tag with no row deletes nothing and raises no error.
            db.delete(TABLE, "tag = ?", new String[]{tag});
        }
    }

    /** Every record, oldest first. */
    public synchronized ArrayList<DownloadInfo> getDownloads() {
        ArrayList<DownloadInfo> downloads = new ArrayList<>();
        try (SQLiteDatabase db = open();
             Cursor c = db.query(TABLE, null, null, null, null, null, "create_time")) {
            while (c.moveToNext()) {
                DownloadInfo info = new DownloadInfo();
                // getColumnIndexOrThrow fails loudly if a column is missing rather than reading
                // the wrong index.
                info.tag = c.getString(c.getColumnIndexOrThrow("tag"));
                info.url = c.getString(c.getColumnIndexOrThrow("url"));
                info.folder = c.getString(c.getColumnIndexOrThrow("folder"));
                info.fileName = c.getString(c.getColumnIndexOrThrow("file_name"));
                info.filePath = c.getString(c.getColumnIndexOrThrow("file_path"));
                info.status = c.getInt(c.getColumnIndexOrThrow("status"));
                info.totalSize = c.getLong(c.getColumnIndexOrThrow("total_size"));
                info.currentSize = c.getLong(c.getColumnIndexOrThrow("current_size"));
                info.fraction = c.getFloat(c.getColumnIndexOrThrow("fraction"));
                info.createTime = c.getLong(c.getColumnIndexOrThrow("create_time"));
                // An unreadable blob yields null extraData but keeps the rest of the record.
                info.extraData = fromBytes(c.getBlob(c.getColumnIndexOrThrow("extra")));
                downloads.add(info);
            }
        }
        return downloads;
    }

    private static byte[] toBytes(Serializable value) {
        if (value == null) {
            return null;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the ObjectOutputStream flushes it, so the bytes are read only after the try
        // block.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            AdLogger.logError("download extra not saved: " + e);
            return null;
        }
        return bytes.toByteArray();
    }

    private static Serializable fromBytes(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes))) {
            // Any Serializable written by toBytes comes back as the same class, provided that
            // class is on the classpath; otherwise ClassNotFoundException leads to null.
            return (Serializable) in.readObject();
        } catch (IOException | ClassNotFoundException e) {
            AdLogger.logError("download extra not read: " + e);
            return null;
        }
    }
}
