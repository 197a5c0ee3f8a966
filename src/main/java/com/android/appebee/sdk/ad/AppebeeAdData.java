/*
 * Holds one ad parsed from a JSON object: its id, image and click URLs, size, type, expansion
 * content and the encoded parameters for reporting views and clicks. fromJSON fills the fields
 * and, if asked, downloads the image over HTTP. It returns this object on success and null when a
 * required key is missing or the image cannot be loaded. The request parameters embed the order
 * and edition ids read from AppebeeAd at parse time. Two instances are equal when they share an
 * id, and the hash code follows the id.
 */
package com.android.appebee.sdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.android.appebee.sdk.views.AppebeeAdView;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONObject;

public class AppebeeAdData
{
	/**
	 * A single reporting endpoint; the command value in each parameter set tells views and clicks
	 * apart.
	 */
	private static final String IMPRESSION_URL = CHttp.DOMAIN + "/web_services/get_sdk_ads.php";
	private Context context;
	private String _id;
	/**
	 * URL of image that download to assign to _image
	 */
	private String _imageUrl;
	/**
	 * Click URL, prefixed with the domain when it is relative
	 */
	private String _clickUrl;
	/**
	 * Encoded parameters for reporting a click
	 */
	private String _clickParams;
	/**
	 * Encoded parameters for reporting an impression
	 */
	private String _impressionParams;
	/**
	 * Size of this ad
	 */
	private AppebeeAdView.AdSize _adSize;
	/**
	 * Downloaded ad image
	 */
	private Bitmap _image;
	private String _expansion;
	/**
	 * Type 1 makes shouldFireWebservice true, and the click URL then comes from ad_url; any other
	 * value takes it from ad_click_url.
	 */
	private int _adType = 0;
	private String adUrl;
	private String adHash;

	public AppebeeAdData(Context ctx)
	{
		this.context = ctx;
	}

	public AppebeeAdData fromJSON(JSONObject jo, AppebeeAdView.AdSize adSize, boolean loadImage)
	{
		if (jo == null)
			return null;
		try
		{
			// ad_id and image_url are required; getString throws when either is missing, and the
			// catch below turns that into a null result.
			_id = jo.getString("ad_id");
			_imageUrl = jo.getString("image_url");
			// ad_type must be read before _clickUrl, since shouldFireWebservice decides which key
			// supplies the click URL.
			_adType = jo.optInt("ad_type", 0);
			adUrl = jo.optString("ad_url", null);
			adHash = jo.optString("hash", null);
			_clickUrl = shouldFireWebservice() ? jo.getString("ad_url") : jo.getString("ad_click_url");
			_adSize = adSize;
			_expansion = jo.optString("expendable_ad", null);
			// An empty expendable_ad string is treated the same as a missing one.
			_expansion = _expansion != null && _expansion.length() == 0 ? null : _expansion;
			if (_clickUrl != null && !_clickUrl.startsWith("http://") && !_clickUrl.startsWith("https://"))
				_clickUrl = CHttp.DOMAIN + _clickUrl;
			// The order and edition ids are copied in now, so they must be set through
			// AppebeeAd.setEditionId before parsing, and a later change does not reach this
			// object.
			_impressionParams = CHttp.buildParams(new String[] { 
					"command", "updateAdsView", 
					"ad_id", _id, 
					"order_id", AppebeeAd.getOrderId(), 
					"hash", adHash, 
					"edition_id", AppebeeAd.getEditionId(), 
					"debug", AppebeeAd.isDebugMode() + "", 
					"device_id", ResourceManager.instance(context).getDeviceId(AppebeeAd.getEditionId()) });
			_clickParams = CHttp.buildParams(new String[] { 
					"command", "updateAdsClicks",
					"ad_id", _id, 
					"order_id", AppebeeAd.getOrderId(), 
					"hash", adHash, 
					"edition_id", AppebeeAd.getEditionId(),
					"debug", AppebeeAd.isDebugMode() + "",
					"device_id", ResourceManager.instance(context).getDeviceId(AppebeeAd.getEditionId()) });
			if (loadImage)
			{
				loadImage();
				// A failed download makes the whole parse return null, though the fields set above
				// remain on this object.
				if (_image == null)
					return null;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
		return this;
	}

	public void loadImage()
	{
		_image = loadImageFromUrl(_imageUrl);
	}

	public Bitmap getImage()
	{
		return _image;
	}

	public String getAdUrl()
	{
		return adUrl;
	}

	public void setAdUrl(String adUrl)
	{
		this.adUrl = adUrl;
	}

	public AppebeeAdView.AdSize getAdSize()
	{
		return _adSize;
	}

	public String getId()
	{
		return _id;
	}

	public String getClickUrl()
	{
		return _clickUrl;
	}

	public String getClickParams()
	{
		return _clickParams;
	}

	public String getAdWsUrl()
	{
		return IMPRESSION_URL;
	}

	public String getImpressionParams()
	{
		return _impressionParams;
	}

	public String getExpansionAd()
	{
		return _expansion;
	}

	public int getAdtype()
	{
		return _adType;
	}

	public void setAdType(int adType)
	{
		_adType = adType;
	}

	public boolean shouldFireWebservice()
	{
		return _adType == 1;
	}

	@Override
	public String toString()
	{
		// Reports only whether an image is loaded, not the bitmap itself.
		return "AdData{" + "id:" + _id 
				+ ", _clickUrl:" + _clickUrl 
				+ ", _image:" + (_image != null) + "}";
	}

	@Override
	public boolean equals(Object o)
	{
		// Ads with the same id compare equal even when their other fields differ, which matches
		// hashCode below.
		return super.equals(o) || (o instanceof AppebeeAdData && ((AppebeeAdData) o).getId().equals(_id));
	}

	@Override
	public int hashCode()
	{
		return _id == null ? 0 : _id.hashCode();
	}

	/**
	 * Does blocking network I/O on the calling thread, so callers such as fromJSON with loadImage
	 * true must run off the main thread.
	 */
	private Bitmap loadImageFromUrl(String image)
	{
		Bitmap mBitmap = null;
		InputStream is = null;
		BufferedInputStream bis = null;

		HttpURLConnection conn = null;
		try
		{
			URL url;
			try
			{
				// A malformed URL yields null instead of an exception.
				url = new URL(image);
			}
			catch (Exception e)
			{
				return null;
			}

			conn = (HttpURLConnection) url.openConnection();
			// Redirects are followed, but only a final 200 response is decoded; any other status
			// returns null.
			conn.setInstanceFollowRedirects(true);
			conn.connect();
			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// Conversion de la InputStream en Bitmap
				is = conn.getInputStream();
				// Reads byte by byte through an 8190-byte buffer into a growable array that starts
				// at 50 bytes, then decodes the whole image at once; BitmapFactory returns null
				// for data it cannot decode.
				bis = new BufferedInputStream(is, 8190);
				ByteArrayBuffer baf = new ByteArrayBuffer(50);
				int current = 0;
				while ((current = bis.read()) != -1)
					baf.append((byte) current);
				byte[] imageData = baf.toByteArray();
				mBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
			}
		}
		catch (IOException e)
		{
		}
		// Cleanup runs both after a successful read and after a swallowed IOException.
		if (is != null)
		{
			try
			{
				is.close();
			}
			catch (IOException e)
			{
			}
		}
		if (conn != null)
			conn.disconnect();
		return mBitmap;
	}
}
