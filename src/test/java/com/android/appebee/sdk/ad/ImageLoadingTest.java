/*
 * Tests image loading through ResourceManager and the memory and disk behaviour of ImageCache.
 */
package com.android.appebee.sdk.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;

import com.android.appebee.sdk.SdkTestBase;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageLoadingTest extends SdkTestBase {
	/**
	 * TemporaryFolder gives each test an empty directory and deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void equalImageRequestsLoadOnceAndEachListenerGetsItsOwnId() {
		String url = server.url() + "/img/20x10.png";
		final List<Integer> ids = new ArrayList<Integer>();
		ResourceManager.ResourceListener listener = new ResourceManager.ResourceListener() {
			public void onResourceReceived(int id) {
				ids.add(id);
			}
		};
		ResourceManager rm = ResourceManager.instance(activity);
		// The first request returns null and starts the download. The second request for the same
		// URL also returns null but joins that download, so the server sees one fetch.
		assertNull(rm.getImage(url, listener, 7));
		assertNull(rm.getImage(url, listener, 8, false));
		idle();
		assertEquals(1, server.received("/img/20x10.png").size());
		// Each caller is notified with its own id, 7 then 8, in request order.
		assertEquals(2, ids.size());
		assertEquals(7, (int) ids.get(0));
		assertEquals(8, (int) ids.get(1));
		// Once loaded, the bitmap is returned at once and listener 9 is never called, so ids stays
		// at two.
		assertEquals(20, rm.getImage(url, listener, 9).getWidth());
		idle();
		assertEquals(1, server.received("/img/20x10.png").size());
		assertEquals(2, ids.size());
	}

	@Test
	public void imageCacheKeepsImagesInMemoryAndOnDisk() throws Exception {
		Bitmap image = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
		ImageCache memory = new ImageCache(1024);
		memory.put("k", image, true);
		assertSame(image, memory.get("k"));
		assertNull(memory.get(null));

		File dir = folder.newFolder();
		ImageCache disk = new ImageCache(1024);
		disk.setStorageDir(dir);
		disk.put("http://host/a.png", image, true);
		// put writes one file per URL into the storage directory.
		assertEquals(1, dir.list().length);
		ImageCache later = new ImageCache(1024);
		later.setStorageDir(dir);
		// A new cache on the same directory reads the image from disk. The second get returns the
		// same instance, so a disk read is kept in memory.
		Bitmap read = later.get("http://host/a.png");
		assertNotNull(read);
		assertEquals(4, read.getWidth());
		assertSame(read, later.get("http://host/a.png"));
	}
}
