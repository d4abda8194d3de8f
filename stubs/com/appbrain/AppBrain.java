/*
 * Plain stand-in for the AppBrain SDK (com.appbrain), written from this game's calls only.
 * No ad service is reached here: no offer wall or interstitial is ever shown, and no remote
 * setting is ever fetched.
 */
package com.appbrain;

import android.app.Activity;
import android.content.Context;

/** Entry point: remote settings and the ads it would show. */
public final class AppBrain {

	private static final Settings SETTINGS = new Settings();
	private static final Ads ADS = new Ads();

	private AppBrain() {
	}

	/** Nothing to set up here. */
	public static void init(Context context) {
	}

	public static Settings getSettings() {
		return SETTINGS;
	}

	public static Ads getAds() {
		return ADS;
	}

	/** Settings that would come from the server; none do, so each read gives its default. */
	public static final class Settings {

		private Settings() {
		}

		public String get(String key, String defaultValue) {
			return defaultValue;
		}
	}

	/** The ads it would show; there are none. */
	public static final class Ads {

		private Ads() {
		}

		/** No offer wall is served: shows nothing. */
		public void showOfferWall(Context context) {
		}

		/** No interstitial is served: shows nothing and says so. */
		public boolean maybeShowInterstitial(Activity activity) {
			return false;
		}
	}
}
