/*
 * Drives the prompt screens inside a Robolectric activity: each test opens a screen through e,
 * runs the main looper with idle so that posted work is done, then checks views and windows. find
 * walks a view tree depth first and returns the first view of the type whose text contains the
 * given words, or the first of that type when text is null; shown scans the root views of all
 * windows.
 */
package com.heyzap.sdk;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The screens the SDK opens on its own (this game never asks for them). */
@RunWith(RobolectricTestRunner.class)
public class SocialModeFacebookPromptTest {

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static View find(View v, Class<?> type, String text) {
		// With text given, the view is cast to TextView, so type must be TextView or a subclass
		// such as Button.
		if (type.isInstance(v) && (text == null || ((TextView) v).getText().toString().contains(text))) return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = find(((ViewGroup) v).getChildAt(i), type, text);
				if (found != null) return found;
			}
		return null;
	}

	private static boolean shown(Class<?> type) {
		for (View v : WindowManagerGlobal.getInstance().getWindowViews())
			if (type.isInstance(v)) return true;
		return false;
	}

	@Test
	public void facebookPromptShowsAndIsReplacedAfterSignIn() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		SocialModeFacebookPrompt prompt = e.showSocialPrompt(activity);
		idle();
		assertTrue(prompt.isShowing());
		assertTrue(shown(SocialModeFacebookPrompt.class));
		assertNotNull(find(prompt, TextView.class, "Turn on Social Mode"));
		// The intro image is drawn on a thread of its own, then set on the main thread.
		for (int i = 0; i < 1000 && prompt.introImage.getBackground() == null; i++) {
			Thread.sleep(10);
			idle();
		}
		// The loop above polls up to 1000 times with 10 ms sleeps, about 10 seconds, idling the
		// main looper on each pass so that the image set from the other thread can land.
		assertNotNull(prompt.introImage.getBackground());
		assertTrue(find(prompt, Button.class, "Sign in with Facebook").performClick());
		idle();
		assertTrue(SocialLogin.isSignedIn(activity));
		assertFalse(prompt.isShowing());
		assertFalse(shown(SocialModeFacebookPrompt.class));
		// After sign-in, a different prompt's window is shown in place of the first.
		assertTrue(shown(SocialModeHeyzapPrompt.class));

		SocialModeFacebookPrompt second = e.showSocialPrompt(activity);
		idle();
		// The back key is handled, so dispatchKeyEvent returns true, and it closes the second
		// prompt.
		assertTrue(second.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(second.isShowing());
	}

	@Test
	public void playWithFriendsDialogShowsTheGameAndInstallClosesIt() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PreMarketPlayFriendsDialog dialog = e.showPlayWithFriends(activity, "p1");
		idle();
		assertTrue(dialog.isShowing());
		View root = dialog.getDialog().getWindow().getDecorView();
		TextView body = (TextView) find(root, TextView.class, "Get Heyzap to play");
		assertTrue(body.getText().toString().contains(dialog.gameName));
		assertTrue(root.findViewById(PreMarketDialog.INSTALL_BUTTON_ID).performClick());
		assertFalse(dialog.isShowing());
	}
}
