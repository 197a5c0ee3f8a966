package com.android.appebee.sdk.ad.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.AppebeeAdData;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.listener.CheckLicenseListener;
import com.android.appebee.sdk.ad.listener.GetAdListener;
import com.android.appebee.sdk.views.AppebeeAdView.AdSize;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class AdTasksTest extends SdkTestBase {
	/**
	 * Both listeners append here in call order, so tests check results by index.
	 */
	private final List<Object> results = new ArrayList<Object>();

	private final GetAdListener adListener = new GetAdListener() {
		public void onFailure() {
			results.add("failure");
		}

		public void onComplete(AppebeeAdData adData) {
			results.add(adData);
		}
	};

	private final CheckLicenseListener licenseListener = new CheckLicenseListener() {
		// Each licence result adds three entries: the edition, the result and the exception.
		public void onComplete(String editionId, boolean result, Exception e) {
			results.add(editionId);
			results.add(result);
			results.add(e);
		}
	};

	@Test
	public void getAdTaskGivesTheEditionsAdOrFails() throws Exception {
		String id = server.addAd("ed-get", 0, null);
		// MARKETPLACE is sent as banner_size 5 and _728x90 as 10. The edition with no ads,
		// ed-none, ends in onFailure.
		new GetAdTask(activity, "ed-get", AdSize.MARKETPLACE, adListener).execute();
		new GetAdTask(activity, "ed-none", AdSize._728x90, adListener).execute();
		idle();
		AppebeeAdData ad = (AppebeeAdData) results.get(0);
		assertEquals(id, ad.getId());
		assertEquals(320, ad.getImage().getWidth());
		assertEquals("5", server.received("getAds").get(0).get("banner_size"));
		assertEquals("10", server.received("getAds").get(1).get("banner_size"));
		assertEquals("failure", results.get(1));
	}

	@Test
	public void pushAdsTaskSendsTheTestPush() {
		new PushAdsTask().execute();
		idle();
		assertEquals("38", server.received("testPushAds").get(0).get("device_id"));
	}

	@Test
	public void licenceCheckIsRefused() {
		new CheckLicenseTask(activity, licenseListener, "ed-lic").execute();
		new CheckLicenseTask(activity, null, "ed-lic").execute();
		// The check requests already ran inside execute(), but the listener calls stay queued on
		// the main looper until idle().
		assertTrue(results.isEmpty());
		idle();
		// Both tasks send checkOrder, but the task with a null listener reports nothing, so there
		// are three entries and not six.
		assertEquals(3, results.size());
		assertEquals("ed-lic", results.get(0));
		assertFalse((Boolean) results.get(1));
		// A refusal gives false with no exception.
		assertNull(results.get(2));
		assertEquals("ed-lic", server.received("checkOrder").get(0).get("appId"));
		assertEquals(2, server.received("checkOrder").size());
	}

	@Test
	public void licenceCheckReportsAnUnreachableServer() {
		// Nothing listens on port 1 of loopback, so the connection fails. The listener gets false
		// and the IOException.
		CHttp.DOMAIN = "http://127.0.0.1:1";
		new CheckLicenseTask(activity, licenseListener, "ed-lic").execute();
		idle();
		assertFalse((Boolean) results.get(1));
		assertTrue(results.get(2) instanceof IOException);
	}
}
