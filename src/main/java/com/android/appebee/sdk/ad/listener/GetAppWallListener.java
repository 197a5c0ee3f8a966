/*
 * Callback for an app-wall fetch, which gets either a list of apps or a failure.
 */
package com.android.appebee.sdk.ad.listener;

import com.android.appebee.sdk.ad.AppeBeeApp;

import java.util.List;

public interface GetAppWallListener {
	public void onComplete(List<AppeBeeApp> appeBeeApps);

	public void onFailed();
}
