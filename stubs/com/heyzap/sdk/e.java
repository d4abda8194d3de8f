/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import java.io.OutputStream;

/** The SDK's entry points: load, check-in, and the screens it opens. */
public final class e {

	/** Where the check-in screenshot is saved, in the app's files folder. */
	static final String SCREENSHOT_FILE = "hzSdkImage.png";

	private e() {
	}

	/**
	 * Readies the SDK for this game. With showSocialPrompt, a player not yet signed in is asked
	 * to turn on Social Mode (SocialModeFacebookPrompt); this game passes false.
	 */
	public static void load(Context context, boolean showSocialPrompt) {
		Logger.log("loaded for", context.getPackageName());
		SocialLogin.load(context);
		if (showSocialPrompt && !SocialLogin.isSignedIn(context)) showSocialPrompt(context);
	}

	/** The sign-in here starts no activity, so no result is the SDK's. */
	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log("activity result", requestCode, resultCode);
	}

	/**
	 * Checks the player in to this game. With the Heyzap app installed, that app is opened for
	 * it; otherwise a screenshot of the game is taken and PreMarketScreenshotDialog is shown and
	 * returned.
	 */
	public static PreMarketScreenshotDialog checkin(Context context) {
		Analytics.trackEvent(context, "checkin-called");
		if (SdkUtils.isHeyzapInstalled(context)) {
			Intent intent = context.getPackageManager().getLaunchIntentForPackage(SdkUtils.HEYZAP_PACKAGE);
			if (intent != null) {
				intent.putExtra("packageName", context.getPackageName());
				intent.putExtra("gameName", SdkUtils.getAppLabel(context));
				if (!(context instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(intent);
				return null;
			}
		}
		PreMarketScreenshotDialog dialog = new PreMarketScreenshotDialog(context, context.getPackageName(), SdkUtils.getDeviceId(context), takeScreenshot(context));
		dialog.show();
		return dialog;
	}

	/** Opens and returns the prompt to turn on Social Mode. */
	public static SocialModeFacebookPrompt showSocialPrompt(Context context) {
		SocialModeFacebookPrompt prompt = new SocialModeFacebookPrompt(context);
		prompt.show();
		return prompt;
	}

	/** Opens and returns the invitation to play this game with friends on Heyzap. */
	public static PreMarketPlayFriendsDialog showPlayWithFriends(Context context, String playerId) {
		PreMarketPlayFriendsDialog dialog = new PreMarketPlayFriendsDialog();
		dialog.init(context, context.getPackageName());
		dialog.playerId = playerId;
		Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
		dialog.imageDrawable = icon != null ? icon : DrawableHelper.getDrawable(context, "heyzap_circle.png");
		dialog.setView(dialog.buildDialogView());
		dialog.show();
		return dialog;
	}

	/**
	 * Draws the activity's window at most 480 px wide and saves it as SCREENSHOT_FILE; null when
	 * there is no laid-out window.
	 */
	private static Bitmap takeScreenshot(Context context) {
		if (!(context instanceof Activity)) return null;
		View root = ((Activity) context).getWindow().getDecorView();
		int w = root.getWidth();
		int h = root.getHeight();
		if (w <= 0 || h <= 0) return null;
		float s = Math.min(1f, 480f / w);
		Bitmap shot = Bitmap.createBitmap(Math.max(1, (int) (w * s)), Math.max(1, (int) (h * s)), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(shot);
		canvas.scale(s, s);
		root.draw(canvas);
		try {
			OutputStream out = context.openFileOutput(SCREENSHOT_FILE, Context.MODE_PRIVATE);
			try {
				shot.compress(Bitmap.CompressFormat.PNG, 100, out);
			} finally {
				out.close();
			}
		} catch (Exception ex) {
			Logger.log("screenshot not saved", ex);
		}
		return shot;
	}
}
