/*
 * Shows an ad in a PopupWindow over a given parent view, with a close button in its top-right
 * corner. The constructor only records settings and works out the image size. displayPopUp starts
 * a background task that fetches the close-button bitmap, and only after that finishes does
 * fetchAd build the layout and create the ad view on the UI thread. The popup itself is created
 * and shown later, when the ad view reports a loaded ad through appebeeAdListener, and any popup
 * already showing is replaced. Closing it by the button, by an ad click or otherwise runs
 * dismissListener, which releases the content and notifies the caller's listener.
 */
package com.android.appebee.sdk.ad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.AsyncTask;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.android.appebee.sdk.ad.listener.AppebeeAdListener;
import com.android.appebee.sdk.views.AppebeeAdView;

public class AppeBeeAdPopUp
{
	/**
	 * Close button image URL, used both as the cache key and as the download source in
	 * LoadImageResourcesTask.
	 */
	private static final String CLOSE_BUTTON_BG_URL = CHttp.DOMAIN + "/sdk/res/drawable-nodpi/x-button.png";
	private Context context;
	private PopupWindow popupWindow;
	private RelativeLayout contentView;
	private RelativeLayout imageContainer;
	private AppebeeAdView adView;
	private AppebeeAdView.AdSize adSize;
	private PopupWindow.OnDismissListener onDismissListener;
	private AppebeeAdListener adListener;
	/**
	 * Offsets passed to showAtLocation, measured relative to gravity in the parent view's window;
	 * originY gets 20 extra pixels for FULL ads.
	 */
	private int originX;
	private int originY;
	private int imageWidth;
	private int imageHeight;
	private View parentView;
	private int gravity;
	/**
	 * Written on the background thread before fetchAd reads it; it stays null if the image could
	 * neither be found nor loaded, and the close button then keeps its default background.
	 */
	private Bitmap closeButtonBG;
	private String editionId;

	/**
	 * Image dimensions are computed once here from the current display metrics, so they stay fixed
	 * for this instance.
	 */
	public AppeBeeAdPopUp(String editionId, Context context, View parent, int gravity, AppebeeAdView.AdSize adSize, int originXpx, int originYpx, PopupWindow.OnDismissListener onDismiss, AppebeeAdListener listener)
	{
		this.editionId = editionId;
		this.context = context;
		this.adSize = adSize;
		this.originX = originXpx;
		this.originY = originYpx;
		this.parentView = parent;
		this.gravity = gravity;
		this.onDismissListener = onDismiss;
		this.adListener = listener;
		//parse ad size and calculate image dimension
		parseSize();
	}

	/**
	 * Each call starts a new task and so builds fresh content and a new ad view; the popup appears
	 * only once that ad has loaded.
	 */
	public void displayPopUp()
	{
		new LoadImageResourcesTask().execute();
	}

	/**
	 * parse ad size and calculate corresponding image dimension
	 */
	private void parseSize()
	{
		//get device dimension
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		int deviceWidth = metrics.widthPixels;
		int deviceHeight = metrics.heightPixels;
		//calculate image size
		if (adSize.name().equalsIgnoreCase("FULL"))
		{
			//use 90% of device width/height to show
			double ipHeight = (deviceHeight * 0.9);
			double ipWidth = (deviceWidth * 0.9);
			// Width comes from 90% of device width, height from 90% of device height, each
			// rounded up by one; a 1080x1920 screen gives 973x1729.
			imageWidth = (int) ipWidth + 1;
			imageHeight = (int) ipHeight + 1;
		}
		else
		{
			// Other sizes carry their dimensions in the constant name: underscores are dropped and
			// the rest is split on x, so a name such as _320x50 gives 320 by 50. A name that does
			// not split into exactly two parts leaves both dimensions at 0, and a non-numeric part
			// makes Integer.valueOf throw NumberFormatException.
			String adSize_s = adSize.name().replace("_", "");
			String[] widthAndHeight = adSize_s.split("x");
			if (widthAndHeight != null && widthAndHeight.length == 2)
			{
				imageWidth = Integer.valueOf(widthAndHeight[0]);
				imageHeight = Integer.valueOf(widthAndHeight[1]);
			}
		}
		Log.i("display", "width:" + deviceWidth + "height:" + deviceHeight);
		Log.i("image size to be displayed", "width:" + imageWidth + ",height:" + imageHeight);
	}

	//listeners
	AppebeeAdListener appebeeAdListener = new AppebeeAdListener()
	{
		@Override
		public void onLoadAdStarted(AppebeeAdView appeBeeAdView)
		{

		}

		@Override
		public void onLoadAdFinished(AppebeeAdView appeBeeAdView)
		{
			// A view without ad data means loading failed; no popup is shown then, but the
			// caller's listener is still notified.
			if (appeBeeAdView != null && appeBeeAdView._adData != null)
			{    //receive ad successfully
				//remove old ad without the dismiss listener, which would clear the new content
				if (popupWindow != null && popupWindow.isShowing())
				{
					popupWindow.setOnDismissListener(null);
					popupWindow.dismiss();
				}
				popupWindow = new PopupWindow(contentView, imageWidth, imageHeight);
				popupWindow.setOnDismissListener(dismissListener);
				// FULL ads are shown 20 pixels lower than the requested origin; other sizes use
				// originY as given.
				popupWindow.showAtLocation(parentView, gravity, originX,
					AppeBeeAdPopUp.this.adSize.name().equalsIgnoreCase("FULL")
					? (originY + 20) : originY);
				adListener.onLoadAdFinished(null);
			}
			else
			{
				//not receive ad
				adListener.onLoadAdFinished(null);
			}
		}

		@Override
		public void onAdClicked(AppebeeAdView appeBeeAdView)
		{
			// Dismissing here runs dismissListener, so the caller hears about the close just as it
			// does for the close button.
			if (popupWindow != null && popupWindow.isShowing())
				popupWindow.dismiss();
		}
	};

	private void fetchAd()
	{
		//initialize values and resources
		AppebeeAd.setEditionId(editionId, context);
		contentView = new RelativeLayout(context);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		imageContainer = new RelativeLayout(context);
		RelativeLayout.LayoutParams ipl = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		imageContainer.setLayoutParams(ipl);
		// The view gets appebeeAdListener rather than the caller's adListener, so this class can
		// show the popup before passing the result on.
		adView = new AppebeeAdView(context, adSize, -1L, appebeeAdListener);
		adView.setLayoutParams(new ViewGroup.LayoutParams(imageWidth, imageHeight));
		//draw rounded rect border
		float[] outerRadii = { 4, 4, 4, 4, 4, 4, 4, 4 };
		// Black rounded border with 4 px corner radii and 1 px padding, drawn behind the ad image.
		ShapeDrawable d = new ShapeDrawable(new RoundRectShape(outerRadii, null, new float[] { 4, 4, 4, 4, 4, 4, 4, 4 }));
		d.getPaint().setStrokeWidth(2);
		d.setPadding(1, 1, 1, 1);
		d.getPaint().setColor(Color.BLACK);
		adView.setBackgroundDrawable(d);
		//create close button
		Button b = new Button(context);
		int closeButtonSize = 20;
		// Close button size follows image height: over 400 px gives 60, over 90 gives 30,
		// otherwise 20, so a 250 px high ad gets a 30 px button.
		if (imageHeight > 400)
			closeButtonSize = 60;
		else if (imageHeight > 90)
			closeButtonSize = 30;
		RelativeLayout.LayoutParams crossButtonLP = new RelativeLayout.LayoutParams(closeButtonSize, closeButtonSize);
		crossButtonLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		crossButtonLP.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		crossButtonLP.setMargins(0, 2, 2, 0);
		b.setLayoutParams(crossButtonLP);
		if (closeButtonBG != null)
			b.setBackgroundDrawable(new BitmapDrawable(context.getResources(), Bitmap.createScaledBitmap(closeButtonBG, closeButtonSize, closeButtonSize, false)));
		b.setOnClickListener(onClickListener);
		imageContainer.addView(adView);
		contentView.addView(imageContainer);
		contentView.addView(b);
	}

	View.OnClickListener onClickListener = new View.OnClickListener()
	{
		@Override
		public void onClick(View view)
		{
			// The button is only on screen inside a shown popup, so popupWindow has been set by
			// the time it is clicked.
			popupWindow.dismiss();
		}
	};

	PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener()
	{
		@Override
		public void onDismiss()
		{
			// Clearing this drops the reference to the content once the popup is gone; a new fetch
			// rebuilds it. The ad listener stays, since a new fetch hands it to the new ad view.
			contentView = null;
			// The caller's listener is called without a null check, so the constructor must be
			// given a non-null one.
			onDismissListener.onDismiss();
		}
	};

	private class LoadImageResourcesTask extends AsyncTask<Void, Void, Void>
	{
		@Override
		protected Void doInBackground(Void... params)
		{
			// Checks ResourceManager's cache first and downloads only on a miss, storing a
			// successful download back under the same URL.
			closeButtonBG = ResourceManager.instance(context).getImage(CLOSE_BUTTON_BG_URL);
			if (closeButtonBG == null)
			{
				closeButtonBG = ResourceManager.instance(context).loadImage(CLOSE_BUTTON_BG_URL);
				if (closeButtonBG != null)
					ResourceManager.instance(context).addImage(CLOSE_BUTTON_BG_URL, closeButtonBG, true);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result)
		{
			super.onPostExecute(result);
			// onPostExecute runs on the UI thread, so views can be built here, and fetchAd only
			// starts once the close-button bitmap is ready.
			fetchAd();
		}
	}
}
