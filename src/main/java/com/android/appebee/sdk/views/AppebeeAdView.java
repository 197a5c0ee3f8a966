/*
 * Image view that shows one ad at a time and turns taps into ad actions. loadAd starts a
 * LoadAdTask for this view. onAdLoaded shows a non-null ad and passes it to cacheAd, while
 * onAdFailedToLoad falls back to getFromCache or retries later. When refresh is on, setAd posts
 * LoadAdsExecutor after the threshold, so loads repeat. A tap runs ClickResolverTask, which may
 * call the ad web service before opening the expansion ad or the click URL.
 */
package com.android.appebee.sdk.views;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.listener.AppebeeAdListener;
import com.android.appebee.sdk.ad.task.LoadAdTask;

public class AppebeeAdView extends ImageView implements View.OnClickListener {

	public static enum AdSize {
		_320x50, _300x250, _468x60, _728x90, FULL, MARKETPLACE;
	}

	/**
	 * Floor for the refresh period, and also the retry delay after a failed load with nothing
	 * cached: 60 seconds.
	 */
	private static final long MIN_THRESHOLD = 60000;
	// ads period in milliseconds, <0 = no auto load
	private long _threshold;
	private LoadAdsExecutor _loadAdsExecutor;

	private AdSize _adSize;
	public AppebeeAdListener _listener;
	public AppebeeAdData _adData;

	private ProgressDialog _progress;
	private Context context;

	public AppebeeAdView(Context context, AdSize size, long threshold,
			AppebeeAdListener listener) {
		this(context, (String) null, size, threshold, listener);
	}

	public AppebeeAdView(Context context, AttributeSet attrs) {
		// Only the base view is set up here; no ad is requested and no click handler is attached
		// until loadAd is called.
		super(context, attrs);
		this.context = context;
	}

	public AppebeeAdView(Context context, String adRawData, AdSize size,
			long threshold, AppebeeAdListener listener) {
		super(context);
		setScaleType(ScaleType.FIT_CENTER);
		loadAd(context, adRawData, size, threshold, listener);
	}

	public void loadAd(Context context, String adRawData, AdSize size,
			long threshold, AppebeeAdListener listener) {
		_adSize = size;
		this.context = context;
		setThreshold(threshold);
		_loadAdsExecutor = new LoadAdsExecutor(context, this);
		_listener = listener;
		// A no-op listener stands in for null, so later callbacks need no null checks.
		if (_listener == null) {
			_listener = new AppebeeAdListener() {

				@Override
				public void onLoadAdStarted(AppebeeAdView adsView) {
				}

				@Override
				public void onLoadAdFinished(AppebeeAdView adsView) {
				}

				@Override
				public void onAdClicked(AppebeeAdView adView) {

				}
			};
		}

		// listeners for click response
		super.setOnClickListener(this);
		scheduleLoadAd(0, adRawData);
	}

	/**
	 * Left empty so outside code cannot replace the handler that loadAd installs through super.
	 */
	@Override
	public final void setOnClickListener(OnClickListener l) {
	}

	public AdSize getAdSize() {
		return _adSize;
	}

	@Override
	public void onClick(View v) {

		// Taps before any ad has been shown do nothing.
		if (_adData != null) {
			_progress = new ProgressDialog(getContext());
			_progress.setMessage("Opening link ...");
			_progress.show();

			new ClickResolverTask(this, _adData).execute();
			_listener.onAdClicked(this);
		}

	}

	protected void setThreshold(long threshold) {
		// A negative value turns refresh off and is kept as is; values from 0 to 59999 become
		// 60000. For example, 30000 yields 60000, while 120000 stays 120000.
		_threshold = threshold >= 0 && threshold < MIN_THRESHOLD ? MIN_THRESHOLD
				: threshold;
	}

	public void onAdLoaded(AdSize sizeAd, AppebeeAdData ad) {

		if (ad == null) {
			onAdFailedToLoad(sizeAd);
		} else {
			setAd(ad);
			AppebeeAd.i().cacheAd(ad); // cache only good ads
		}
	}

	/**
	 * Shows a cached ad for this size if one exists; otherwise it tries again in 60 seconds.
	 */
	public void onAdFailedToLoad(AdSize sizeAd) {
		AppebeeAdData newAd = AppebeeAd.i().getFromCache(sizeAd);
		if (newAd == null) {
			scheduleLoadAd(MIN_THRESHOLD);
		} else {
			setAd(newAd);
		}

	}

	/**
	 * Fires the click web service off the UI thread when the ad asks for it,
	 * then opens the expansion ad or the ad URL.
	 * 
	 * @see CHttp
	 * 
	 */
	private static class ClickResolverTask extends
			AsyncTask<Void, Void, Void> {

		private AppebeeAdView _adView;
		private AppebeeAdData _adData;

		public ClickResolverTask(AppebeeAdView adView, AppebeeAdData adData) {
			_adView = adView;
			_adData = adData;
		}

		@Override
		protected Void doInBackground(Void... unused) {
			if (_adData.shouldFireWebservice()) {
				try {

					CHttp http = new CHttp(null);

					http.doRequest(_adData.getAdWsUrl(), _adData
							.getClickParams());

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void unused) {
			// Runs on the UI thread after the request, so the progress dialog is dismissed before
			// navigating.
			_adView.onClickResolved();
			if (_adData.getExpansionAd() != null) {
				AppebeeAd.openFullPageAd(_adView.getContext(),
						_adData.getExpansionAd());
			} else {
				String url = _adData.getClickUrl();
				Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				_adView.getContext().startActivity(i);
			}
		}
	}

	void onClickResolved() {
		if (_progress != null) {
			_progress.dismiss();
			_progress = null;
		}
	}

	private void scheduleLoadAd(long timeout) {
		scheduleLoadAd(timeout, null);
	}

	private void scheduleLoadAd(long timeout, String adRawData) {
		// A timeout of zero or less loads right away with the given raw data. A positive delay
		// posts the executor, which loads with no raw data.
		if (timeout <= 0) {
			new LoadAdTask(context, this, _adSize, adRawData).execute();
		} else {
			postDelayed(_loadAdsExecutor, timeout);
		}
	}

	private void setAd(AppebeeAdData adData) {
		// The next load is scheduled even when the new ad equals the current one, which keeps the
		// cycle running.
		if (isPeriodicAds()) {
			scheduleLoadAd(_threshold);
		}
		if (!adData.equals(_adData)) {
			_adData = adData;
			setImageBitmap(adData.getImage());
			invalidate();
			// An ad with id "0" is shown but not reported through onNewImpression.
			if (!_adData.getId().equalsIgnoreCase("0")) {
				AppebeeAd.i().onNewImpression(_adData);
			}
		}
	}

	private boolean isPeriodicAds() {
		return _threshold >= 0;
	}

	private static class LoadAdsExecutor implements Runnable {

		private AppebeeAdView _view;
		private Context context;

		public LoadAdsExecutor(Context context, AppebeeAdView view) {
			this._view = view;
			this.context = context;
		}

		@Override
		public void run() {
			// A hidden view skips the network and takes the cache path instead, which either shows
			// a cached ad or retries later.
			if (!_view.isShown()) {
				_view.onAdFailedToLoad(_view.getAdSize());
			} else {
				new LoadAdTask(context, _view, _view.getAdSize(), null).execute();
			}
		}

	}

}
