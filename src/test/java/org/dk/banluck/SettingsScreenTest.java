/*
 * Robolectric tests of the settings screen, each opened the way a player opens it. offline() runs
 * before every test and sets the same starting state: no network, a music-stream maximum of 9, and
 * licensed off. openSettings clicks the main screen's settings button and starts the preference
 * activity from the intent that click produced. clickRow and findSeekBar then drive that screen as
 * a touch would. Each test puts back the static fields it changed before it ends.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {
	/**
	 * Every key the first test requires the screen to hold a preference for. "abcd" is among them,
	 * so that test sets "cs" first, because without it the upgrade-code row is absent (see the
	 * last test).
	 */
	static final String[] KEYS = { "mute", "mutem", "screenOn", "gesture", "gesturedraw", "autobet",
			"confirm", "handValue", "spHandVal", "useTurn", "useShake", "triple7", "bjSound",
			"bjSoundDealer", "spAchText", "spAchUnlocked", "vibBet", "vibHit", "vibStand",
			"vibBustPlayer", "vibBustDealer", "vibBJPlayer", "vibBJDealer", "decks", "nextHand",
			"cardSound", "cardBackface", "filter", "gestureWidth", "rng", "backgroundGame",
			"soundVol2", "soundVol2m", "soundVol2mg", "turnSense", "shakeSense", "tts", "abcd" };

	/**
	 * The app's default shared preferences, which the tests seed before opening settings and read
	 * back afterwards.
	 */
	SharedPreferences prefs;

	@Before
	public void offline() {
		Context app = RuntimeEnvironment.getApplication();
		// With no active network, any connectivity check in the app finds none.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// A stream maximum of 9 gives the volume bar a known range. The first test requires the
		// bar's max to equal the music stream's maximum.
		shadowOf((AudioManager) app.getSystemService(Context.AUDIO_SERVICE)).setStreamMaxVolume(9);
		prefs = PreferenceManager.getDefaultSharedPreferences(app);
		// Every test starts unlicensed, so the upgrade test can see any change a code makes to
		// this flag.
		MainActivity.licensed = false;
	}

	/** Opens the settings the way the main screen does: a click on cmdSettings. */
	private MyPreferenceActivity openSettings() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.cmdSettings).performClick();
		// Under Robolectric the click only records the started intent. The assertion checks its
		// target, and the same intent, extras included, then starts the settings screen.
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(MyPreferenceActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyPreferenceActivity.class, intent).setup().get();
	}

	/**
	 * Finds the list row whose adapter item is the very Preference object findPreference(key)
	 * returns (an identity compare) and clicks it. It then idles the main looper so posted work,
	 * such as a dialog or a change listener, runs before the caller checks. The test fails when no
	 * row holds the key.
	 */
	private static void clickRow(MyPreferenceActivity a, String key) {
		ListView list = a.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (list.getAdapter().getItem(i) == a.findPreference(key)) {
				list.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		fail("no row " + key);
	}

	/**
	 * Depth-first search for the first SeekBar in a view tree, returning null when there is none.
	 * It reaches the bar inside the volume dialog without naming that dialog's layout.
	 */
	private static SeekBar findSeekBar(View v) {
		if (v instanceof SeekBar) return (SeekBar) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SeekBar s = findSeekBar(((ViewGroup) v).getChildAt(i));
				if (s != null) return s;
			}
		return null;
	}

	@Test
	public void settingsOpenWithEveryKeyAndTheVolumeBarMovesTheMusicStream() {
		// Set so the "abcd" row exists for the KEYS loop.
		prefs.edit().putBoolean("cs", true).commit();
		MyPreferenceActivity a = openSettings();
		for (String key : KEYS)
			assertNotNull(key, a.findPreference(key));
		assertTrue(a.findPreference("vibBet") instanceof CheckBoxPreference);
		ListPreference back = (ListPreference) a.findPreference("cardBackface");
		// The card-back list must start on "9", and "9" must be one of its values.
		assertEquals("9", back.getValue());
		assertTrue(back.findIndexOfValue("9") >= 0);

		clickRow(a, "soundVol2");
		// The row click opened a dialog, so the latest dialog is the volume dialog.
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		SeekBar bar = findSeekBar(dialog.getWindow().getDecorView());
		AudioManager audio = SoundManager.audioManager;
		assertEquals(audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC), bar.getMax());
		// Moving the bar to 4 and pressing OK must store 4 under soundVol2, set
		// MainActivity.soundVolume to 4 and set the music stream to 4, within the maximum of 9.
		bar.setProgress(4);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, prefs.getInt("soundVol2", -1));
		assertEquals(4, MainActivity.soundVolume);
		assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
	}

	@Test
	public void changesReachTheStaticsTheGameReads() {
		// Both mutes and gestures start off and rng starts at "0", so each click below flips a
		// known value to true.
		prefs.edit().putBoolean("mute", false).putBoolean("mutem", false).putBoolean("gesture", false)
				.putString("rng", "0").commit();
		MyPreferenceActivity a = openSettings();
		assertFalse(GameState.soundMuted);
		clickRow(a, "mute");
		assertTrue(GameState.soundMuted);
		clickRow(a, "mutem");
		assertTrue(MainActivity.musicMuted);
		clickRow(a, "gesture");
		assertTrue(MainActivity.gestureEnabled);
		((ListPreference) a.findPreference("rng")).setValue("1");
		assertEquals(1, GameState.shuffleSource);
		// A second click on mute turns it back off.
		clickRow(a, "mute");
		assertFalse(GameState.soundMuted);
		// Statics this test changed are put back here.
		GameState.shuffleSource = 0;
		MainActivity.musicMuted = MainActivity.gestureEnabled = false;
	}

	@Test
	public void upgradeCodeShowsOnlyWhenAskedForAndAWrongCodeIsRefused() {
		// With "cs" false the code row is not added at all.
		prefs.edit().putBoolean("cs", false).commit();
		assertNull(openSettings().findPreference("abcd"));

		prefs.edit().putBoolean("cs", true).commit();
		MyPreferenceActivity a = openSettings();
		EditTextPreference code = (EditTextPreference) a.findPreference("abcd");
		// A 32-hex-digit code that must be refused. The checks are that licensed stays false, no
		// "Upgrade done!" toast appears, the row stays, and a later checkDB still leaves licensed
		// false.
		code.setText("00112233445566778899aabbccddeeff");
		// Lets any work the text change posted run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(MainActivity.licensed);
		assertNotEquals("Upgrade done!", ShadowToast.getTextOfLatestToast());
		assertNotNull(a.findPreference("abcd"));
		MainActivity.checkDB();
		assertFalse(MainActivity.licensed);
	}
}
