package com.android.appebee.sdk.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One related app of the app wall, as the server lists it.
 */
public class AppeBeeApp
{
	private String applicationName;
	private String summary;
	private String price;
	private String appIcon;
	private String appLink;

	/**
	 * Name, price and link are required; summary and icon may be missing.
	 */
	public static AppeBeeApp fromJson(JSONObject jo) throws JSONException
	{
		AppeBeeApp app = new AppeBeeApp();
		// getString throws JSONException when a required key is missing, so one incomplete entry
		// rejects the whole app.
		app.applicationName = jo.getString("application_name");
		// With a null default, a missing summary or icon leaves the field null. Callers must check
		// for it.
		app.summary = jo.optString("summary", null);
		app.price = jo.getString("price");
		app.appIcon = jo.optString("app_icon", null);
		app.appLink = jo.getString("app_link");
		return app;
	}

	public String getApplicationName()
	{
		return applicationName;
	}

	public String getSummary()
	{
		return summary;
	}

	public String getPrice()
	{
		return price;
	}

	public String getAppIcon()
	{
		return appIcon;
	}

	public String getAppLink()
	{
		return appLink;
	}
}
