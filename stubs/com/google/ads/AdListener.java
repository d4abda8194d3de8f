/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.google.ads;

/** Receives the outcome of an ad load. Here only onFailedToReceiveAd is ever called. */
public interface AdListener {

	void onReceiveAd(Ad ad);

	void onFailedToReceiveAd(Ad ad, AdRequest.ErrorCode errorCode);

	void onPresentScreen(Ad ad);

	void onDismissScreen(Ad ad);

	void onLeaveApplication(Ad ad);
}
