/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.content.pm.PackageManager;
import android.provider.Settings;
import java.io.File;

/** Small helpers: sizes, files, and facts about this device and game. */
public final class SdkUtils {

	/** Package of the Heyzap app, which does the check-ins when it is installed. */
	public static final String HEYZAP_PACKAGE = "com.heyzap.android";

	private SdkUtils() {
	}

	public static int dpToPx(Context context, int dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/** Path of the file name in the app's files folder, or null when there is no such file. */
	public static String getAbsolutePath(Context context, String name) {
		File file = context.getFileStreamPath(name);
		return file.exists() ? file.getAbsolutePath() : null;
	}

	/** Whether the Heyzap app is installed, asked of the package manager. */
	public static boolean isHeyzapInstalled(Context context) {
		try {
			context.getPackageManager().getPackageInfo(HEYZAP_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** The game's name: the label of the application. */
	public static String getAppLabel(Context context) {
		CharSequence label = context.getPackageManager().getApplicationLabel(context.getApplicationInfo());
		return label == null ? context.getPackageName() : label.toString();
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}
}
