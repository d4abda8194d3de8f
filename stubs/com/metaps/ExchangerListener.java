/*
 * Plain stand-in for the Metaps SDK (com.metaps), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.metaps;

import android.app.Activity;

/** Told what became of a full-screen offer. Here only onShowNotPossible is ever called. */
public interface ExchangerListener {

	void onStartWaiting(Activity activity);

	void onShow(Activity activity);

	/** No offer could be shown; reason is one of the Exchanger.REASON_ values. */
	boolean onShowNotPossible(Activity activity, int reason);

	void onDismiss(Activity activity, int requestCode);
}
