/*
 * Asks the server whether one-click promotion is available. JSON problems are turned into
 * IOException so that doInBackground records a single error type; on error the result is false and
 * getError returns the cause. AppebeeShare reads both after the progress dialog is dismissed.
 */
package com.android.appebee.sdk.share;

import android.app.Dialog;
import android.os.AsyncTask;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

class GetSharingOptionsTask extends AsyncTask<Void, Void, Void> {
	private boolean _shareAvail;
	private Dialog _progressDlg;
	private String _cookie;
	private Exception _e;

	public GetSharingOptionsTask(Dialog progressDialog, String cookie) {
		_progressDlg = progressDialog;
		_cookie = cookie;
	}

	public boolean getResult() {
		return _shareAvail;
	}

	public Exception getError() {
		return _e;
	}
	@Override
	protected Void doInBackground(Void... params) {
		try {
			// Only IOException is caught here; isOcpAvailable converts JSON errors into it first.
			_shareAvail = this.isOcpAvailable();
		} catch (IOException e) {
			_e = e;
			_shareAvail = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		_progressDlg.dismiss();
	}

	protected boolean isOcpAvailable() throws IOException {
		// The target is absolute, so CHttp adds no prefix; the parameters go in a POST body as
		// "command=getOCP", and the reply must contain a boolean "result".
		String target = CHttp.DOMAIN + "/marketplace/app/promote/promote.popup.ajax.php";
		String params[] = { "command", "getOCP" };
		try {
			CHttp h = new CHttp(_cookie);
			String ret = h.doRequest(target, params);
			JSONObject jo = new JSONObject(ret);
			return jo.getBoolean("result");
		} catch (JSONException e) {
			throw new IOException(e.getMessage());
		}
	}
}
