/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.content.Context;

/** A pre-market dialog shown for a check-in in a game, on this device. */
public abstract class PreMarketCheckinDialog extends PreMarketDialog {

	protected String deviceId;

	public PreMarketCheckinDialog(Context context, String packageName, String deviceId) {
		super(context, packageName);
		this.deviceId = deviceId;
	}

	@Override
	protected String getAdditionalAnalyticsParams() {
		return String.format("action=checkin&game_package=%s&device_id=%s", packageName, deviceId);
	}
}
