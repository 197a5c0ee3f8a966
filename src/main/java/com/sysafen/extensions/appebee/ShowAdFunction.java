/*
 * Native function that creates an Appebee ad popup centered over the current activity's window and
 * calls displayPopUp on it. The edition ID and an index into AppebeeAdView.AdSize arrive as the
 * two arguments, and the attached listeners only log lifecycle events. The popup is held in a
 * field, so each call replaces the previous reference. Exceptions are caught and logged, and the
 * function returns null to ActionScript.
 */
package com.sysafen.extensions.appebee;

import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.adobe.fre.FREContext;
import com.adobe.fre.FREFunction;
import com.adobe.fre.FREObject;
import com.android.appebee.sdk.ad.AppeBeeAdPopUp;
import com.android.appebee.sdk.ad.listener.AppebeeAdListener;
import com.android.appebee.sdk.views.AppebeeAdView;
import com.sysafen.extensions.appebee.utility.ExtLog;

public class ShowAdFunction implements FREFunction {
    private AppeBeeAdPopUp appeBeeAdPopUp;

    @Override
    public FREObject call(FREContext context, FREObject[] arguments) {
        try {
            ExtLog.info("Trying to show appebee ads");
            String strEditionID = arguments[0].getAsString();
            // nSize indexes AdSize.values() directly: for example, 1 picks the second declared
            // size, and an out-of-range value throws into the catch below.
            int nSize = arguments[1].getAsInt();

            // The decor view is the root of the activity window and serves as the popup's parent.
            View parentView = context.getActivity().getWindow().getDecorView();
            AppebeeAdView.AdSize[] adSizes = AppebeeAdView.AdSize.values();
            // Logs every index with its size name, so callers can see which nSize selects which
            // size.
            for (int i = 0; i < adSizes.length; i++) {
                ExtLog.info("Ad size: " + i + " = " + adSizes[i].toString());
            }

            appeBeeAdPopUp = new AppeBeeAdPopUp(strEditionID, context.getActivity(), parentView, Gravity.CENTER, adSizes[nSize], 0, 0,  new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ExtLog.info("onDismiss");
                }
            }, new AppebeeAdListener() {
                @Override
                public void onLoadAdStarted(AppebeeAdView adView) {
                    ExtLog.info("onLoadAdStarted");
                }

                @Override
                public void onLoadAdFinished(AppebeeAdView adView) {
                    ExtLog.info("onLoadAdFinished");
                }

                @Override
                public void onAdClicked(AppebeeAdView adView) {
                    ExtLog.info("onAdClicked");
                }
            });
            // Starts the one load; the popup shows itself when the ad arrives.
            appeBeeAdPopUp.displayPopUp();
        } catch (Exception e) {
            ExtLog.error("ShowAdFunction: Failed to show appebee ads with error:", e.getMessage());
        }

        return null;
    }

}
