/*
 * Tests the AIR extension's functions through a context created by AppebeeExtension, with the base
 * class's activity passed in through setActivity. call looks a function up by name, runs it and
 * asserts that it returns null. logged searches the Robolectric log for the ANE.AppebeeExtension
 * tag for a message prefix. The tests cover setLogging switching ExtLog on and off, showAd opening
 * a popup with an ad and a close button, and showAd logging bad arguments without requesting ads.
 */
package com.sysafen.extensions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.views.AppebeeAdView;
import com.sysafen.extensions.appebee.SetLoggingFunction;
import com.sysafen.extensions.appebee.ShowAdFunction;
import com.sysafen.extensions.appebee.utility.ExtLog;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

public class ExtensionTest extends SdkTestBase {
	private FREContext context;
	private Map<String, FREFunction> functions;

	@Before
	public void createContext() {
		// ExtLog.enabled is static, so each test starts with logging on instead of keeping
		// whatever an earlier test's setLogging left.
		ExtLog.enabled = true;
		context = new AppebeeExtension().createContext("");
		context.setActivity(activity);
		functions = context.getFunctions();
	}

	private void call(String name, FREObject... args) {
		// A name missing from the map makes get return null, so the test fails with a
		// NullPointerException, not an assertion.
		assertNull(functions.get(name).call(context, args));
	}

	private boolean logged(String message) {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANE.AppebeeExtension"))
			if (item.msg.startsWith(message))
				return true;
		return false;
	}

	@Test
	public void setLoggingSwitchesTheLogAndIgnoresAMissingArgument() {
		assertTrue(functions.get("showAd") instanceof ShowAdFunction);
		assertTrue(functions.get("setLogging") instanceof SetLoggingFunction);
		call("setLogging", FREObject.newObject(false));
		// With no argument the switch stays off, as the next two lines show.
		call("setLogging");
		ExtLog.info("while off");
		assertFalse(logged("while off"));
		call("setLogging", FREObject.newObject(true));
		assertTrue(logged("Debug logging enabled"));
		// The same missing argument while logging is on also leaves it on, so "while on" is still
		// logged.
		call("setLogging");
		ExtLog.info("while on");
		assertTrue(logged("while on"));
	}

	@Test
	public void showAdShowsTheAdInAPopupThatItsButtonCloses() throws Exception {
		// Type 0 and no expandable ad; the returned id is checked against the ad the popup shows.
		String adId = server.addAd("ed-popup", 0, null);
		call("showAd", FREObject.newObject("ed-popup"), FREObject.newObject(0));
		idle();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ViewGroup content = (ViewGroup) popup.getContentView();
		// The popup's content holds a group whose first child is the ad view; the content's second
		// child is the close button clicked below.
		AppebeeAdView adView = (AppebeeAdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		assertEquals(adId, adView._adData.getId());
		assertEquals(320, popup.getWidth());
		// Exactly one ad request and one fetch of the close-button image reach the stub server for
		// a single showAd.
		assertEquals(1, server.received("getAds").size());
		assertEquals(1, server.received("/sdk/res/drawable-nodpi/x-button.png").size());
		content.getChildAt(1).performClick();
		assertFalse(popup.isShowing());
		// Closing the popup by its button is expected to log a message starting with onDismiss.
		assertTrue(logged("onDismiss"));
	}

	@Test
	public void showAdLogsBadArgumentsInsteadOfThrowing() {
		// Only one argument where showAd reads two, so this call must fail.
		call("showAd", FREObject.newObject("ed-popup"));
		// AdSize.values().length is one past the last ordinal, so this size is out of range.
		call("showAd", FREObject.newObject("ed-popup"), FREObject.newObject(AppebeeAdView.AdSize.values().length));
		idle();
		// Each bad call logs exactly one failure, and neither gets as far as asking the server for
		// ads.
		assertEquals(2, ShadowLog.getLogsForTag("ANE.AppebeeExtension").stream()
				.filter(l -> l.msg.startsWith("ShowAdFunction: Failed")).count());
		assertTrue(server.received("getAds").isEmpty());
	}
}
