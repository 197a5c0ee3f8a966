/*
 * Requests up to ten related apps for an edition from the ads web service on a worker thread. Each
 * element of the returned JSON array is converted with AppeBeeApp.fromJson, and the resulting list
 * is passed to the listener on the main thread.
 */
package com.android.appebee.sdk.ad.task;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.android.appebee.sdk.ad.AppeBeeApp;
import com.android.appebee.sdk.ad.CHttp;
import com.android.appebee.sdk.ad.ResourceManager;
import com.android.appebee.sdk.ad.listener.GetAppWallListener;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class GetAppWallTask extends AsyncTask<Void, Void, Void> {

	private static final String NUMBER_OF_APPS = "10";

	private Context context;
	private GetAppWallListener appWallListener;
	private List<AppeBeeApp> appeBeeApps;
	private String editionId;

	public GetAppWallTask(Context context, String editionId, GetAppWallListener appWallListener) {
		this.context = context;
		this.editionId = editionId;
		this.appWallListener = appWallListener;
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		// The list is created here, before doInBackground runs, so the background loop always has
		// a list to add to.
		appeBeeApps = new ArrayList<AppeBeeApp>();
	}

	@Override
	protected Void doInBackground(Void... nothing) {
		String target = "/web_services/get_sdk_ads.php";
		String[] params = {
				"command", "getRelatedApps",
				"edition_id", editionId,
				"number_of_apps", NUMBER_OF_APPS,
				"device_id", ResourceManager.instance(context).getDeviceId(editionId)
		};

		try {
			String response = new CHttp(null).doRequest(target, params);
			Log.i("Get Related apps response", response);
			JSONArray applications = new JSONArray(response);
			for(int i = 0; i < applications.length(); i++){
				appeBeeApps.add(AppeBeeApp.fromJson(applications.getJSONObject(i)));
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// onComplete runs even after a failed request or parse. In that case the list holds only
		// the apps added before the error, possibly none.
		appWallListener.onComplete(appeBeeApps);
	}
}
