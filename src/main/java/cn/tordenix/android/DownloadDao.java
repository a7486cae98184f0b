/*
 * Stores DownloadRecord values in one SQLite table keyed by file name, so each file has at most
 * one row. Reads go through query, which maps the selected columns back into records by position.
 * Writes either replace a whole row with insert or change one column of an existing row, matched
 * by file name. DownloadManager opens it once in init, reads every row with findAll, then writes
 * each download's status, sizes and directory through the update methods.
 */
package cn.tordenix.android;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps each download's record in SQLite, one row per file name, so that a download stopped
 * part-way (or by the end of the process) goes on where it stopped.
 */
public final class DownloadDao extends SQLiteOpenHelper {
	private static final String TABLE = "download";

	public DownloadDao(Context context) {
		super(context, "tordenix_download.db", null, 1);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// fileName as PRIMARY KEY is what lets insert's CONFLICT_REPLACE overwrite a file's
		// earlier row instead of adding a second one.
		db.execSQL("CREATE TABLE " + TABLE + " (fileName TEXT PRIMARY KEY, url TEXT, appName TEXT,"
				+ " saveDirectory TEXT, adId INTEGER, notificationId INTEGER, status INTEGER,"
				+ " fileSize INTEGER, downloadedSize INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	public DownloadRecord find(String fileName) {
		// fileName is unique, so the list holds zero or one record; null means the file has no
		// record.
		List<DownloadRecord> found = query("fileName = ?", new String[] { fileName });
		return found.isEmpty() ? null : found.get(0);
	}

	/** Every download kept, for resuming them when the SDK starts again. */
	public List<DownloadRecord> findAll() {
		return query(null, null);
	}

	private List<DownloadRecord> query(String where, String[] args) {
		List<DownloadRecord> out = new ArrayList<DownloadRecord>();
		// The getters below read by index in this column order, so a change here must shift them
		// to match.
		Cursor c = getReadableDatabase().query(TABLE, new String[] { "fileName", "url", "appName",
				"saveDirectory", "adId", "status", "fileSize", "downloadedSize" }, where, args, null,
				null, null);
		try {
			while (c.moveToNext()) {
				DownloadRecord r = new DownloadRecord();
				r.fileName = c.getString(0);
				r.url = c.getString(1);
				r.appName = c.getString(2);
				r.saveDirectory = c.getString(3);
				r.adId = c.getInt(4);
				r.status = c.getLong(5);
				r.fileSize = c.getLong(6);
				r.downloadedSize = c.getLong(7);
				out.add(r);
			}
		} finally {
			// Closing in finally releases the cursor even when a getter throws.
			c.close();
		}
		return out;
	}

	public void insert(DownloadRecord r) {
		ContentValues v = new ContentValues();
		v.put("fileName", r.fileName);
		v.put("url", r.url);
		v.put("appName", r.appName);
		v.put("saveDirectory", r.saveDirectory);
		v.put("adId", r.adId);
		v.put("status", r.status);
		v.put("fileSize", r.fileSize);
		v.put("downloadedSize", r.downloadedSize);
		// Inserting a file already stored deletes its old row and writes this one, so columns not
		// put here, such as notificationId, start empty again.
		getWritableDatabase().insertWithOnConflict(TABLE, null, v, SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateStatus(String fileName, long status) {
		update(fileName, "status", status);
	}

	public void updateNotificationId(String fileName, int notificationId) {
		update(fileName, "notificationId", notificationId);
	}

	public void updateFileSize(String fileName, long fileSize) {
		update(fileName, "fileSize", fileSize);
	}

	public void updateDownloadedSize(String fileName, long downloadedSize) {
		update(fileName, "downloadedSize", downloadedSize);
	}

	public void updateSavePath(String fileName, String saveDirectory) {
		ContentValues v = new ContentValues();
		v.put("saveDirectory", saveDirectory);
		getWritableDatabase().update(TABLE, v, "fileName = ?", new String[] { fileName });
	}

	/**
	 * A fileName with no row matches nothing, so the change is dropped; update never adds a row.
	 */
	private void update(String fileName, String column, long value) {
		ContentValues v = new ContentValues();
		v.put(column, value);
		getWritableDatabase().update(TABLE, v, "fileName = ?", new String[] { fileName });
	}
}
