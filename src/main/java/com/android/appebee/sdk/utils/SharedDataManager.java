/*
 * Stores string settings as name/value rows through a content provider. Each public getter, putter
 * and clearer maps to one key and goes through three helpers: put looks the key up with get and
 * then updates the matching row or inserts a new one; clear deletes by name; get reads the first
 * matching row. Per-edition entries build their key by appending an edition id or hash to a
 * prefix. Provider exceptions are caught inside the helpers, so reads return null or the fallback
 * and writes return without effect.
 */
package com.android.appebee.sdk.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

public class SharedDataManager {

	private static final String FIELD_TIME_STAMP_UPDATE_CHECK = "Time_Stamp_Update_Check";
	/**
	 * Used as a prefix with no separator; for example, putAppsPackageName("7", p) stores p under
	 * key "pkg-7".
	 */
	private static final String FIELD_PKG_NAME = "pkg-";
	private static final String FIELD_ED_ID = "edid-";
	private static final String FIELD_DEVICEID = "deviceID";
	private static final String FIELD_ANDROID_ID = "androidID";
	private static final String FIELD_USERID = "userId";
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_COOKIE = "cookie";

	public static final String PROVIDER_NAME = "com.android.appebee.appebeeprovider";
	public static final Uri CONTENT_URI = Uri
			.parse("content://com.android.appebee.appebeeprovider/appebee");
	private Context context = null;

	/**
	 * Names the provider table, its MIME types, its matcher codes and the name/value columns that
	 * every row here uses.
	 */
	public static final class UserInfo implements BaseColumns {

		/**
		 * The content:// style URL for table userinfo
		 */
		public static final Uri CONTENT_URI = Uri
				.parse("content://com.android.appebee.appebeeprovider/userinfo");

		/**
		 * The MIME type of {@link #CONTENT_URI} providing a directory of user
		 * info entries.
		 */
		public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE
				+ "/vnd.contentproviderexample.userinfo";

		/**
		 * The MIME type of a {@link #CONTENT_URI} sub-directory of a single
		 * user info entry.
		 */
		public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE
				+ "/vnd.contentproviderexample.userinfo";

		/**
		 * The name of table userinfo
		 */
		public static final String DATABASE_TABLE = "userinfo";

		/**
		 * Uri matcher for nameValue table constant return value
		 */
		public static final int USERINFO = 1;

		/**
		 * Uri matcher for nameValue item constant return value
		 */
		public static final int USERINFO_ID = 2;

		// The following are the columns names
		public static final String _NAME = "name";
		public static final String _VALUE = "value";
	}

	/**
	 * The context supplies the ContentResolver for every read and write, and it is kept for the
	 * object's lifetime.
	 */
	public SharedDataManager(Context context) {
		this.context = context;
	}

	/**
	 * Writes three independent keys; each put catches its own exceptions, so a failed write does
	 * not stop the ones after it.
	 */
	public void setCurrentUser(String userId, String username, String cookie) {
		putUserId(userId);
		putCookie(cookie);
		putUsername(username);
	}

	public void clearCurrentUser() {
		clearCookie();
		clearUserId();
		clearUsername();
	}

	// get/put methods
	public String getCookie(String fallback) {
		String result = get(FIELD_COOKIE);
		return (result == null) ? fallback : result;
	}

	protected void putCookie(String cookie) {
		put(FIELD_COOKIE, cookie);
	}

	protected void clearCookie() {
		clear(FIELD_COOKIE);
	}

	public String getUsername(String fallback) {
		String result = get(FIELD_USERNAME);
		return (result == null) ? fallback : result;
	}

	protected void putUsername(String username) {
		put(FIELD_USERNAME, username);
	}

	protected void clearUsername() {
		clear(FIELD_USERNAME);
	}

	public String getUserId(String fallback) {
		String result = get(FIELD_USERID);
		return (result == null) ? fallback : result;
	}

	protected void putUserId(String userId) {
		put(FIELD_USERID, userId);
	}

	protected void clearUserId() {
		clear(FIELD_USERID);
	}

	public String getDeviceId(String editionHash, String fallback) {
		String result = get(FIELD_DEVICEID + editionHash);
		return (result == null) ? fallback : result;
	}

	public void putDeviceId(String editionHash, String deviceId) {
		put(FIELD_DEVICEID + editionHash, deviceId);
	}

	public void clearDeviceId(String editionHash) {
		clear(FIELD_DEVICEID + editionHash);
	}

	public String getAndroidId(String fallback) {
		String result = get(FIELD_ANDROID_ID);
		return (result == null) ? fallback : result;
	}

	public void putAndroidId(String androidId) {
		put(FIELD_ANDROID_ID, androidId);
	}

	public void clearAndroidId() {
		clear(FIELD_ANDROID_ID);
	}

	public String getOrderId(String editionId, String fallback) {
		String result = get(FIELD_ED_ID + editionId);
		return (result == null) ? fallback : result;
	}

	public void putOrderId(String editionId, String orderId) {
		put(FIELD_ED_ID + editionId, orderId);
	}

	/**
	 * Stored as a decimal string, so 1000 becomes "1000". The getter returns that string unparsed,
	 * or null if no row exists.
	 */
	public void setTimeStampForUpdateCheck(long timeStamp) {
		put(FIELD_TIME_STAMP_UPDATE_CHECK, String.valueOf(timeStamp));

	}

	public String getTimeStampForUpdateCheck() {
		return get(FIELD_TIME_STAMP_UPDATE_CHECK);
	}

	public String getAppsPackageName(String editionId, String fallback) {
		String result = get(FIELD_PKG_NAME + editionId);
		return (result == null) ? fallback : result;
	}

	public void putAppsPackageName(String editionId, String pkgName) {
		put(FIELD_PKG_NAME + editionId, pkgName);
	}

	public void clearAppsPackageName(String editionId) {
		clear(FIELD_PKG_NAME + editionId);
	}

	// database accessing methods
	protected void put(String key, String val) {
		try {
			ContentValues values = new ContentValues();
			values.put(UserInfo._NAME, key);
			values.put(UserInfo._VALUE, val);
			if (get(key) != null) {
				String[] selectionArgs = { key };
				context.getContentResolver().update(CONTENT_URI, values,
						UserInfo._NAME + "=?", selectionArgs);
			} else {
				context.getContentResolver().insert(CONTENT_URI, values);

			}
		} catch (Exception e) {

		}
	}

	/**
	 * Deletes every row whose name column equals key; a missing key deletes nothing.
	 */
	protected void clear(String key) {
		try {
			String[] selectionArgs = { key };
			context.getContentResolver().delete(CONTENT_URI,
					UserInfo._NAME + "=?", selectionArgs);
		} catch (Exception e) {
		}
	}

	/**
	 * Queries rows by name and returns the value column of the first one. Returns null when there
	 * is no row or when anything throws.
	 */
	private String get(String key) {
		try {
			String[] selectionArgs = { key };
			Cursor cursor = context.getContentResolver().query(UserInfo.CONTENT_URI, null,
					UserInfo._NAME + "=?", selectionArgs, null);
			// moveToFirst is false on an empty result. The cursor is closed on both paths before
			// returning.
			if (cursor.moveToFirst()) {
				String resultStr = cursor.getString(cursor
						.getColumnIndex(UserInfo._VALUE));
				cursor.close();
				return resultStr;
			}
			cursor.close();
		} catch (Exception e) {

		}
		return null;
	}

}
