/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served: the view stays empty and every load
 * reports NO_FILL, so the caller's own fallback banner shows.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.RelativeLayout;

/** A banner slot: a real, empty view that can be placed in a layout. */
public class AdView extends RelativeLayout implements Ad {

	private AdListener adListener;
	private boolean destroyed;

	public AdView(Activity activity, AdSize adSize, String adUnitId) {
		super(activity);
	}

	/**
	 * Reports NO_FILL later on the main thread, to the listener set by then: the game sets it
	 * right after loadAd, and its listener changes views.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!destroyed && adListener != null) {
					adListener.onFailedToReceiveAd(AdView.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** After this no load result is reported. */
	public void destroy() {
		destroyed = true;
		adListener = null;
	}
}
