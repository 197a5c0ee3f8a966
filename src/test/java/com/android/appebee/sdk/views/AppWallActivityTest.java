/*
 * Opens AppWallActivity for an edition and checks the related-app grid: its rows, icon loading,
 * link opening, and an empty wall when the request fails.
 */
package com.android.appebee.sdk.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.android.appebee.sdk.R;
import com.android.appebee.sdk.SdkTestBase;
import com.android.appebee.sdk.ad.CHttp;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppWallActivityTest extends SdkTestBase {

	/**
	 * Makes the wall the base activity so nextStarted reads the links it opens, and idles so the
	 * related apps arrive before the grid is returned.
	 */
	private GridView openWall(String editionId) {
		Intent i = new Intent(activity, AppWallActivity.class).putExtra(AppWallActivity.EDITION_ID, editionId);
		AppWallActivity wall = Robolectric.buildActivity(AppWallActivity.class, i).setup().get();
		activity = wall;
		idle();
		// Robolectric's removeDialog forgets the dialog without dismissing it.
		assertNull(shadowOf(wall).getDialogById(0));
		return (GridView) wall.findViewById(R.id.grid_apps);
	}

	@Test
	public void showsTheRelatedAppsWithIconsAndOpensTheirLinks() throws Exception {
		server.addApp("ed-wall", "Free Game", "0");
		server.addApp("ed-wall", "Paid Game", "1.99");
		GridView grid = openWall("ed-wall");
		// The wall asks the server for ten related apps.
		assertEquals("10", server.received("getRelatedApps").get(0).get("number_of_apps"));
		ListAdapter adapter = grid.getAdapter();
		assertEquals(2, adapter.getCount());
		View free = adapter.getView(0, null, grid);
		assertEquals("Free Game", ((TextView) free.findViewById(R.id.textViewAppName)).getText().toString());
		// The description comes from the app's summary, and price "0" gives an Install button. Any
		// other price gives "Buy <price>$", as in "Buy 1.99$".
		assertEquals("About Free Game", ((TextView) free.findViewById(R.id.textViewAppDescription)).getText().toString());
		assertEquals("Install", ((Button) free.findViewById(R.id.button_buy)).getText().toString());
		View paid = adapter.getView(1, null, grid);
		assertEquals("Buy 1.99$", ((Button) paid.findViewById(R.id.button_buy)).getText().toString());

		// Icons arrive after a further idle. A row built afterwards shows the 48-pixel icon, and
		// the image is fetched once.
		idle();
		ImageView icon = (ImageView) adapter.getView(0, null, grid).findViewById(R.id.image_thumb);
		assertEquals(48, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		assertEquals(1, server.received("/img/48x48.png").size());

		// A grid click and the buy button both open the paid app's link. The free app's button
		// opens a different link with ACTION_VIEW.
		grid.performItemClick(paid, 1, 1);
		String paidLink = nextStarted().getDataString();
		assertTrue(paidLink.startsWith(server.url() + "/apps/"));
		paid.findViewById(R.id.button_buy).performClick();
		assertEquals(paidLink, nextStarted().getDataString());
		free.findViewById(R.id.button_buy).performClick();
		Intent opened = nextStarted();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		assertFalse(paidLink.equals(opened.getDataString()));
	}

	@Test
	public void aFailedRequestLeavesTheWallEmpty() {
		// Nothing listens on port 1, so the request fails and the grid is left with no items.
		CHttp.DOMAIN = "http://127.0.0.1:1";
		assertEquals(0, openWall("ed-wall").getAdapter().getCount());
	}
}
