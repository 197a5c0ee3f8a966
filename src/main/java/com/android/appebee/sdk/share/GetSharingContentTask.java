/*
 * Fetches the promotion text and URL for one app in the background. The request is a GET with the
 * parameters in the URL. Dismissing the progress dialog on the UI thread hands control back to
 * AppebeeShare, which then reads the two getters.
 */
package com.android.appebee.sdk.share;

import android.app.Dialog;
import android.os.AsyncTask;

import org.json.JSONObject;

class GetSharingContentTask extends AsyncTask<Void, Void, Void> {
	private Dialog _progressDlg;
	private String _text;
	private String _url;
	private String _cookie;
	private String _appId;

	public GetSharingContentTask(Dialog progressDlg, 
			String cookie, String appId) {
		_appId = appId;
		_cookie = cookie;
		_progressDlg = progressDlg;
	}

	public String getText() {
		return _text;
	}

	public String getUrl() {
		return _url;
	}

	@Override
	protected Void doInBackground(Void... params) {
		this.loadUrlAndText();
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		_progressDlg.dismiss();
	}

	private void loadUrlAndText() {
		String target = CHttp.DOMAIN + "/web_services/get_promote_url.php";
		String query = CHttp.buildParams(new String[] { "edition_id", _appId, "type", "5" });
		// The query goes in the URL, and the empty body passed to doRequest keeps the request a
		// GET.
		target += "?" + query;
		String response;

		try {
			CHttp h = new CHttp(_cookie);
			response = h.doRequest(target, "");
			JSONObject jo = new JSONObject(response);
			// A missing key gives "none"; any exception, including invalid JSON, leaves both
			// values null, which AppebeeShare treats as a failure.
			_text = jo.optString("promote_text", "none");
			_url = jo.optString("promote_url", "none"); 
		} catch (Exception e) {
			e.printStackTrace();
			_text = null;
			_url = null;
		}
	}
}
