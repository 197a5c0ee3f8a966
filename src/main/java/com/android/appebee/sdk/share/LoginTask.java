/*
 * Logs the user in by posting credentials together with the device id, manufacturer and model. On
 * a parsed reply it takes the device id, user id and the cookies the server set, replacing the
 * values passed in. Results are read by AppebeeShare after onPostExecute dismisses the progress
 * dialog.
 */
package com.android.appebee.sdk.share;

import android.app.Dialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import org.json.JSONObject;

class LoginTask extends AsyncTask<Void, Void, Void> {
	protected Dialog _dialog;
	protected Context _ctx;
	protected String _username;
	protected String _password;
	protected String _deviceId;
	protected String _cookie;

	protected boolean _result;
	protected Exception _error;
	protected String _userId;

	public LoginTask(Dialog dialog, Context context,
			String username, String password, String deviceId, String cookie) {
		_dialog = dialog;
		_ctx = context;
		_username = username;
		_password = password;
		_deviceId = deviceId;
		_cookie = cookie;
	}

	public boolean getResult() {
		return _result;
	}

	public Exception getError() {
		return _error;
	}

	public String getDeviceId() {
		return _deviceId;
	}

	public String getCookie() {
		return _cookie;
	}

	public String getUserId() {
		return _userId;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Runs off the UI thread; the fields it sets are read only after onPostExecute, once the
		// dialog has been dismissed.
		_result = this.login(_username, _password, _deviceId, _cookie);
		return null;
	}

	protected void onPostExecute(Void nothing) {
		_dialog.dismiss();
	}
	
	/**
	 * The target is relative, so CHttp adds DOMAIN. A missing device id is sent as "-1".
	 */
	private boolean login(String uname, String passw, String deviceId, String cookie) {
		String target = "/web_services/login.php";
		String query[] = {
			"username", uname,
			"password", passw,
			"device_id", deviceId == null ? "-1" : deviceId,
			"manufacturer", Build.MANUFACTURER,
			"model", Build.MODEL 
		};
		String response; 	
		try {
			// Starts from an empty cookie rather than the stored one, so the cookie kept
			// afterwards comes only from this response's Set-Cookie headers.
			CHttp h = new CHttp(null);
			response = h.doRequest(target, query);
			JSONObject jo = new JSONObject(response);
			// getString and getBoolean throw on missing keys. Fields assigned before the throw
			// keep their new values, the error is recorded and the result is false.
			_deviceId = jo.getString("device_id");
			_cookie = h.getCookie();
			_userId = jo.getString("user_id");
			return jo.getBoolean("result");
		} catch (Exception e) {
			_error = e;
		}
		// A reply with "result" false returns here with no error recorded, which AppebeeShare
		// answers by showing the login form again.
		return false;
	}
}
