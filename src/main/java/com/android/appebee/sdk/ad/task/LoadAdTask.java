/*
 * Loads one ad for an AppebeeAdView, either from a raw JSON string passed in or, when that string
 * is null, by requesting it from the ads web service with the SDK's global edition and order ids.
 * The view's listener gets onLoadAdStarted on the main thread before the work starts. Afterwards
 * the view gets onAdLoaded or onAdFailedToLoad, followed by onLoadAdFinished.
 */
package com.android.appebee.sdk.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.sdk.views.AppebeeAdView;
import com.android.appebee.sdk.views.AppebeeAdView.AdSize;

import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoadAdTask extends AsyncTask<Void, Void, Void>
{
	private Context context;
	private AppebeeAdData _result;
	private AdSize _size;
	private boolean _succ;
	private AppebeeAdView _adView;
	private String _adRaw;

	public LoadAdTask(Context context, AppebeeAdView adView, AdSize size, String adRaw)
	{
		_adView = adView;
		_size = size;
		this.context = context;
		_adRaw = adRaw;
	}

	@Override
	protected void onPreExecute()
	{
		super.onPreExecute();
		_adView._listener.onLoadAdStarted(_adView);
	}

	@Override
	protected Void doInBackground(Void... params)
	{
		try
		{
			JSONObject adData = null;
			// A supplied raw ad skips the network entirely; it must be a single JSON object, not
			// the array the web service returns.
			if ( _adRaw != null )
				adData = loadAdRaw();
			else
				adData = loadAdData(); 
			
			_result = new AppebeeAdData(context).fromJSON(adData, _size, true);
			_succ = _result != null;
		} catch(Exception e)
		{
			e.printStackTrace();
			// Every exception from loading or parsing is caught here, so onPostExecute reports a
			// failed load instead of the task crashing.
			_succ = false;
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		if (_succ)
        {
			_adView.onAdLoaded(_size, _result);
        }
		else
        {
			_adView.onAdFailedToLoad( _size);
        }
		// Runs after the view has been updated, on success and failure alike, so a listener can
		// redisplay the banner here.
		_adView._listener.onLoadAdFinished(_adView);
	}

	private JSONObject loadAdRaw() throws IOException
	{
		try
		{
			return new JSONObject(_adRaw);
		} catch(JSONException e)
		{
			throw new IOException( e.getMessage() );
		}
		
	}
	
	private JSONObject loadAdData() throws IOException
	{
		String target = "/web_services/get_sdk_ads.php";
		String[] params = {
				"command", "getAds",
				"edition_id", AppebeeAd.getEditionId(),
				"order_id", AppebeeAd.getOrderId(),
				"number_of_banners", "1",
				"banner_size", parseAdSize(_size),
				"debug", "" + AppebeeAd.isDebugMode(),
				"device_id", ResourceManager.instance(context).getDeviceId(AppebeeAd.getEditionId())
		};

		try
		{
			String response = new CHttp(null).doRequest(target, params);
			Log.i("Ad response", response);
			JSONObject object = null;
			if(response.equalsIgnoreCase("[]") == false)
			{
				JSONArray ja = new JSONArray(response);
				if(ja.length() > 0)
				{
					object = ja.getJSONObject(0);
				}
			}
			return object;
		} catch(JSONException e)
		{
			throw new IOException( e.getMessage() );
		}

	}

	/**
	 * Same mapping as in GetAdTask: MARKETPLACE gives "5", and any other size gives its ordinal
	 * plus 7.
	 */
	private String parseAdSize(AdSize size) {
		return size == AdSize.MARKETPLACE ? "5" : "" + (size.ordinal() + 7);
	}
}
