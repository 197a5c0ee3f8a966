/*
 * Callback that receives an edition's license check outcome, with any failure cause.
 */
package com.android.appebee.sdk.ad.listener;

public interface CheckLicenseListener {
	public void onComplete(String editionId, boolean result, Exception e);
}
