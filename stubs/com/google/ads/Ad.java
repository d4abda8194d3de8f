/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.google.ads;

/** Something that loads an ad and reports the outcome to an AdListener. */
public interface Ad {

	void loadAd(AdRequest request);

	void setAdListener(AdListener listener);
}
