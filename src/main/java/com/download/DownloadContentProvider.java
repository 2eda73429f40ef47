/*
 * Routes content-provider requests for the download table to DBDownloadDao, using a UriMatcher
 * that tells a collection URI from a single-row URI ending in a numeric id. For single-row
 * requests the id is parsed from the URI and ANDed onto any caller selection before the DAO call.
 * After changes, observers are notified: deletes and updates on fixed delete or update URIs,
 * inserts on the new row's URI. The DAO is only set in onCreate, so every operation relies on it
 * having run first.
 */
package com.download;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

/**
 * <pre>
 * 下载表内容提供者
 * 下载信息的增、删、改、查
 * </pre>
 */
public class DownloadContentProvider extends ContentProvider {
	private static final String CONTENT = "content://";
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.huawo.download";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.huawo.download.item";
	private static String AUTHORITY = "com.huawo.viewer.cameras.downloadinfo.provider";
	private static final String PATH = "download";   
	static public final Uri CONTENT_URI = Uri.parse(CONTENT + AUTHORITY + "/" + PATH);
	/**
	 * The delete and update URIs serve only as notification targets; the matcher does not register
	 * them, so passing one to query, update, delete or getType throws IllegalArgumentException,
	 * and insert returns null.
	 */
	static public final Uri CONTENT_URI_DELETE = Uri.parse(CONTENT + AUTHORITY + "/" + PATH + "/delete");
	static public final Uri CONTENT_URI_UPDATE = Uri.parse(CONTENT + AUTHORITY + "/" + PATH + "/update");
	private static final int ALL = 1;
	private static final int ITEM = 2;

	/**
	 * ALL matches ".../download" and ITEM matches ".../download/<digits>"; anything else yields
	 * NO_MATCH and reaches the default branches.
	 */
	private static UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
	static{
		matcher.addURI(AUTHORITY, PATH, ALL);
		matcher.addURI(AUTHORITY, PATH + "/#", ITEM);
	}
	/**
	 * Stays null until onCreate obtains the shared DAO instance.
	 */
	private DBDownloadDao dbHelper;
	public DownloadContentProvider(){
		dbHelper = null;
	}

	/**
	 * Example: URI ".../download/7" with selection "state=1" becomes the clause "state=1 and
	 * _id=7"; an empty or null selection leaves just "_id=7".
	 */
	private int deleteItem(Uri uri, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		String where = "_id=" + id;
		if(selection != null && !"".equals(selection)){
			where = selection + " and " + where;
		}
		int deleteCount = dbHelper.delete(where, selectionArgs);
		// Observers are told only when at least one row was removed.
		if(deleteCount > 0){
			notifyChange(CONTENT_URI_DELETE, null);
		}
		return deleteCount;
	}
	
	/**
	 * 指定 Uri 删除内容提供者的记录
	 * 参数 Uri ：操作的记录 。 返回值：影响的记录条数
	 */
	@Override
	public int delete(Uri uri, String where, String[] selectionArgs) {
		int deleteCount = 0;
		int uriType = matcher.match(uri);
		switch (uriType) {
			case ALL:
				deleteCount = dbHelper.delete(where, selectionArgs);
				// Unlike the single-row path, this notifies even when no row was deleted.
				getContext().getContentResolver().notifyChange(CONTENT_URI_DELETE, null);
				break;
			case ITEM:
				deleteCount = deleteItem(uri, where, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
				
		}
		return deleteCount;
	}
	@Override
	public String getType(Uri uri) {
		int uriType = matcher.match(uri);
		String type = "";
		switch (uriType) {
			case ALL:
				type = CONTENT_TYPE;
				break;
			case ITEM:
				type = CONTENT_ITEM_TYPE;
				break;
			default:
				throw new IllegalArgumentException("Error Uri: " + uri);
				
		}
		return type;
	}
	private void notifyChange(Uri uri, ContentObserver observer) {
		getContext().getContentResolver().notifyChange(uri, null);
	}
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri resultUri = null;
		// Only the collection URI is accepted; other URIs or null values return null rather than
		// throwing.
		if(matcher.match(uri) == ALL){
			if(values != null){
				long rowID = dbHelper.insert(values);
				// A positive row id means the insert succeeded; id 12 gives ".../download/12",
				// which is both returned and notified.
				if(rowID > 0){
					resultUri = ContentUris.withAppendedId(uri, rowID);
					notifyChange(resultUri, null);
				}
			}
		}
		return resultUri;
	}

	
	@Override
	public boolean onCreate() {
		dbHelper = DBDownloadDao.getInstance(getContext());
		return true;
	}
	private Cursor queryItem(Uri uri, String selection, String[] projection, String[] selectionArgs, String sortOrder) {
		long id = ContentUris.parseId(uri);
		// The leading space is harmless inside the SQL clause; the combining rule is the same as
		// for delete and update.
		String where = " _id=" + id;
		if(!"".equals(selection) && selection != null) {
			where = selection + " and " + where;
		}
		return dbHelper.query(projection, where, selectionArgs, sortOrder);
	}
	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		Cursor cursor = null;
		int uriType = matcher.match(uri);
		switch (uriType) {
			case ALL:
				// Collection queries pass the caller's selection through unchanged.
				cursor = dbHelper.query(projection, selection, selectionArgs, sortOrder);
				break;
			case ITEM:
				cursor = queryItem(uri, selection, projection, selectionArgs, sortOrder);
				break;
			default:
				throw new IllegalArgumentException("unknow uri" + uri.toString());
		}
		return cursor;
	}
	private int updateItem(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		long id = ContentUris.parseId(uri);
		String where = "_id=" + id;
		if(selection != null && !"".equals(selection)){
			where = selection + " and " + where;
		}
		return dbHelper.update(values, where, selectionArgs);
	}
	/**
	 * 指定 Uri 修改内容提供者的记录
	 * values ：要修改的新数据 where ：一般是确定要修改哪一条记录 。 selectionArgs ：
	 * 配合where参数来要修改记录
	 * 返回值：影响的记录条数
	 */
	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		int count = 0;
		int uriType = matcher.match(uri);
		switch (uriType) {
			case ALL:
				count = dbHelper.update(values, selection, selectionArgs);
				break;
			case ITEM:
				count = updateItem(uri, values, selection, selectionArgs);
				break;
			default:
				throw new IllegalArgumentException("Unkwon Uri:" + uri.toString());
		}
		// A single notification covers both branches, sent only when rows actually changed.
		if(count > 0){
			notifyChange(CONTENT_URI_UPDATE, null);
		}
		return count;
	}

}
