/*
 * Plain stand-in for the Google AdMob SDK (com.google.ads), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.google.ads;

/** A request for one ad. Every request here ends in NO_FILL. */
public class AdRequest {

	/** Why no ad came. */
	public enum ErrorCode {
		NO_FILL
	}

	public AdRequest() {
	}
}
