/*
 * Drives the share dialogs end to end: login, the share chooser, a share to another app, the Info
 * page, one-click promotion, and the login taken from the shared store.
 */
package com.android.appebee.sdk.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.android.appebee.sdk.R;
import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.utils.SharedDataManager;
import com.android.appebee.sdk.utils.SharedPreferencesManager;
import com.android.appebee.stubs.SharedStoreProviderStub;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class AppebeeShareTest extends SdkTestBase {

	@Before
	public void shareService() {
		CHttp.DOMAIN = server.url();
		server.addUser("ann", "secret", true);
		server.addUser("bob", "pw", false);
	}

	private static AlertDialog latest() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static String title() {
		return shadowOf(latest()).getTitle().toString();
	}

	/**
	 * Idles after the click so that work queued by the button is done before the next dialog is
	 * checked.
	 */
	private static void press(int button) {
		latest().getButton(button).performClick();
		idle();
	}

	private static void pick(int item) {
		shadowOf(latest()).clickOnItem(item);
		idle();
	}

	/**
	 * The login dialog's view holds the username field at child 0 and the password field at child
	 * 1.
	 */
	private static void login(String user, String password) {
		LinearLayout fields = (LinearLayout) shadowOf(latest()).getView();
		((EditText) fields.getChildAt(0)).setText(user);
		((EditText) fields.getChildAt(1)).setText(password);
		press(AlertDialog.BUTTON_POSITIVE);
	}

	/** Logs in to the share service as the SDK does, and keeps the login where the SDK reads it. */
	private void storedLogin(String user, String password) throws Exception {
		// Stores the server's cookie and user_id in SharedPreferencesManager, so AppebeeShare goes
		// straight to the chooser without showing the login dialog.
		CHttp http = new CHttp(null);
		JSONObject reply = new JSONObject(http.doRequest("/web_services/login.php", new String[] { "username", user, "password", password }));
		SharedPreferencesManager prefs = new SharedPreferencesManager(activity);
		prefs.putCookie(http.getCookie());
		prefs.putUserId(reply.getString("user_id"));
	}

	@Test
	public void loginThenShareToAnAppThenInfo() {
		// Registers a fake ACTION_SEND text/plain target, so the chooser lists Notes after One
		// Click Promotion.
		ResolveInfo notes = new ResolveInfo();
		notes.nonLocalizedLabel = "Notes";
		notes.activityInfo = new ActivityInfo();
		notes.activityInfo.packageName = "org.example.notes";
		notes.activityInfo.name = "org.example.notes.ShareActivity";
		notes.activityInfo.applicationInfo = new ApplicationInfo();
		notes.activityInfo.applicationInfo.packageName = "org.example.notes";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), notes);
		AppebeeShareButton button = new AppebeeShareButton(activity, "ed-share");

		button.performClick();
		assertEquals("Promoly Login", title());
		// Empty fields and a wrong password both leave the login dialog open. Only the right
		// password moves on to the chooser and stores user-ann and a session cookie.
		login("", "");
		assertEquals("Promoly Login", title());
		login("ann", "wrong");
		assertEquals("Promoly Login", title());
		login("ann", "secret");
		assertEquals("Share via..", title());
		ListAdapter options = latest().getListView().getAdapter();
		assertEquals(2, options.getCount());
		assertEquals("One Click Promotion", ((ShareOption) options.getItem(0)).getName());
		assertEquals("Notes", ((ShareOption) options.getItem(1)).getName());
		SharedPreferencesManager prefs = new SharedPreferencesManager(activity);
		assertEquals("user-ann", prefs.getUserId(null));
		assertTrue(prefs.getCookie("").contains("session="));

		// Picking Notes asks get_promote_url.php with type 5, then sends "Get app <edition> -
		// <promote url>" to the Notes share activity.
		pick(1);
		Intent sent = nextStarted();
		assertEquals(Intent.ACTION_SEND, sent.getAction());
		assertEquals("org.example.notes.ShareActivity", sent.getComponent().getClassName());
		assertEquals("Get app ed-share - " + server.url() + "/promote/ed-share", sent.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("5", server.received("/web_services/get_promote_url.php").get(0).get("type"));

		// The login is kept, so a second click opens the chooser directly.
		button.performClick();
		assertEquals("Share via..", title());
		assertEquals(3, server.received("/web_services/login.php").size());
		// The chooser's neutral button opens Info. Info's negative button opens the share_sdk_info
		// page and then returns to the chooser.
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Info", title());
		press(AlertDialog.BUTTON_NEGATIVE);
		assertEquals(server.url() + "/share_sdk_info/share_sdk_info.php", nextStarted().getDataString());
		assertEquals("Share via..", title());
	}

	@Test
	public void oneClickPromotionIsCheckedOnceConfirmedAndReported() throws Exception {
		// Confirming sends oneClickPromotion with the edition and the stored user id, and the
		// server reports success.
		storedLogin("ann", "secret");
		new AppebeeShare(activity, "ed-ocp");
		pick(0);
		assertEquals(activity.getString(R.string.buzz_confirmation), shadowOf(latest()).getMessage().toString());
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Shared successfully.", title());
		assertEquals("ed-ocp", server.received("oneClickPromotion").get(0).get("appId"));
		assertEquals("user-ann", server.received("oneClickPromotion").get(0).get("userId"));

		new AppebeeShare(activity, "ed-ocp");
		pick(0);
		assertEquals(activity.getString(R.string.buzz_confirmation), shadowOf(latest()).getMessage().toString());
		// A second share shows the confirmation again but asks getOCP only once, because
		// availability is checked once per process. SdkTestBase resets those flags before each
		// test.
		assertEquals(1, server.received("getOCP").size());

		// Switching to bob does not re-check availability, so the confirmation still shows. The
		// server refuses, and Share failed's neutral button leads back to the chooser.
		storedLogin("bob", "pw");
		new AppebeeShare(activity, "ed-ocp");
		pick(0);
		press(AlertDialog.BUTTON_POSITIVE);
		assertEquals("Share failed.", title());
		press(AlertDialog.BUTTON_NEUTRAL);
		assertEquals("Share via..", title());
	}

	@Test
	public void oneClickPromotionUnavailable() throws Exception {
		// In a new process, bob's availability check gives Unavailable and nothing is sent.
		storedLogin("bob", "pw");
		new AppebeeShare(activity, "ed-ocp");
		pick(0);
		assertEquals("One Click Promotion Unavailable.", title());
		assertTrue(server.received("oneClickPromotion").isEmpty());
	}

	@Test
	public void aLoginInTheSharedStoreSkipsTheLoginDialog() {
		// A login found in the shared store skips the dialog, and its cookie is copied into the
		// local preferences.
		Robolectric.setupContentProvider(SharedStoreProviderStub.class, SharedDataManager.PROVIDER_NAME);
		new SharedDataManager(activity).setCurrentUser("user-ann", "ann", "session=x; ");
		new AppebeeShare(activity, "ed-share");
		assertEquals("Share via..", title());
		assertEquals("session=x; ", new SharedPreferencesManager(activity).getCookie(null));
	}
}
