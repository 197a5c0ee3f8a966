/*
 * Sends the one-click promotion request for the app and user, and stores whether the server
 * reported success. Any exception, including a missing "result" key, counts as failure. Dismissing
 * the progress dialog returns control to AppebeeShare, which shows the result.
 */
package com.android.appebee.sdk.share;

import android.app.Dialog;
import android.os.AsyncTask;

import org.json.JSONObject;

class OcpTask extends AsyncTask<Void, Void, Void> {
	private boolean _result;
	private Dialog _progressDlg;
	private String _cookie;
	private String _userId;
	private String _appId;

	public OcpTask(Dialog progressDlg, String cookie, String userId, String appId) {
		_progressDlg = progressDlg;
		_cookie = cookie;
		_userId = userId;
		_appId = appId;
	}

	public boolean getResult() {
		return _result;
	}

	@Override
	protected Void doInBackground(Void... params) {
		String target = CHttp.DOMAIN + "/marketplace/app/promote/promote.popup.ajax.php";
		// Sent as a POST body to an absolute target, with the stored cookie attached to the
		// request.
		String query[] = { "command", "oneClickPromotion", "appId", _appId, "userId", _userId };
		try {
			CHttp h = new CHttp(_cookie);
			String ret = h.doRequest(target, query);
			JSONObject jo = new JSONObject(ret);
			_result = jo.getBoolean("result");
		} catch (Exception e) {
			_result = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		_progressDlg.dismiss();
	}


}
