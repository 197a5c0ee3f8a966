package com.android.appebee.sdk.ad.listener;

import com.android.appebee.sdk.views.AppebeeAdView;

/**
 * This interface is listener for banners. It is used to notify when the ad is
 * clicked, when to add a new ad is about to start loading the data and when it
 * ended.
 */
public interface AppebeeAdListener {
	/**
	 * This method is called just before loading the ad over the internet. You
	 * may want to do some processing, to display to the user that part of the
	 * content is being loaded (like a progress bar etc...).
	 * 
	 * @param ad
	 *            : the adView instance from which this listener is registered.
	 */

	void onLoadAdStarted(AppebeeAdView ad);

	/**
	 * This function is called once the call to the network ends. If everything
	 * went fine, you should see the banner. This function is rather important
	 * if you want to redisplay your banner after loading a new one.
	 * 
	 * @param ad
	 *            : the adView instance from which this listener is registered.
	 */
	void onLoadAdFinished(AppebeeAdView ad);

	/**
	 * This function is called when the ad is clicked. If you want
	 * to pause some task when this happen do that in here.
	 * 
	 * @param ad
	 *            : the adView instance from which this listener is registered.
	 */
	void onAdClicked(AppebeeAdView ad);

}
