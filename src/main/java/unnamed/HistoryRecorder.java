/*
 * Keeps one SQLite table of downloaded videos, keyed by a unique file name. loadRecords lazily
 * creates a single shared SQLiteOpenHelper from the application context and returns a database
 * handle. record and parseVideoList take that handle, so callers open the database first and pass
 * it on. parseVideoList turns the rows into VideoListBean objects in _id order.
 */
package unnamed;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrario.colorful.enbean.VideoListBean;

import java.util.ArrayList;
import java.util.List;

/**
 * The download history, one row per video file name, in SQLite.
 */
public class HistoryRecorder {
    private static final String TABLE = "history";
    /**
     * Created once and shared by the whole process; built from the application context so it holds
     * no Activity.
     */
    private static SQLiteOpenHelper helper;

    /**
     * The history database, readable when readable is true, else writable.
     */
    public static synchronized SQLiteDatabase loadRecords(Context context, boolean readable) {
        if (helper == null) {
            // Version 1 with an empty onUpgrade, so raising the version would leave the existing
            // table unchanged.
            helper = new SQLiteOpenHelper(context.getApplicationContext(), "history.db", null, 1) {
                @Override
                public void onCreate(SQLiteDatabase db) {
                    db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, file_name TEXT UNIQUE,"
                            + " path TEXT, photo_url TEXT, photo_res_id INTEGER, photo_text TEXT)");
                }

                @Override
                public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                }
            };
        }
        // Both getters go through the same helper; getReadableDatabase normally returns a writable
        // database as well, unless the storage forbids writing.
        return readable ? helper.getReadableDatabase() : helper.getWritableDatabase();
    }

    /**
     * Keeps one row per file name: a second record of the same file replaces the first.
     */
    public static void record(SQLiteDatabase db, String fileName, String path, String photoUrl, int photoResId, String photoText) {
        ContentValues values = new ContentValues();
        values.put("file_name", fileName);
        values.put("path", path);
        values.put("photo_url", photoUrl);
        values.put("photo_res_id", photoResId);
        values.put("photo_text", photoText);
        // CONFLICT_REPLACE deletes the old row with that file_name and inserts a new one. The
        // replaced entry therefore gets a fresh _id and moves to the end of the list order.
        db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public static List<VideoListBean> parseVideoList(SQLiteDatabase db) {
        List<VideoListBean> list = new ArrayList<>();
        // This column order fixes the indexes 0..3 read below; ordering by _id lists the oldest
        // rows first.
        Cursor cursor = db.query(TABLE, new String[]{"path", "photo_url", "photo_res_id", "photo_text"}, null, null, null, null, "_id");
        try {
            while (cursor.moveToNext()) {
                list.add(new VideoListBean(cursor.getString(0), cursor.getString(1), cursor.getInt(2), cursor.getString(3)));
            }
        } finally {
            cursor.close();
        }
        return list;
    }
}
