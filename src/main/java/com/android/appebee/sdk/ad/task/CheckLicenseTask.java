/*
 * Checks on a worker thread whether an edition's license is valid. It posts the order id, edition
 * id and device id to a license web service and reads the boolean "result" field of the JSON
 * reply. The outcome, and any exception, go to the listener on the main thread after the
 * background step finishes.
 */
package com.android.appebee.sdk.ad.task;

import android.content.Context;
import android.os.AsyncTask;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.sdk.ad.listener.CheckLicenseListener;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class CheckLicenseTask extends AsyncTask<Void, Void, Void> {

	private String _editionId;
	private Context _c;
	private CheckLicenseListener _listener;
	private boolean _result;
	private Exception _e;

	public CheckLicenseTask(Context c, CheckLicenseListener listener, String editionId) {
		_listener = listener;
		_editionId = editionId;
		_c = c;
	}

	@Override
	protected Void doInBackground(Void... params) {
		try {
			// A JSON parse failure also arrives in this catch, because checkLicense rewraps it as
			// an IOException; the listener then sees false plus the cause.
			_result = checkLicense();
		} catch (IOException e) {
			_result = false;
			_e = e;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		if(_listener != null) {
			_listener.onComplete(_editionId, _result, _e);
		}
	}

	private boolean checkLicense() throws IOException {
		String target = "/web_services/check_license.php";
		String[] params = { "orderId", AppebeeAd.getOrderId(), 
				"appId", _editionId, 
				"command", "checkOrder",
				"device_id", ResourceManager.instance(_c).getDeviceId(_editionId)};

		try {
			String response = new CHttp(null).doRequest(target, params);

			JSONObject jsonResponse = new JSONObject(response);
			return jsonResponse.getBoolean("result");
		} catch(JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

}
