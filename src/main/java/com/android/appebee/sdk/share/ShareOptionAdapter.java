/*
 * Feeds ShareOption items to a list as black text rows, with each item's icon on the left.
 */
package com.android.appebee.sdk.share;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

class ShareOptionAdapter extends ArrayAdapter<ShareOption> {

	public ShareOptionAdapter(Context context, List<ShareOption> data) {
		// getView builds every row itself, so this resource id is never inflated.
		super(context, -1, data);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// convertView is ignored, so each call creates a new TextView.
		TextView tv = new TextView(getContext());
		ShareOption item = getItem(position);
		tv.setText(item.getName());
		tv.setTextColor(Color.BLACK);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.getIcon(), null, null,
				null);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		// Five density-independent pixels: at density 2.0 this gives 10 pixels, used for the icon
		// gap and for all four sides.
		int padding = (int) (getContext().getResources().getDisplayMetrics().density * 5);
		tv.setCompoundDrawablePadding(padding);
		tv.setPadding(padding, padding, padding, padding);
		return tv;
	}
}
