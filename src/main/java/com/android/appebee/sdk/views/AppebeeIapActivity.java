/*
 * Runs a web checkout inside a WebView and reports the outcome as the activity result. onCreate
 * builds the success and cancel URLs for the current edition, sets up the WebView and posts the
 * order form through startPay. Every URL the WebView reports is compared with those two URLs. A
 * match, or the back key, finishes the activity with RESULT_OK or RESULT_CANCELED, with the
 * original extras copied into the result.
 */
package com.android.appebee.sdk.views;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.CHttp;

public class AppebeeIapActivity extends Activity {

	private String _paySuccUrl;
	private String _payCancelUrl;
	private String _editionId;
	private WebView _wv;

	/**
	 * Extra keys read from the starting intent and echoed back in the result intent.
	 */
	public static final String EXTRA_PRICE = "apb01";
	public static final String EXTRA_DESC = "apb02";
	public static final String EXTRA_DATA = "apb03";
	public static final String EXTRA_IPNURL = "apb04";

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		_editionId = AppebeeAd.getEditionId();

		_paySuccUrl = CHttp.DOMAIN
				+ "/web_services/express_checkout_success.php?appId="
				+ _editionId;

		_payCancelUrl = CHttp.DOMAIN
				+ "/web_services/express_checkout_cancelled.php?appId="
				+ _editionId;

		// Must come before addContentView, because window features cannot be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_PROGRESS);

		setProgressBarVisibility(true);

		_wv = new WebView(this);
		_wv.setWebViewClient(new PayWebviewClient(this));
        _wv.getSettings().setJavaScriptEnabled(true);
        _wv.getSettings().setBuiltInZoomControls(true);
        
        _wv.setWebChromeClient(new WebChromeClient() {
		   @Override
		   public void onProgressChanged(WebView view, int progress) {
		     // WebView progress runs from 0 to 100 and the window bar from 0 to 10000, so 50
		     // becomes 5000, which is half the bar.
		     AppebeeIapActivity.this.setProgress(progress * 100);
		     AppebeeIapActivity.this.setTitle(view.getTitle());
		     super.onProgressChanged(view, progress);
		   }

		 });

		addContentView(_wv, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_NOSENSOR);
		startPay();
	}

	private static class PayWebviewClient extends WebViewClient {

		private AppebeeIapActivity _activity;

		public PayWebviewClient(AppebeeIapActivity activity) {
			_activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			_activity.checkUrlCallback(url);
			// Loads every link in this same WebView instead of handing it to another app.
			view.loadUrl(url);
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// URLs are checked at page start, at page finish and for each resource, so a callback
			// URL is caught however it is reached.
			_activity.checkUrlCallback(url);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			_activity.checkUrlCallback(url);
			super.onPageFinished(view, url);
		}

		@Override
		public void onLoadResource(WebView view, String url) {
			_activity.checkUrlCallback(url);
			super.onLoadResource(view, url);
		}
	}

	@Override
	protected final void onDestroy() {
		// Releases the WebView before the activity goes away.
		_wv.destroy();
		super.onDestroy();
	}

	private void startPay() {

		Intent i = getIntent();

		String url = CHttp.DOMAIN
				+ "/web_services/ars_payment_express_checkout.php";

		// A price missing from the intent is sent as "-1.0", and debug is sent as "true" or
		// "false".
		String data = CHttp.buildParams(new String[] { "order_id",
				AppebeeAd.getOrderId(),
				"edition_id", _editionId, "price",
				"" + i.getFloatExtra(EXTRA_PRICE, -1), 
				"description",
				i.getStringExtra(EXTRA_DESC), "customData",
				i.getStringExtra(EXTRA_DATA), "ipn_url",
				i.getStringExtra(EXTRA_IPNURL), "debug",
				AppebeeAd.isDebugMode() + "" });

		_wv.postUrl(url, data.getBytes());

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finishActivity(false);
		}
		return super.onKeyDown(keyCode, event);
	}

	private void finishActivity(boolean succ) {
		int result = RESULT_CANCELED;
		if (succ) {
			result = RESULT_OK;
		}
		Intent oldIntent = getIntent();
		Intent data = new Intent();
		data.putExtra(EXTRA_PRICE, oldIntent.getFloatExtra(EXTRA_PRICE, -1));
		data.putExtra(EXTRA_DESC, oldIntent.getStringExtra(EXTRA_DESC));
		data.putExtra(EXTRA_DATA, oldIntent.getStringExtra(EXTRA_DATA));
		data.putExtra(EXTRA_IPNURL, oldIntent.getStringExtra(EXTRA_IPNURL));

		// An activity embedded in a parent delivers its result through that parent.
		if (getParent() == null) {
			setResult(result, data);
		} else {
			getParent().setResult(result, data);
		}
		finish();
	}

	private void checkUrlCallback(String url) {
		// Matches the whole URL while ignoring case, so a URL with extra query parameters or a
		// different scheme does not match.
		if (_paySuccUrl.equalsIgnoreCase(url)) {
			finishActivity(true);
		} else if (_payCancelUrl.equalsIgnoreCase(url)) {
			finishActivity(false);
		}
	}
}
