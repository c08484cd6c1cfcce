/*
 * Exposes the single client table through the ContentProvider interface. Every operation ignores
 * the Uri when choosing the table and passes the caller's selection and arguments straight to the
 * database from the helper. onCreate builds that helper, so it must run before any other call.
 */
package com.misano.crm.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

public class DataProvider extends ContentProvider {

	private DatabaseHelper mOpenHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.delete("client",
				selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		long id = db.insert("client", null,
				values);
		// SQLiteDatabase.insert returns -1 on failure, so only a positive row id is turned into a
		// Uri (for example, id 5 gives uri/5); any other id throws.
		if (id > 0) {

			return ContentUris.withAppendedId(uri, id);
		}
		throw new SQLException("Failed to inset row into " + uri);
	}

	@Override
	public boolean onCreate() {
		mOpenHelper = new DatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db
				.query(
						"client",
						projection != null ? projection : new String[] { "_id", "客户名称", "联系人", "联系电话", "联系地址",
								"邮箱地址", "联系地址", "传真号", "腾讯QQ", "所在省份", "客户状态", "客户级别",
								"客户备注", "录入时间" }, selection, selectionArgs, null, null,
						sortOrder != null ? sortOrder : "_id asc");
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mOpenHelper.getWritableDatabase();
		return db.update("client", values, selection,
				selectionArgs);
	}

}
