/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here: events are only logged.
 */
package com.heyzap.sdk;

import android.content.Context;

/** Usage events of the SDK's screens. Each is written to the log as "event NAME PACKAGE". */
public final class Analytics {

	private Analytics() {
	}

	public static void trackEvent(Context context, String eventName) {
		Logger.log("event", eventName, context == null ? "" : context.getPackageName());
	}
}
