/*
 * Backs a list of promoted apps. Each row shows an icon, name, summary and an install or buy
 * button that opens the app's link with an ACTION_VIEW intent. Icons are requested through
 * ResourceManager with the row position as a tag, and when one arrives the adapter refreshes so
 * the rows redraw.
 */
package com.android.appebee.sdk.ad;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.appebee.sdk.R;

import java.util.List;

public class AppeBeeAppAdapter extends BaseAdapter
{
	private List<AppeBeeApp> applications;
	private Context context;

	public AppeBeeAppAdapter(Context context, List<AppeBeeApp> applications)
	{
		this.applications = applications;
		this.context = context;
	}

	@Override
	public int getCount()
	{
		return applications.size();
	}

	@Override
	public Object getItem(int position)
	{
		return applications.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// Recycled rows are reused; the text, click listener and tag are set again below for the
		// new position.
		if (convertView == null)
			convertView = View.inflate(context, R.layout.item_app, null);
		ImageView icon = (ImageView) convertView.findViewById(R.id.image_thumb);
		TextView appName = (TextView) convertView.findViewById(R.id.textViewAppName);
		TextView appDescription = (TextView) convertView.findViewById(R.id.textViewAppDescription);
		Button buyButton = (Button) convertView.findViewById(R.id.button_buy);
		buyButton.setOnClickListener(onClickListener);
		// The position tag is how the shared click listener finds which app's link to open.
		buyButton.setTag(position);
		AppeBeeApp app = applications.get(position);
		// A price of exactly "0" shows Install; any other value shows, for example, Buy 1.99$ for
		// a price of 1.99.
		buyButton.setText(app.getPrice().equalsIgnoreCase("0") ? "Install" : ("Buy " + app.getPrice() + "$"));
		if (app.getAppIcon() != null)
			icon.setImageBitmap(ResourceManager.instance(context).getImage(app.getAppIcon(), resourceListener, position, true));
		appName.setText(app.getApplicationName());
		appDescription.setText(app.getSummary());
		return convertView;
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(applications.get((Integer) view.getTag()).getAppLink()));
			context.startActivity(intent);
		}
	};
	ResourceManager.ResourceListener resourceListener = new ResourceManager.ResourceListener()
	{
		@Override
		public void onResourceReceived(int tag)
		{
			// notifyDataSetChanged makes the list call getView again for its rows, so the icon
			// lookup runs again.
			AppeBeeAppAdapter.this.getView(tag, null, null);
			AppeBeeAppAdapter.this.notifyDataSetChanged();
		}
	};
}
