/*
 * Keeps the same user, device, order and package-name keys as strings in the private
 * SharedPreferences file "apb_sdk". Getters read with a fallback for absent keys. Every put and
 * clear goes through one helper that opens an editor, changes a single key and commits.
 */
package com.android.appebee.sdk.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferencesManager {

	/**
	 * Prefix keys are joined to an edition id or hash with no separator; for example, edition "7"
	 * gives "edid-7".
	 */
	private static final String FIELD_PKG_NAME = "pkg-";
	private static final String FIELD_ED_ID = "edid-";
	private static final String FIELD_DEVICEID = "deviceID";
	private static final String FIELD_ANDROID_ID = "androidID";
	private static final String FIELD_USERID = "userId";
	private static final String FIELD_USERNAME = "username";
	private static final String FIELD_COOKIE = "cookie";

	private static final String LOCPREFS_NAME = "apb_sdk";
	private SharedPreferences _sharedData;

	public SharedPreferencesManager(Context context) {
		// MODE_PRIVATE limits the file to this app's user id.
		_sharedData = context.getSharedPreferences(LOCPREFS_NAME,
				Context.MODE_PRIVATE);
	}

	/**
	 * Writes three keys with three separate commits, so the user is stored one field at a time.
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
		// getString returns the fallback only when the key is absent, not when it holds an empty
		// string.
		return _sharedData.getString(FIELD_COOKIE, fallback);
	}

	public void putCookie(String cookie) {
		put(FIELD_COOKIE, cookie);
	}

	protected void clearCookie() {
		clear(FIELD_COOKIE);
	}

	public String getUsername(String fallback) {
		return _sharedData.getString(FIELD_USERNAME, fallback);
	}

	public void putUsername(String username) {
		put(FIELD_USERNAME, username);
	}

	protected void clearUsername() {
		clear(FIELD_USERNAME);
	}

	public String getUserId(String fallback) {
		return _sharedData.getString(FIELD_USERID, fallback);
	}

	public void putUserId(String userId) {
		put(FIELD_USERID, userId);
	}

	public String getAndroidId(String fallback) {
		return _sharedData.getString(FIELD_ANDROID_ID, fallback);
	}

	public void putAndroidId(String androidId) {
		put(FIELD_ANDROID_ID, androidId);
	}

	protected void clearUserId() {
		clear(FIELD_USERID);
	}

	public String getDeviceId(String editionHash, String fallback) {
		return _sharedData.getString(FIELD_DEVICEID + editionHash, fallback);
	}

	public void putDeviceId(String editionHash, String deviceId) {
		put(FIELD_DEVICEID + editionHash, deviceId);
	}

	public void clearDeviceId(String editionHash) {
		clear(FIELD_DEVICEID + editionHash);
	}

	public String getOrderId(String editionId, String fallback) {
		return _sharedData.getString(FIELD_ED_ID + editionId, fallback);
	}

	public void putOrderId(String editionId, String orderId) {
		put(FIELD_ED_ID + editionId, orderId);
	}

	public String getAppsPackageName(String editionId, String fallback) {
		return _sharedData.getString(FIELD_PKG_NAME + editionId, fallback);
	}

	public void putAppsPackageName(String editionId, String pkgName) {
		put(FIELD_PKG_NAME + editionId, pkgName);
	}

	public void clearAppsPackageName(String editionId) {
		clear(FIELD_PKG_NAME + editionId);
	}

	// preferences accessing methods
	protected void put(String key, String val) {
		// commit writes synchronously before returning; its success flag is ignored.
		SharedPreferences.Editor e = _sharedData.edit();
		// Putting a null value removes the key, the same as remove.
		e.putString(key, val);
		e.commit();
	}

	protected void clear(String key) {
		// Removing a key that is absent is harmless, and the commit still runs.
		SharedPreferences.Editor e = _sharedData.edit();
		e.remove(key);
		e.commit();
	}

}
