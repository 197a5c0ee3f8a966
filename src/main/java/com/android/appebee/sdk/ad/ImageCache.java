package com.android.appebee.sdk.ad;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.util.LruCache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Can manage images in memory and storage
 *
 */
public class ImageCache {
	private LruCache<String, Bitmap> _memCache;
	private File _storageDir;
	
	/**
	 * Create a new ImageCache with a max size for memory cache
	 * @param maxMemCache - memory cache max size in bytes
	 */
	public ImageCache (int maxMemCache) {
		// Create a new memory cache for storing Bitmaps
		_memCache = new LruCache<String, Bitmap>(maxMemCache) {
			// Entries are weighed in bytes, so maxMemCache is a byte budget, e.g. 100x100
			// ARGB_8888 is 400 * 100 = 40000 bytes.
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// The cache size will be measured in bytes rather than number of items.
				return value.getRowBytes() * value.getHeight();
			}
		};
	}
	
	/**
	 * Set storage cache directory
	 * @param cacheDir - File of directory where storage cache will be
	 */
	public void setStorageDir(File cacheDir) {
		_storageDir = cacheDir;
	}
	
	/**
	 * Gets an image from a cache (memory or storage)
	 * @param key - image index
	 * @return  Bitmap - the image
	 */
	public Bitmap get(String key) {
		Bitmap ret = null;
		
		// Try to read image from the memory cache first
		if (key != null) {
			// A null key skips memory, and getFromStorage also returns null for it, so get(null)
			// gives null.
			ret = _memCache.get(key);
		}
		
		// Try to get from storage cache
		if (ret == null) {
			Bitmap image = getFromStorage(key);
			
			// If it was found in storage
			if (image != null) {
				// Add to memory cache
				put(key, image);
			}
			
			ret = image;
		}
		
		return ret;
	}
	
	/**
	 * Puts an image in memory cache
	 * @param key - image index
	 * @param image - Bitmap image
	 */
	public void put(String key, Bitmap image) {
		_memCache.put(key, image);
	}
	
	public void put(String key, Bitmap image, boolean storage) {
		// If we want to save in storage and there is storage directory
		if (storage && _storageDir != null) {
			// Storage and memory are exclusive here: an image saved to storage is not put in
			// memory until a later get reads it back.
			putToStorage(key, image);
		} else {
			put(key, image);
		}
	}
	
	/**
	 * Gets an image from storage cache
	 * @param key - image index
	 * @return Bitmap image, or null if not stored
	 */
	protected Bitmap getFromStorage(String key) {
		Bitmap ret = null;

		// Check all parameters
		if (key != null && _storageDir != null) {
			File f = new File(_storageDir, escapeKey(key));
			
			// If file exists
			if (f.exists()) {
				ret = BitmapFactory.decodeFile(f.getAbsolutePath());
			}
		}
		
		return ret;
	}
	
	/**
	 * Puts an image in storage cache
	 * @param key - image index
	 * @param image - Bitmap image
	 */
	protected void putToStorage(String key, Bitmap image) {
		// If there is storage directory
		if (_storageDir != null) {
			OutputStream os = null;
			
			try {
				// Try to create a new file for storage
				File file = new File(_storageDir, escapeKey(key));
				// An existing file is left unchanged, so the first stored image for a key wins.
				if (!file.createNewFile()) {
					return;
				}
				
				os = new FileOutputStream(file);
				image.compress(Bitmap.CompressFormat.PNG, 80, os);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// Safe close of output stream
				if (os != null) {
					try {
						os.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	/**
	 * URL-encoding makes keys such as full URLs usable as single file names, since '/' and ':' are
	 * escaped.
	 */
	protected String escapeKey (String key) {
		String ret = key;
		
		try {
			// If encoding fails the raw key is used as the file name.
			ret = URLEncoder.encode(key, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		
		return ret;
	}
}
