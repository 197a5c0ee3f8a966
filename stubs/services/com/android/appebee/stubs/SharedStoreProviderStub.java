/*
 * Stand-in for the shared store, content://com.android.appebee.appebeeprovider, a content
 * provider of another app: name/value rows kept in memory, on both of the paths the SDK uses
 * (/appebee for writes, /userinfo for reads), matched by name=?. Registered under Robolectric.
 */
package com.android.appebee.stubs;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import com.android.appebee.sdk.utils.SharedDataManager.UserInfo;

import java.util.HashMap;
import java.util.Map;

public class SharedStoreProviderStub extends ContentProvider {
	private final Map<String, String> rows = new HashMap<String, String>();

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		MatrixCursor cursor = new MatrixCursor(new String[] { UserInfo._NAME, UserInfo._VALUE });
		if (rows.containsKey(selectionArgs[0]))
			cursor.addRow(new Object[] { selectionArgs[0], rows.get(selectionArgs[0]) });
		return cursor;
	}

	@Override
	public String getType(Uri uri) {
		return UserInfo.CONTENT_TYPE;
	}

	@Override
	public synchronized Uri insert(Uri uri, ContentValues values) {
		String name = values.getAsString(UserInfo._NAME);
		rows.put(name, values.getAsString(UserInfo._VALUE));
		return Uri.withAppendedPath(uri, name);
	}

	@Override
	public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		if (!rows.containsKey(selectionArgs[0]))
			return 0;
		rows.put(selectionArgs[0], values.getAsString(UserInfo._VALUE));
		return 1;
	}

	@Override
	public synchronized int delete(Uri uri, String selection, String[] selectionArgs) {
		if (!rows.containsKey(selectionArgs[0]))
			return 0;
		rows.remove(selectionArgs[0]);
		return 1;
	}
}
