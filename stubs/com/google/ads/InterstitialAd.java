/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served: every load reports NO_FILL, so the
 * caller's fallback runs, and show() shows nothing.
 */
package com.google.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** A full-screen ad that never arrives. */
public class InterstitialAd implements Ad {

	private AdListener adListener;

	public InterstitialAd(Activity activity, String adUnitId) {
	}

	/**
	 * Reports NO_FILL later on the main thread, to the listener set by then: the game sets it
	 * right after loadAd.
	 */
	public void loadAd(AdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (adListener != null) {
					adListener.onFailedToReceiveAd(InterstitialAd.this, AdRequest.ErrorCode.NO_FILL);
				}
			}
		});
	}

	public void setAdListener(AdListener listener) {
		adListener = listener;
	}

	/** No ad was received, so there is nothing to show. */
	public void show() {
	}
}
