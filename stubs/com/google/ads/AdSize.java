/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.google.ads;

/** The size of a banner slot. Only the standard banner is used. */
public class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
