/*
 * Checks that each displayPopUp call replaces the popup with a new one and fetches a fresh ad, and
 * that the dismiss callback fires only when the user closes the popup.
 */
package com.android.appebee.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.listener.AppebeeAdListener;
import com.android.appebee.sdk.views.AppebeeAdView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppeBeeAdPopUpTest extends SdkTestBase {
	/**
	 * Counts calls to the dismiss callback passed to the popup.
	 */
	private int dismissed;

	private static PopupWindow latest() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	@Test
	public void displayingAgainShowsANewPopupWhileOpenAndAfterClose() throws Exception {
		server.addAd("ed-popup", 0, null);
		AppeBeeAdPopUp popUp = new AppeBeeAdPopUp("ed-popup", activity, activity.getWindow().getDecorView(), Gravity.CENTER,
				AppebeeAdView.AdSize.values()[0], 0, 0, () -> dismissed++, new AppebeeAdListener() {
					public void onLoadAdStarted(AppebeeAdView ad) {
					}

					public void onLoadAdFinished(AppebeeAdView ad) {
					}

					public void onAdClicked(AppebeeAdView ad) {
					}
				});
		popUp.displayPopUp();
		idle();
		PopupWindow first = latest();
		assertTrue(first.isShowing());

		// Displaying again while the first popup is open hides it without calling the dismiss
		// callback, which is why dismissed is still 0.
		popUp.displayPopUp();
		idle();
		PopupWindow second = latest();
		assertNotSame(first, second);
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		assertEquals(0, dismissed);

		((ViewGroup) second.getContentView()).getChildAt(1).performClick();
		// The close button is child 1 of the content view; clicking it fires the callback once.
		assertEquals(1, dismissed);
		popUp.displayPopUp();
		idle();
		assertTrue(latest().isShowing());
		// Three displays make three getAds requests, so no ad is reused between displays.
		assertEquals(3, server.received("getAds").size());
	}
}
