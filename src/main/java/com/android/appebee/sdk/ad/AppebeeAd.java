/*
 * Holds process-wide ad SDK state: the edition and order ids, a debug flag, the class name of the
 * full-page ad activity, a per-size cache of received ads and a queue of impressions waiting to be
 * resent. The ids, debug flag and full-page class are static, while the ad cache and impression
 * queue belong to the single instance returned by i(). setEditionId must run before ad data is
 * built, because AppebeeAdData reads both ids into its request parameters.
 */
package com.android.appebee.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.android.appebee.sdk.ad.task.SendImpressionTask;
import com.android.appebee.sdk.utils.SharedDataManager;
import com.android.appebee.sdk.utils.SharedPreferencesManager;
import com.android.appebee.sdk.views.AppebeeAdView;

import java.util.ArrayList;
import java.util.LinkedList;

public class AppebeeAd
{
	private static final String LOG_TAG = "AppebeeAd";
	private static AppebeeAd _i;
	private static String ED_ID;
	private static String ORD_ID;

	private static boolean DEBUG_MODE = false;

	public static AppebeeAd i()
	{
		if (_i == null)
			_i = new AppebeeAd();
		return _i;
	}

	/**
	 * Hide the constructor as this class is a singleton
	 */
	private AppebeeAd()
	{
		// Field initializers run before this body, so _adCache already exists here even though it
		// is declared further down; one list is added per AdSize so that ordinal() indexes
		// straight into it.
		for (int i = 0; i < AppebeeAdView.AdSize.values().length; i++)
			_adCache.add(new LinkedList<AppebeeAdData>());
		_impressionToSend = new LinkedList<AppebeeAdData>();
	}

	public static void setFullPageAdClass(Context c, String classFullPath)
	{
		// The class name is persisted in its own private preferences file under key n, so it
		// survives restarts.
		SharedPreferences pref = c.getSharedPreferences("appebeeads-full", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString("n", classFullPath);
		editor.commit();
	}

	static String getFullPageAdClass(Context c)
	{
		SharedPreferences p = c.getSharedPreferences("appebeeads-full", Context.MODE_PRIVATE);
		return p.getString("n", null);
	}

	public static void openFullPageAd(Context c)
	{
		openFullPageAd(c, null);
	}

	public static void openFullPageAd(Context c, String adData)
	{
		String n = getFullPageAdClass(c);
		if (n == null)
			throw new RuntimeException("There is no full page ad class found! Please set them first!");
		try
		{
			// Any failure to load the class or start the activity is rethrown unchecked with the
			// original exception's text.
			Intent i = new Intent(c, Class.forName(n));
			i.putExtra("adData", adData);
			c.startActivity(i);
		}
		catch (Exception e)
		{
			throw new RuntimeException(e + ": " + e.getMessage());
		}
	}

	public static void setEditionId(String editionId, Context c)
	{
		ED_ID = editionId;
		updateOrderId(c);
	}

	public static String getEditionId()
	{
		return ED_ID;
	}

	public static String getOrderId()
	{
		return ORD_ID;
	}

	private static void updateOrderId(Context c)
	{
		SharedDataManager sd = new SharedDataManager(c);
		SharedPreferencesManager sdLocal = new SharedPreferencesManager(c);
		// The order id is resolved only while it is null, so the first value found in this process
		// is kept even if a later call passes another edition id.
		if (ORD_ID == null)
		{
			// Lookup order is this app's preferences, then SharedDataManager, copying a hit from
			// there into local preferences; with neither, "-1" is stored so later calls skip the
			// lookup.
			ORD_ID = sdLocal.getOrderId(ED_ID, null);
			if (ORD_ID == null)
			{
				ORD_ID = sd.getOrderId(ED_ID, null);
				if (ORD_ID != null)
					sdLocal.putOrderId(ED_ID, ORD_ID);
				else
					ORD_ID = "-1";
			}
		}
	}

	public static void setDebugMode(boolean arg)
	{
		DEBUG_MODE = arg;
	}

	public static boolean isDebugMode()
	{
		return DEBUG_MODE;
	}

	public static String getLogTag()
	{
		return LOG_TAG;
	}

	/**
	 * CACHE: support caching 5 ads for each AdSize
	 */
	int CACHE_SIZE = 5;
	/**
	 * One list per AdSize, indexed by ordinal; each keeps at most CACHE_SIZE ads, newest first.
	 */
	private ArrayList<LinkedList<AppebeeAdData>> _adCache = new ArrayList<LinkedList<AppebeeAdData>>(AppebeeAdView.AdSize.values().length);

	/**
	 * Cache the received ad for later show
	 */
	public void cacheAd(AppebeeAdData ad)
	{
		LinkedList<AppebeeAdData> slot = _adCache.get(ad.getAdSize().ordinal());
		slot.addFirst(ad);
		// A sixth ad for the same size drops the oldest, so the slot holds the five most recent.
		if (slot.size() > CACHE_SIZE)
			slot.removeLast();
	}

	/**
	 * 
	 * @param size
	 * @return null if cache is empty or there is no ad for this size cached
	 */
	public AppebeeAdData getFromCache(AppebeeAdView.AdSize size)
	{
		LinkedList<AppebeeAdData> slot = _adCache.get(size.ordinal());
		if (!slot.isEmpty())
		{
			// The ad is rotated to the back instead of removed, so repeated calls cycle through
			// the slot: with A, B, C cached they return A, B, C, then A again.
			AppebeeAdData ret = slot.removeFirst();
			slot.addLast(ret);
			return ret;
		}

		return null;
	}

	//impression sending
	private LinkedList<AppebeeAdData> _impressionToSend;

	public void onNewImpression(final AppebeeAdData adData)
	{
		// The new impression is sent first, then each queued one gets its own task; queued items
		// are retried only when a new impression arrives.
		new SendImpressionTask(this, adData).execute();
		while (!_impressionToSend.isEmpty())
			new SendImpressionTask(this, _impressionToSend.poll()).execute();
	}

	public void onSendingImpressionFailed(AppebeeAdData _adData)
	{
		// Impressions are queued in arrival order, and nothing limits the queue's length.
		_impressionToSend.add(_adData);
	}
}
