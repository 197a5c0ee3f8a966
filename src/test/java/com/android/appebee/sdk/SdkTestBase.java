/*
 * Base class for the SDK tests. Before each test it clears static SDK state through reflection,
 * and it gives subclasses helpers to drain the main looper and to read the activities a test
 * started.
 */
package com.android.appebee.sdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import com.android.appebee.sdk.ad.AppebeeAd;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.sdk.ad.task.TaskManager;
import com.android.appebee.stubs.ServerStub;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Each test starts as a new process would: the SDK's singletons forgotten, the server stand-in
 * emptied and DOMAIN pointed at it, a device ANDROID_ID, and AsyncTask work run inside execute().
 */
@RunWith(RobolectricTestRunner.class)
public abstract class SdkTestBase {
	protected ServerStub server;
	protected Activity activity;

	@Before
	public void startAsNewProcess() throws Exception {
		server = ServerStub.get();
		server.clear();
		CHttp.DOMAIN = server.url();
		// Clears the cached statics so that no ad, edition or order id from an earlier test in the
		// same JVM is still visible.
		setStatic(AppebeeAd.class, "_i", null);
		setStatic(AppebeeAd.class, "ED_ID", null);
		setStatic(AppebeeAd.class, "ORD_ID", null);
		setStatic(ResourceManager.class, "s_Instance", null);
		setStatic(TaskManager.class, "s_Instance", null);
		// AppebeeShare is reached by name through Class.forName; its user fields are cleared and
		// its login and one-click flags are set back to false.
		for (String f : new String[] { "_userId", "_userCookie", "_userDeviceId" })
			setStatic(Class.forName("com.android.appebee.sdk.share.AppebeeShare"), f, null);
		for (String f : new String[] { "_ocpChecked", "_ocpAvail", "_userHasLogin" })
			setStatic(Class.forName("com.android.appebee.sdk.share.AppebeeShare"), f, false);
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "android-1");
		// With this executor, background work runs on the calling thread inside execute(). Results
		// posted back to the main looper still wait for idle(), which is why AdTasksTest sees no
		// results until it idles.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	/**
	 * getDeclaredField finds only fields declared on the class itself, so the caller must pass the
	 * declaring class. setAccessible also lets private fields be written.
	 */
	protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
		Field f = c.getDeclaredField(name);
		f.setAccessible(true);
		f.set(null, value);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Removes and returns the next intent that activity started, so two calls in a row return two
	 * different launches.
	 */
	protected Intent nextStarted() {
		return shadowOf(activity).getNextStartedActivity();
	}
}
