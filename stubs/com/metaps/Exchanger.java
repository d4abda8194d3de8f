/*
 * Plain stand-in for the Metaps SDK (com.metaps), written from this game's calls only.
 * No ad service is reached here and no ad is ever served: a full-screen request reports that
 * nothing can be shown.
 */
package com.metaps;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/** Entry point of the offer exchange. */
public final class Exchanger {

	/** Reason given to onShowNotPossible: there is no offer. */
	public static final int REASON_NO_OFFER = 1;

	private Exchanger() {
	}

	/** Nothing to start here. */
	public static void start(Activity activity, String applicationId, int mode, boolean testMode) {
	}

	/**
	 * Shows nothing. listener, or else the activity when it is a listener, is told on the main
	 * thread that no offer can be shown.
	 */
	public static void showFullScreen(final Activity activity, ExchangerListener listener, boolean testMode) {
		if (listener == null && activity instanceof ExchangerListener) listener = (ExchangerListener) activity;
		if (listener == null) return;
		final ExchangerListener target = listener;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				target.onShowNotPossible(activity, REASON_NO_OFFER);
			}
		});
	}
}
