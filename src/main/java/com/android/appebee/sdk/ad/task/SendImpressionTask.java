/*
 * Records an ad impression on a worker thread by posting the ad's impression parameters to its
 * web-service URL. If that fails, it tells the owning AppebeeAd on the main thread.
 */
package com.android.appebee.sdk.ad.task;

import android.os.AsyncTask;
import android.util.Log;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.CHttp;

import java.io.IOException;

/**
 * Sends the impression for an ad; in debug mode it is only logged.
 */
public class SendImpressionTask extends AsyncTask<Void, Void, Void>
{
	private AppebeeAd _ad;
	private AppebeeAdData _adData;
	private CHttp _http;
	private boolean _succ;
	
	public SendImpressionTask(AppebeeAd ad, AppebeeAdData adData)
	{
		_ad = ad;
		_adData = adData;
		_http = new CHttp(null);
	}
	
	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			// Reset before each attempt and set true only once the request or the debug log
			// completes, so an IOException leaves it false and triggers onSendingImpressionFailed.
			_succ = false;
			if(AppebeeAd.isDebugMode()) {
				Log.i(AppebeeAd.getLogTag(), "Sending impression");
			} else {
				_http.doRequest(_adData.getAdWsUrl(), _adData.getImpressionParams());
			}
			_succ = true;
		} catch (IOException e) { }
		return null;
	}
	
	@Override
	protected void onPostExecute(Void result)
	{
		if (_succ == false)
			_ad.onSendingImpressionFailed(_adData);
	}
}
