/*
 * Tests how user, order, device and Android ids are looked up: first the app's own preferences,
 * then the cross-app shared store, then a fallback.
 */
package com.android.appebee.sdk.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.stubs.SharedStoreProviderStub;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class StoredIdsTest extends SdkTestBase {
	private SharedDataManager shared;
	private SharedPreferencesManager local;

	@Before
	public void sharedStore() {
		// Registers the stub provider under SharedDataManager's authority, so every
		// SharedDataManager in the test reads and writes the same store.
		Robolectric.setupContentProvider(SharedStoreProviderStub.class, SharedDataManager.PROVIDER_NAME);
		shared = new SharedDataManager(activity);
		local = new SharedPreferencesManager(activity);
	}

	@Test
	public void theSharedStoreKeepsTheCurrentUserAcrossApps() {
		// otherApp, built on the application context, reads what shared writes. A second
		// setCurrentUser replaces the first user completely.
		SharedDataManager otherApp = new SharedDataManager(RuntimeEnvironment.getApplication());
		shared.setCurrentUser("u1", "ann", "c=1");
		shared.setCurrentUser("u2", "bob", "c=2");
		assertEquals("u2", otherApp.getUserId(null));
		assertEquals("bob", otherApp.getUsername(null));
		assertEquals("c=2", otherApp.getCookie(null));
		shared.clearCurrentUser();
		// After clearCurrentUser, each getter returns the default passed to it.
		assertEquals("none", otherApp.getUserId("none"));
		assertEquals("none", otherApp.getUsername("none"));
		assertEquals("none", otherApp.getCookie("none"));
	}

	@Test
	public void theOrderIdComesFromLocalThenSharedElseMinusOne() throws Exception {
		// When only the shared store has the order id, setEditionId uses it and copies it into
		// local preferences.
		shared.putOrderId("ed", "ord-shared");
		AppebeeAd.setEditionId("ed", activity);
		assertEquals("ord-shared", AppebeeAd.getOrderId());
		assertEquals("ord-shared", local.getOrderId("ed", null));

		// ORD_ID is cleared between cases, as it would be in a new process. A local id then wins,
		// and an edition found in neither store gives "-1".
		setStatic(AppebeeAd.class, "ORD_ID", null);
		local.putOrderId("ed", "ord-local");
		AppebeeAd.setEditionId("ed", activity);
		assertEquals("ord-local", AppebeeAd.getOrderId());

		setStatic(AppebeeAd.class, "ORD_ID", null);
		AppebeeAd.setEditionId("ed-none", activity);
		assertEquals("-1", AppebeeAd.getOrderId());
	}

	@Test
	public void theDeviceIdComesFromLocalThenSharedBeforeTheDeviceRegistersOncePerEdition() {
		ResourceManager rm = ResourceManager.instance(activity);
		// Device ids follow the same order: a, found locally, is returned as is; b, found only in
		// the shared store, is returned and copied locally.
		local.putDeviceId("a", "dev-local");
		shared.putDeviceId("b", "dev-shared");
		assertEquals("dev-local", rm.getDeviceId("a"));
		assertEquals("dev-shared", rm.getDeviceId("b"));
		assertEquals("dev-shared", local.getDeviceId("b", null));
		// c is in neither store, so the device registers once, sending the edition and android_id.
		// The new id is saved locally and answers the second call.
		String registered = rm.getDeviceId("c");
		assertNotNull(registered);
		assertEquals(registered, rm.getDeviceId("c"));
		assertEquals(1, server.received("registerDevice").size());
		Map<String, String> sent = server.received("registerDevice").get(0);
		assertEquals("c", sent.get("edition_id"));
		assertEquals("android-1", sent.get("android_id"));
		assertEquals(registered, local.getDeviceId("c", null));
	}

	@Test
	public void theAndroidIdFallsBackToThePhoneThenToAKeptUuid() {
		ResourceManager rm = ResourceManager.instance(activity);
		// The lookup falls back from ANDROID_ID to the phone's device id, then to a generated
		// 36-character UUID. The UUID is stored locally so later calls return the same value.
		assertEquals("android-1", rm.getAndroidId());
		Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, null);
		TelephonyManager phone = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(phone).setDeviceId("imei-1");
		assertEquals("imei-1", rm.getAndroidId());
		shadowOf(phone).setDeviceId(null);
		String uuid = rm.getAndroidId();
		assertEquals(36, uuid.length());
		assertEquals(uuid, rm.getAndroidId());
		assertEquals(uuid, local.getAndroidId(null));
	}
}
