/*
 * Shows a grid of promoted apps for the edition id passed in the starting intent. onCreate shows a
 * progress dialog and starts GetAppWallTask with the listener below. The listener dismisses the
 * dialog and, on success, stores the list and installs an adapter. Tapping a cell opens that
 * entry's getAppLink URL with an ACTION_VIEW intent.
 */
package com.android.appebee.sdk.views;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.appebee.sdk.R;
import com.android.appebee.sdk.ad.AppeBeeApp;
import com.android.appebee.sdk.ad.AppeBeeAppAdapter;
import com.android.appebee.sdk.ad.listener.GetAppWallListener;
import com.android.appebee.sdk.ad.task.GetAppWallTask;

import java.util.List;

public class AppWallActivity extends Activity {

	private Context context;
	private GridView gridView;
	private AppeBeeAppAdapter appeBeeAppAdapter;
	private ProgressDialog dialog;
	public final static String EDITION_ID = "edition_id";
	private String editionId;
	private List<AppeBeeApp> applications;

	/**
	 * Indexes the list saved by onComplete; the grid only has cells after that callback has set
	 * both the adapter and the list.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View v, int position,
				long id) {
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri
					.parse(applications.get(position).getAppLink()));
			context.startActivity(browserIntent);

		}
	};

	private final static int LOAD_APPS = 0;
	GetAppWallListener appWallListener = new GetAppWallListener() {

		@Override
		public void onFailed() {
			// On failure only the dialog goes away, and the grid stays without an adapter.
			removeDialog(LOAD_APPS);
		}

		@Override
		public void onComplete(List<AppeBeeApp> applications) {
			// removeDialog also drops the cached dialog, so a later showDialog(LOAD_APPS) builds a
			// fresh one.
			removeDialog(LOAD_APPS);
			AppWallActivity.this.applications = applications;
			appeBeeAppAdapter = new AppeBeeAppAdapter(context, applications);
			gridView.setAdapter(appeBeeAppAdapter);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.app_wall_activity);
		context = this;
		editionId = getIntent().getStringExtra(EDITION_ID);
		gridView = (GridView) findViewById(R.id.grid_apps);
		showDialog(LOAD_APPS);
		new GetAppWallTask(context, editionId, appWallListener).execute();
		gridView.setOnItemClickListener(onItemClickListener);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case LOAD_APPS:
			// ProgressDialog.show already displays the dialog; it is also kept in a field.
			this.dialog = ProgressDialog.show(context, null,
					"Connecting...");
			dialog=this.dialog;
			break;

		default:
			dialog = null;
		}
		return dialog;
	}

}
