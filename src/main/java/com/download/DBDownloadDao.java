/*
 * Keeps download records in one SQLite table of url, path and state keyed by an autoincrement _id,
 * behind a single helper shared by the whole process. Each data method opens the database on
 * demand and passes its arguments unchanged to the matching SQLiteDatabase call on that table.
 */
package com.download;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * <pre>
 * 下载表数据库
 * 下载信息的增、删、改、查，供 DownloadContentProvider 使用
 * </pre>
 */
public class DBDownloadDao extends SQLiteOpenHelper {
	private static final String DB_NAME = "download.db";
	private static final int DB_VERSION = 1;
	private static final String TABLE = "download";
	/**
	 * Created on first getInstance call and reused afterwards, so every caller works on the same
	 * helper and database connection.
	 */
	private static DBDownloadDao instance;

	private DBDownloadDao(Context context){
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Synchronized so two threads calling at once cannot each build a separate helper.
	 */
	public static synchronized DBDownloadDao getInstance(Context context){
		if(instance == null){
			// Uses the application context so the long-lived singleton does not keep the caller's
			// activity or service in memory.
			instance = new DBDownloadDao(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + TABLE + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, url TEXT, path TEXT, state INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change drops every stored download and recreates the empty table.
		db.execSQL("DROP TABLE IF EXISTS " + TABLE);
		onCreate(db);
	}

	/**
	 * 插入一条记录，返回新记录的 _id，失败返回 -1
	 */
	public long insert(ContentValues values) {
		return getWritableDatabase().insert(TABLE, null, values);
	}

	/**
	 * A null where removes every row; returns how many rows were deleted.
	 */
	public int delete(String where, String[] whereArgs) {
		return getWritableDatabase().delete(TABLE, where, whereArgs);
	}

	/**
	 * Returns how many rows matched where and were changed.
	 */
	public int update(ContentValues values, String where, String[] whereArgs) {
		return getWritableDatabase().update(TABLE, values, where, whereArgs);
	}

	public Cursor query(String[] projection, String where, String[] whereArgs, String sortOrder) {
		// No grouping or having clause is applied; the caller must close the returned cursor.
		return getReadableDatabase().query(TABLE, projection, where, whereArgs, null, null, sortOrder);
	}
}
