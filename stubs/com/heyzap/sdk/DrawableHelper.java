/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here, and no art is shipped:
 * every image is a plain placeholder made in code, a solid-colour bitmap or a rounded shape.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

/** Gives the SDK's images by file name. */
public final class DrawableHelper {

	private DrawableHelper() {
	}

	/**
	 * A solid bitmap standing for the named image, in the size the SDK's layouts expect (in px;
	 * the games intro frame has room for the icon slot at 86,35-223,172 and the pin at 132,0).
	 */
	public static Bitmap getBitmap(Context context, String name) {
		int w = 48, h = 48, color = 0xff808080;
		if (name.startsWith("gamesintro_frame")) {
			w = 310; h = 210; color = 0xff2b2b2b;
		} else if (name.startsWith("pin_heyzap") || name.startsWith("heyzap_circle")) {
			w = 46; h = 46; color = 0xffff6a00;
		} else if (name.startsWith("dialog_users_ratings")) {
			w = 190; h = 38; color = 0xfffebe1f;
		} else if (name.startsWith("dialog_banner")) {
			w = 320; h = 134; color = 0xff1f2f44;
		} else if (name.endsWith("_bg.png")) {
			w = 320; h = 80; color = 0xff333333;
		}
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		return bitmap;
	}

	/** A drawable for the named image: a rounded shape for nine-patch names, else getBitmap. */
	public static Drawable getDrawable(Context context, String name) {
		if (name.endsWith(".9.png")) return roundedShape(0xff2b2b2b, 0xff555555, context);
		return new BitmapDrawable(context.getResources(), getBitmap(context, name));
	}

	public static void setBackgroundDrawable(View view, String name) {
		view.setBackgroundDrawable(getDrawable(view.getContext(), name));
	}

	/** Sets the background, then runs done (the image is at hand at once here). */
	public static void setBackgroundDrawable(Context context, View view, String name, Runnable done) {
		view.setBackgroundDrawable(getDrawable(context, name));
		if (done != null) done.run();
	}

	public static void setImageDrawable(Context context, ImageView view, String name) {
		view.setImageDrawable(getDrawable(context, name));
	}

	/** The sign-in button's background: a rounded blue shape. */
	public static Drawable getFacebookButtonBackground(Context context) {
		return roundedShape(0xff3b5998, 0xff29447e, context);
	}

	private static Drawable roundedShape(int fill, int stroke, Context context) {
		float density = context.getResources().getDisplayMetrics().density;
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(fill);
		shape.setStroke((int) (1 * density + 0.5f), stroke);
		shape.setCornerRadius(6 * density);
		return shape;
	}
}
