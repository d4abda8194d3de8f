/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * A toast the player can touch: a view shown in a window of its own over the activity, through
 * the window manager. Subclasses add their views and may change getWmParams.
 */
public class ClickableToast extends FrameLayout {

	private final WindowManager windowManager;
	private boolean showing;

	public ClickableToast(Context context) {
		super(context);
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
	}

	/** The window: an application window over the activity, sized to its content, centred. */
	public WindowManager.LayoutParams getWmParams() {
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
		params.format = PixelFormat.TRANSLUCENT;
		params.width = WindowManager.LayoutParams.WRAP_CONTENT;
		params.height = WindowManager.LayoutParams.WRAP_CONTENT;
		params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
		params.gravity = Gravity.CENTER;
		return params;
	}

	/** Adds the toast's window; does nothing when it is already shown. */
	public void show() {
		if (showing) return;
		try {
			windowManager.addView(this, getWmParams());
			showing = true;
		} catch (RuntimeException e) {
			Logger.log("cannot show", getClass().getSimpleName(), e);
		}
	}

	/** Removes the toast's window; does nothing when it is not shown. */
	public void hide() {
		if (!showing) return;
		showing = false;
		try {
			windowManager.removeView(this);
		} catch (RuntimeException e) {
			Logger.log("cannot hide", getClass().getSimpleName(), e);
		}
	}

	public boolean isShowing() {
		return showing;
	}
}
