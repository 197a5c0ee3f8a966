/*
 * Fetches one ad for a given edition and size on a worker thread and parses the first element of
 * the server's JSON array into AppebeeAdData. It reports success or failure to a listener on the
 * main thread. A request or parse failure is logged and yields a null result, which onPostExecute
 * turns into onFailure.
 */
package com.android.appebee.sdk.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.sdk.ad.listener.GetAdListener;
import com.android.appebee.sdk.views.AppebeeAdView.AdSize;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetAdTask extends AsyncTask<Void, Void, AppebeeAdData> {

	private Context context;
	private AdSize adSize;
	private GetAdListener getAdListener;
	private String editionId;
	
	public GetAdTask(Context context, String editionId, AdSize size, GetAdListener getAdListener) {
		this.context = context;
		this.editionId = editionId;
		adSize = size;
		this.getAdListener = getAdListener;
	}

	@Override
	protected AppebeeAdData doInBackground(Void... nothing) {
		AppebeeAdData appebeeAdData = null;
		try {
			JSONObject adData =loadAdData();
			appebeeAdData = new AppebeeAdData(context).fromJSON(adData, adSize, true);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return appebeeAdData;
	}

	@Override
	protected void onPostExecute(AppebeeAdData result) {
		super.onPostExecute(result);
		if(result != null) {
			getAdListener.onComplete(result);
		} else {
			getAdListener.onFailure();
		}
	}

	/**
	 * Returns null when the server answers with the literal "[]" or with an empty array. Otherwise
	 * only the first ad is used, matching number_of_banners "1". JSON errors are rewrapped as
	 * IOException.
	 */
	private JSONObject loadAdData() throws IOException {
		String target = "/web_services/get_sdk_ads.php";
		String[] params = {
				"command", "getAds",
				"edition_id", editionId,
				"order_id", AppebeeAd.getOrderId(),
				"number_of_banners", "1",
				"banner_size", parseAdSize(adSize),
				"debug", "" + AppebeeAd.isDebugMode(),
				"device_id", ResourceManager.instance(context).getDeviceId(editionId)
		};

		try {
			String response = new CHttp(null).doRequest(target, params);
			Log.i("Ad response", response);
			JSONObject object = null;
			if(response.equalsIgnoreCase("[]") == false) {
				JSONArray ja = new JSONArray(response);
				if(ja.length() > 0) {
					object = ja.getJSONObject(0);
				}
			}
			return object;
		} catch(JSONException e) {
			throw new IOException(e.getMessage());
		}
	}

	/**
	 * MARKETPLACE maps to "5". Any other size maps to its enum ordinal plus 7, so the size at
	 * ordinal 0 sends "7" and the one at ordinal 2 sends "9". Reordering the AdSize constants
	 * changes the codes that are sent.
	 */
	private String parseAdSize(AdSize size) {
		return size == AdSize.MARKETPLACE ? "5" : "" + (size.ordinal() + 7);
	}
}
