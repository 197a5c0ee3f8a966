/*
 * Stand-in for the Adobe AIR runtime's FREContext, which no registry serves: an extension context
 * with the functions AIR may call and the activity AIR runs in. The host hands the activity over
 * with setActivity.
 */
package com.adobe.fre;

import android.app.Activity;

import java.util.Map;

public abstract class FREContext {
	private Activity activity;

	public abstract Map<String, FREFunction> getFunctions();

	public abstract void dispose();

	public Activity getActivity() {
		return activity;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}
}
