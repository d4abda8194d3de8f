/*
 * Checks the main screen's check-in button offline, driven by the stored preference hzap. With "0"
 * the button is gone; with "1" a click opens the SDK's screenshot dialog, and its skip button
 * closes the dialog and logs a tracking event. mainWithConfig writes the preference before
 * building the activity, because the screen reads it at creation. It then idles the main looper so
 * posted setup work has run before any view is checked.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.heyzap.sdk.PreMarketDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/** The check-in button of the main screen, offline (heyzapConfig from prefs "hzap"). */
@RunWith(RobolectricTestRunner.class)
public class HeyzapButtonTest {

	private static MainActivity mainWithConfig(String hzap) {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// commit, unlike apply, returns only after the value is written, so onCreate is sure to
		// read it.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putString("hzap", hzap).commit();
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return a;
	}

	@Test
	public void configZeroHidesTheButton() {
		assertEquals(View.GONE, mainWithConfig("0").findViewById(R.id.btnHZ).getVisibility());
	}

	@Test
	public void clickShowsTheScreenshotDialogAndSkipClosesIt() {
		MainActivity a = mainWithConfig("1");
		View button = a.findViewById(R.id.btnHZ);
		assertEquals(View.VISIBLE, button.getVisibility());
		assertTrue(button.performClick());
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		View root = dialog.getWindow().getDecorView();
		assertTrue(hasText(root, "This is your screenshot"));
		// The log is cleared so only events logged by the skip click are searched.
		ShadowLog.clear();
		assertTrue(root.findViewById(PreMarketDialog.SKIP_BUTTON_ID).performClick());
		assertFalse(dialog.isShowing());
		boolean tracked = false;
		// Any HeyzapSDK line starting with this event prefix counts; neither order nor number of
		// lines matters.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("HeyzapSDK"))
			tracked |= item.msg.startsWith("event skip-button-clicked-screenshot");
		assertTrue(tracked);
	}

	/**
	 * Depth-first walk of the view tree: returns true at the first TextView whose text contains
	 * part, and false if none does.
	 */
	private static boolean hasText(View v, String part) {
		if (v instanceof TextView && ((TextView) v).getText().toString().contains(part)) return true;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				if (hasText(((android.view.ViewGroup) v).getChildAt(i), part)) return true;
		return false;
	}
}
