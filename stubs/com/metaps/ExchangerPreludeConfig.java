/*
 * Plain stand-in for the Metaps SDK (com.metaps), written from this game's calls only.
 * No ad service is reached here and no ad is ever served.
 */
package com.metaps;

/** How the icon strip would look. */
public class ExchangerPreludeConfig {

	private int iconSize;

	public ExchangerPreludeConfig() {
	}

	public void setIconSize(int iconSize) {
		this.iconSize = iconSize;
	}

	int getIconSize() {
		return iconSize;
	}
}
