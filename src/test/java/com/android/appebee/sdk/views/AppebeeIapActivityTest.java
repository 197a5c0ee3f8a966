/*
 * Tests under Robolectric how the purchase activity ends, depending on which page its WebView
 * reports as finished. The setup sets the edition, then builds the activity from an intent with
 * price, description, data and IPN URL extras. It takes the WebView as the first child of the
 * content view. Each test then fakes a page load on the stub server and checks whether the
 * activity is finishing, its result code and the extras sent back.
 */
package com.android.appebee.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.AppebeeAd;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

public class AppebeeIapActivityTest extends SdkTestBase {
	private AppebeeIapActivity page;
	private WebView web;

	@Before
	public void openThePurchasePage() {
		// The URLs in navigateTo carry appId=ed-iap, which matches the edition set here.
		AppebeeAd.setEditionId("ed-iap", activity);
		Intent i = new Intent(activity, AppebeeIapActivity.class).putExtra(AppebeeIapActivity.EXTRA_PRICE, 1.99f)
				.putExtra(AppebeeIapActivity.EXTRA_DESC, "Gold").putExtra(AppebeeIapActivity.EXTRA_DATA, "custom")
				.putExtra(AppebeeIapActivity.EXTRA_IPNURL, "http://ipn.invalid/");
		// setup() runs the activity through create, start and resume, so its WebView is in place
		// before the next line looks it up.
		page = Robolectric.buildActivity(AppebeeIapActivity.class, i).setup().get();
		web = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
	}

	private ShadowActivity navigateTo(String path) {
		// Calls the WebViewClient's onPageFinished directly rather than loading anything, so only
		// the URL it is given (server base, path, appId query) decides how the activity reacts.
		shadowOf(web).getWebViewClient().onPageFinished(web, server.url() + path + "?appId=ed-iap");
		return shadowOf(page);
	}

	@Test
	public void theSuccessPageEndsThePurchasePaidWithItsExtras() {
		ShadowActivity shadow = navigateTo("/web_services/express_checkout_success.php");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_OK, shadow.getResultCode());
		Intent data = shadow.getResultIntent();
		// A delta of 0 demands that 1.99f comes back exactly, so the price must stay a float
		// extra.
		assertEquals(1.99f, data.getFloatExtra(AppebeeIapActivity.EXTRA_PRICE, 0), 0);
		assertEquals("Gold", data.getStringExtra(AppebeeIapActivity.EXTRA_DESC));
		assertEquals("custom", data.getStringExtra(AppebeeIapActivity.EXTRA_DATA));
		assertEquals("http://ipn.invalid/", data.getStringExtra(AppebeeIapActivity.EXTRA_IPNURL));
	}

	@Test
	public void otherPagesLeaveItOpenAndCancelOrBackEndItUnpaid() {
		navigateTo("/web_services/ars_payment_express_checkout.php");
		assertFalse(page.isFinishing());
		// The same activity is reused, so after the checkout page left it open, only the cancelled
		// page can have finished it.
		ShadowActivity shadow = navigateTo("/web_services/express_checkout_cancelled.php");
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadow.getResultCode());
		assertEquals("Gold", shadow.getResultIntent().getStringExtra(AppebeeIapActivity.EXTRA_DESC));

		// Builds a fresh activity, because the first one is already finishing and could not show
		// what the back key does.
		openThePurchasePage();
		page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(page.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
	}
}
