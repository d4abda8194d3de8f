/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.util.Log;

/** Writes the SDK's messages to the device log under the tag HeyzapSDK. */
public final class Logger {

	public static final String TAG = "HeyzapSDK";

	private Logger() {
	}

	/** Logs the parts, separated by spaces. */
	public static void log(Object... parts) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) sb.append(' ');
			sb.append(parts[i]);
		}
		Log.d(TAG, sb.toString());
	}
}
