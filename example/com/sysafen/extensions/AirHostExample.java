/*
 * Example: plays the Adobe AIR runtime's part for the native extension, and no more. It loads
 * AppebeeExtension, gets its context and functions, and calls setLogging and showAd with AIR
 * values. Robolectric provides the activity AIR would run in; the ad server stand-in serves the ad.
 * Run it with the command in README.md.
 */
package com.sysafen.extensions;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREExtension;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.views.AppebeeAdView;
import com.android.appebee.stubs.ServerStub;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AirHostExample {

	@Test
	public void run() throws Exception {
		ServerStub server = ServerStub.get();
		CHttp.DOMAIN = server.url();
		server.addAd("example-edition", 0, null);

		// What AIR does: load the extension, create its context in the app's activity, call by name.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FREExtension extension = new AppebeeExtension();
		extension.initialize();
		FREContext context = extension.createContext("");
		// Functions are called with this context, so the activity is set before any call.
		context.setActivity(activity);
		Map<String, FREFunction> functions = context.getFunctions();
		System.out.println("functions: " + functions.keySet());
		functions.get("setLogging").call(context, new FREObject[] { FREObject.newObject(true) });
		functions.get("showAd").call(context, new FREObject[] { FREObject.newObject("example-edition"), FREObject.newObject(0) });

		// AIR's main thread runs on until the popup shows, for ten seconds at most.
		PopupWindow popup = null;
		// 200 rounds of 50 ms make the ten seconds. Each idle runs work posted to the main looper,
		// and the loop stops as soon as a popup exists.
		for (int i = 0; i < 200 && popup == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
			popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		}
		// The logs are printed before the popup check, so they also show when no popup appears.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ANE.AppebeeExtension"))
			System.out.println("log: " + item.msg);
		if (popup == null || !popup.isShowing()) {
			System.out.println("showAd: no popup shown");
			return;
		}
		ViewGroup content = (ViewGroup) popup.getContentView();
		// The content's first child holds the ad view as its own first child; the close button is
		// the content's second child.
		AppebeeAdView adView = (AppebeeAdView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		System.out.println("showAd: popup shown, " + popup.getWidth() + "x" + popup.getHeight() + ", ad " + adView._adData.getId()
				+ " (" + adView._adData.getImage().getWidth() + "x" + adView._adData.getImage().getHeight() + " image), with a close button");
	}
}
