/*
 * Tests AppebeeAdView: loading and caching an ad, timed reloads, resending failed impressions, and
 * the three kinds of ad click.
 */
package com.android.appebee.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;

import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.FullPageAds;
import com.android.appebee.sdk.views.AppebeeAdView.AdSize;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

public class AppebeeAdViewTest extends SdkTestBase {
	private static final String ED = "ed-banner";

	@Before
	public void edition() {
		// Every test here works under one edition.
		AppebeeAd.setEditionId(ED, activity);
	}

	/**
	 * Builds a view with -1L and no listener, then idles so the ad request, image and impression
	 * all finish.
	 */
	private AppebeeAdView load(AdSize size) {
		AppebeeAdView view = new AppebeeAdView(activity, size, -1L, null);
		idle();
		return view;
	}

	@Test
	public void loadsShowsCountsAndCachesTheAdThenFallsBackToTheCache() throws Exception {
		String id = server.addAd(ED, 0, null);
		AppebeeAdView view = load(AdSize._300x250);
		assertEquals(id, view._adData.getId());
		assertEquals(300, ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
		Map<String, String> ads = server.received("getAds").get(0);
		// _300x250 is sent as banner_size 8, and order_id is "-1" because no order id is stored.
		assertEquals("8", ads.get("banner_size"));
		assertEquals("-1", ads.get("order_id"));
		Map<String, String> impression = server.received("updateAdsView").get(0);
		assertEquals(id, impression.get("ad_id"));
		assertEquals("h" + id, impression.get("hash"));
		assertEquals(ED, impression.get("edition_id"));
		assertEquals(ads.get("device_id"), impression.get("device_id"));
		// The shown ad is kept in the AppebeeAd singleton under its size.
		assertSame(view._adData, AppebeeAd.i().getFromCache(AdSize._300x250));

		server.clear();
		AppebeeAdView later = load(AdSize._300x250);
		assertEquals(id, later._adData.getId());
		assertEquals(1, server.received("getAds").size());
	}

	@Test
	public void aShownBannerReloadsOncePerThreshold() throws Exception {
		server.addAd(ED, 0, null);
		// Attaching the view makes it reload: the second getAds comes at 60 seconds and not at 59,
		// and the reload does not send a second impression.
		AppebeeAdView view = new AppebeeAdView(activity, AdSize._320x50, 1000L, null);
		activity.setContentView(view);
		idle();
		assertEquals(1, server.received("getAds").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
		assertEquals(1, server.received("getAds").size());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(2, server.received("getAds").size());
		assertEquals(1, server.received("updateAdsView").size());
	}

	@Test
	public void aFailedImpressionIsSentAgainWithTheNextOne() throws Exception {
		// Ad 999 has no image the server can give, and its impression send fails. The next
		// impression sends the new ad, then 999 again, giving 999, id, 999.
		AppebeeAdData gone = new AppebeeAdData(activity).fromJSON(new JSONObject()
				.put("ad_id", "999").put("image_url", "none").put("ad_click_url", "/c"), AdSize._320x50, false);
		AppebeeAd.i().onNewImpression(gone);
		idle();
		String id = server.addAd(ED, 0, null);
		load(AdSize._320x50);
		List<Map<String, String>> sent = server.received("updateAdsView");
		assertEquals(3, sent.size());
		assertEquals("999", sent.get(0).get("ad_id"));
		assertEquals(id, sent.get(1).get("ad_id"));
		assertEquals("999", sent.get(2).get("ad_id"));
	}

	@Test
	public void clickOnATypeOneAdCountsTheClickAndOpensItsUrl() throws Exception {
		// Type 1 ads show a dialog until idle, count the click through updateAdsClicks, and open
		// /ads/<id>.
		String id = server.addAd(ED, 1, null);
		AppebeeAdView view = load(AdSize._320x50);
		view.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals(id, server.received("updateAdsClicks").get(0).get("ad_id"));
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertEquals(server.url() + "/ads/" + id, opened.getDataString());
	}

	@Test
	public void clickOnAnOtherAdOpensItsClickUrlWithoutCountingIt() throws Exception {
		// A type 0 ad sends no click count and opens /click/<id>.
		String id = server.addAd(ED, 0, null);
		load(AdSize._320x50).performClick();
		idle();
		assertTrue(server.received("updateAdsClicks").isEmpty());
		assertEquals(server.url() + "/click/" + id, nextStarted().getDataString());
	}

	@Test
	public void clickOnAnExpandableAdOpensTheFullPageAdThatShowsIt() throws Exception {
		String full = new JSONObject().put("ad_id", "77").put("image_url", server.url() + "/img/320x480.png")
				.put("ad_click_url", "/click/77").toString();
		server.addAd(ED, 0, full);
		AppebeeAdView view = load(AdSize._320x50);
		// Until setFullPageAdClass is called, openFullPageAd throws a RuntimeException.
		try {
			AppebeeAd.openFullPageAd(activity, full);
			fail("no full page ad class set");
		} catch (RuntimeException expected) {
		}
		AppebeeAd.setFullPageAdClass(activity, FullPageAds.class.getName());
		// Clicking an ad with expand data starts the set class with that JSON as the adData extra.
		view.performClick();
		idle();
		Intent opened = nextStarted();
		assertEquals(FullPageAds.class.getName(), opened.getComponent().getClassName());
		assertEquals(full, opened.getStringExtra("adData"));

		// FullPageAds shows the ad in a view two levels under content, and its dialog is closed
		// after idle.
		FullPageAds page = Robolectric.buildActivity(FullPageAds.class, opened).setup().get();
		idle();
		ViewGroup content = page.findViewById(android.R.id.content);
		AppebeeAdView shown = (AppebeeAdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals("77", shown._adData.getId());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}
