package com.android.appebee.sdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.android.appebee.sdk.ad.task.ImageTask;
import com.android.appebee.sdk.ad.task.Task;
import com.android.appebee.sdk.ad.task.TaskManager;
import com.android.appebee.sdk.utils.SharedDataManager;
import com.android.appebee.sdk.utils.SharedPreferencesManager;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ResourceManager {
	/**
	 * CONSTANTS AND VARIABLES
	 */
	
	private static final int IMAGE_MEMCACHE_SIZE = 4096 * 1024;			// Max memory cache image size
	private static final String ENCODING = "UTF-8";							// default url encoding
	
	/**
	 * ids and listeners are parallel lists per task: index i of one matches index i of the other.
	 */
	protected HashMap<Task, ArrayList<Integer>> ids = new HashMap<Task, ArrayList<Integer>> ();
	protected HashMap<Task, ArrayList<ResourceListener>> listeners = new HashMap<Task, ArrayList<ResourceListener>> ();
	protected ImageCache imageCache = new ImageCache(IMAGE_MEMCACHE_SIZE); 	// image resource cache
	private static ResourceManager s_Instance = null;
	
	/**
	 * Context used to work and load from storage
	 */
	private Context context;
	
	public interface ResourceListener {
		void onResourceReceived(int ID);
	}
	
	/**
	 * Gets an image already loaded from cache (memory or storage)
	 * @param image - image URL
	 * @return Bitmap with image if was loaded in cache
	 */
	public Bitmap getImage(String image) {
		return getImage(image, null, 0);
	}
	
	public Bitmap getImage(String image, ResourceListener caller, int ID) {
		return getImage(image, caller, ID, false);
	}
	
	public Bitmap getImage(String image, ResourceListener caller, int ID, boolean storage) {
		Bitmap img = imageCache.get(image);

		// If we don't have the image load or we've one listener
		if (img == null && caller != null) {
			// A task is only queued when the image is missing and someone listens; without a
			// caller a miss just returns null.
			createTask(new ImageTask(image, storage, context), caller, ID);
		}

		return img;
	}
	
	/*
	 * Singleton process
	 */
	public synchronized static ResourceManager instance(Context context) {
		if (s_Instance == null) {
			// Only the first caller's context is kept; later contexts passed here are ignored.
			s_Instance = new ResourceManager(context);
		}

		return s_Instance;
	}
	
	/*
	 * Constructor
	 */
	protected ResourceManager(Context context){
		this.context = context;
	}
	
	/**
	 * Task creation handling
	 * @param task - task that want to be created
	 * @param caller - listener for resource received
	 * @param ID - listener's ID for caller to manage multiple requests
	 */
	protected void createTask(Task task, ResourceListener caller, int ID) {
		// Task is used as a map key, so a new ImageTask built in addImage must be equal to the
		// queued one for callListeners to find it.
		if ( ! ids.containsKey(task)) {
			ids.put(task, new ArrayList<Integer>());
		}
		
		if ( ! listeners.containsKey(task)) {
			listeners.put(task, new ArrayList<ResourceListener>());
		}
		
		// addTask runs before the caller is recorded for each request, even when the same task is
		// already pending.
		TaskManager.instance().addTask(task); // requesting task being created...
		
		ids.get(task).add(ID);
		listeners.get(task).add(caller);
	}
	
	/**
	 * Callback method used to store loaded resources in cache
	 * @param key - image URL
	 * @param image - loaded image
	 * @param storage - whether to save the image in storage cache
	 */
	public void addImage(String key, Bitmap image, boolean storage) {
		imageCache.put(key, image, storage);
		
		// A fresh ImageTask is built only to look up the waiting listeners by equality.
		callListeners(new ImageTask(key, storage, context));
	}
	
	/**
	 * Calls all previously added listeners for resource received
	 */
	protected void callListeners(final Task key) {
		if (listeners.containsKey(key) && ids.containsKey(key)) {
			Log.i("Resource Manager", "Task" + key.getType() + "size:" + listeners.get(key).size());
			// Null listeners are skipped but keep their slot so IDs stay aligned.
			for(int i = 0; i < listeners.get(key).size(); ++i) {
				ResourceListener listener = listeners.get(key).get(i);
				if(listener != null){
					listener.onResourceReceived(ids.get(key).get(i));
				}
			}
			
			// Entries are removed after notifying, so each listener is called once per load.
			ids.remove(key);
			listeners.remove(key);
		}
	}
	
	/**
	 * Load image from URL
	 * @param url - URL to an image (e.g. http://server/large/companies/image.png)
	 * @return - Image Bitmap
	 */
	public Bitmap loadImage(String url) {
		Bitmap result = null;
		InputStream is = null;
		HttpURLConnection con = null;

		try {
			URL imageURL = new URL(url);
			con = (HttpURLConnection) imageURL.openConnection();
			con.setInstanceFollowRedirects(true);
			con.connect();

			// Any status other than 200 or any IO error yields null.
			if (con.getResponseCode() == HttpURLConnection.HTTP_OK) { 
				is = con.getInputStream();
				result = BitmapFactory.decodeStream(is);
			}
		} catch (IOException e) {}

		if (is != null) {
			try {
				is.close();
			} catch (IOException e) {}
		}

		if (con != null) {
			con.disconnect();
		}

		return result;
	}
	
	/**
	 * Get device device_id from edition_id
	 * @param editionHash - unique edition hash code
	 * @return edition device_id (or null if it doesn't initiated)
	 */
	public String getDeviceId(String editionHash) {
		SharedPreferencesManager sdLocal = new SharedPreferencesManager(context);
		String deviceId = sdLocal.getDeviceId(editionHash, null);
		
		// The local preferences are checked first, then the shared store, whose value is copied
		// locally.
		if(deviceId == null){
			SharedDataManager sd = new SharedDataManager(context);
			deviceId = sd.getDeviceId(editionHash, null);
			if(deviceId != null){
				sdLocal.putDeviceId(editionHash, deviceId);
			}
		}
		
		// If devices_id doesn't exist, register device
		if (deviceId == null) { 
			// Get OS device data (manufacturer, model and version)
			String manufacturer = Build.MANUFACTURER;
			String model = Build.MODEL;
			String osVersion = Build.VERSION.RELEASE;
			String androidId = getAndroidId();
			String target = CHttp.DOMAIN + "/web_services/edition_device.php";
			List <NameValuePair> p = new LinkedList <NameValuePair> ();
			
			// Build all params list
			p.add(new BasicNameValuePair("command", "registerDevice"));
			p.add(new BasicNameValuePair("edition_id", editionHash));
			p.add(new BasicNameValuePair("reg_id", ""));
			p.add(new BasicNameValuePair("manufacturer", manufacturer));
			p.add(new BasicNameValuePair("model", model));
			p.add(new BasicNameValuePair("os_type", "1"));
			p.add(new BasicNameValuePair("os_version", osVersion));
			p.add(new BasicNameValuePair("android_id", androidId));
			
			// Request device id from server
			try {
				String registerParams = URLEncodedUtils.format(p, ENCODING);
				String response = new CHttp(null).doRequest(target, registerParams);
				JSONObject jsonObject = new JSONObject(response);
				
				// A response without device_id stores and returns null, so the next call registers
				// again.
				deviceId = jsonObject.optString("device_id", null);
				
				// store device_id
				sdLocal.putDeviceId(editionHash, deviceId);
				
				Log.i("register device response", response);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		return deviceId;
	}
	
	public String getAndroidId(){
		SharedPreferencesManager sd = new SharedPreferencesManager(context);
		String androidId = sd.getAndroidId(null);
		
		if (androidId == null) {
			// Falls back to the telephony device id, then a random UUID; only the UUID is
			// persisted, so the other values are read fresh each call.
			androidId = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID); 
		    
			if(androidId == null){
				TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				androidId = mTelephony.getDeviceId();
			}    
			
			if(androidId == null){
				androidId = UUID.randomUUID().toString();
				sd.putAndroidId(androidId);
			}
				    
		}

		return androidId;
	}
}
