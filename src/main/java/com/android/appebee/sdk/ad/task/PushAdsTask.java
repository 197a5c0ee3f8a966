/*
 * Sends a fixed testPushAds command with a hard-coded device id to the push-ads web service on a
 * worker thread. It only logs the response or any IOException and returns nothing to callers.
 */
package com.android.appebee.sdk.ad.task;

import android.os.AsyncTask;
import android.util.Log;

import com.android.appebee.sdk.ad.CHttp;

import java.io.IOException;

public class PushAdsTask extends AsyncTask<Void, Void, Void> {

	@Override
	protected Void doInBackground(Void... nothing) {
		String target = "/web_services/push_ads.php";
		String[] params = {
				"device_id", "38",
				"command", "testPushAds"
		};

		try {
			String response = new CHttp(null).doRequest(target, params);
			Log.i("Push ads response", response);
		} catch (IOException e) {
			e.printStackTrace();
		}

		return null;
	}
}
