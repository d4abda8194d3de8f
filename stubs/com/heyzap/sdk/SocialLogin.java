/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No sign-in service (Heyzap or Facebook) is reached here:
 * a sign-in is kept on the device and always succeeds.
 */
package com.heyzap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/** Signs the player in to Social Mode. */
public final class SocialLogin {

	private static final String PREFS = "heyzap_sdk";
	private static final String KEY_SIGNED_IN = "social_signed_in";

	private SocialLogin() {
	}

	/** Reads the stored state, so that it is logged. */
	public static void load(Context context) {
		Logger.log("social login loaded, signed in:", isSignedIn(context));
	}

	public static boolean isSignedIn(Context context) {
		return prefs(context).getBoolean(KEY_SIGNED_IN, false);
	}

	/**
	 * Signs in (source tells which screen asked) and then runs onSuccess on the main thread, as a
	 * sign-in answers later.
	 */
	public static void login(Activity activity, String source, final Runnable onSuccess) {
		Analytics.trackEvent(activity, "social-login-" + source);
		prefs(activity).edit().putBoolean(KEY_SIGNED_IN, true).commit();
		if (onSuccess == null) return;
		new Handler(Looper.getMainLooper()).post(onSuccess);
	}

	private static SharedPreferences prefs(Context context) {
		return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}
}
