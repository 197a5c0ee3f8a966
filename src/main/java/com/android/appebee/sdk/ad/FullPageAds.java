package com.android.appebee.sdk.ad;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.android.appebee.sdk.ad.listener.AppebeeAdListener;
import com.android.appebee.sdk.views.AppebeeAdView;

public class FullPageAds extends Activity implements AppebeeAdListener {
	
	private ProgressDialog _progress;
	
	/**
	 * CONSTRUCTS A FULLPAGE ADVERTISING
	 */
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Get initial arguments
		String adData = getIntent().getStringExtra("adData");
		
		// Create view container
		LinearLayout ll = new LinearLayout(FullPageAds.this);
		// Create advertising view
		AppebeeAdView ad = new AppebeeAdView(FullPageAds.this, adData, AppebeeAdView.AdSize.FULL, -1L, this);
		// The single ad view fills the whole LinearLayout and therefore the activity.
		ad.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		// Add new view to container
		ll.addView(ad);
		// Set container as activity's view
		setContentView(ll);
	}
	
	/**
	 * Called when starting advertising loading process
	 */
	@Override
	public final void onLoadAdStarted (AppebeeAdView adView) {
		// onLoadAdFinished dismisses this dialog, so it expects onLoadAdStarted to have been
		// called first on this activity.
		_progress = new ProgressDialog(FullPageAds.this);
		_progress.setMessage("Please wait...");
		
		// Show message
		_progress.show();
	}
	
	/**
	 * Called when advertising finishes loading
	 */
	@Override
	public final void onLoadAdFinished (AppebeeAdView adView) {
		// Clearing the field lets a later start create a fresh dialog.
		_progress.dismiss();
		_progress = null;
	}

	/**
	 * Called when advertising is clicked
	 */
	@Override
	public final void onAdClicked (AppebeeAdView adView) {
		
	}
}
