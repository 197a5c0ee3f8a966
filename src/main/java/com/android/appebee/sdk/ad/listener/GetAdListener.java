/*
 * Callback for a single ad fetch, which gets either the parsed ad data or a failure.
 */
package com.android.appebee.sdk.ad.listener;

import com.android.appebee.sdk.ad.AppebeeAdData;

public interface GetAdListener {
	public void onFailure();

	public void onComplete(AppebeeAdData adData);
}
