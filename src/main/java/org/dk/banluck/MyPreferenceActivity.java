/*
 * Shows the settings screen from R.xml.preferences and copies each changed setting into static
 * fields of MainActivity and GameState. The change listener is registered in onResume and removed
 * in onPause, so changes are mirrored only while the screen is in front. The code entry under key
 * abcd stays only when the game is not licensed and the cs preference is true. A code that
 * decrypts to this device's id runs upgradeDatabase, which sets the license flags and calls the
 * database's updateLock, updateDeviceID and updateSIM.
 */
package org.dk.banluck;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;
import android.widget.Toast;

import org.dk.ulib.Crypto;
import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;

public class MyPreferenceActivity extends PreferenceActivity implements
		SharedPreferences.OnSharedPreferenceChangeListener {
	ListPreference decksPreference;
	private EditTextPreference codePreference;
	private CheckBoxPreference[] checkBoxes;
	private Context context = null;
	private SharedPreferences preferences = null;
	private SeekBarPreference2 volumePreference;
	private Preference ttsPreference;

	public MyPreferenceActivity() {
		super();
		checkBoxes = new CheckBoxPreference[10];
	}

	/**
	 * The license flags are set before the database calls, so an exception from openDB or an
	 * update leaves them set. In that case the toast and the removal of the code entry are
	 * skipped, and the exception is discarded.
	 */
	private void upgradeDatabase() {
		try {
			MainActivity.licensed = true;
			MainActivity.licenseInvalid = false;
			MainActivity.openDB();
			MainActivity.db.updateLock();
			MainActivity.db.updateDeviceID(this);
			MainActivity.db.updateSIM(this);
			MainActivity.db.close();
			Toast.makeText(this, "Upgrade done!", Toast.LENGTH_LONG).show();
			getPreferenceScreen().removePreference(codePreference);
		} catch (Exception e) {
		}
	}

	/**
	 * Uses the telephony device id and falls back to Settings.Secure.ANDROID_ID when that is null
	 * or empty. Any exception, such as a SecurityException without phone-state permission, gives
	 * an empty string.
	 */
	private String getDeviceId2() {
		String str = "";
		try {
			TelephonyManager tm=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            str = tm.getDeviceId();
            if (str == null || str.length() == 0) {
              str = Settings.Secure.getString((MainActivity.appContext.getContentResolver()), Settings.Secure.ANDROID_ID);
            }
		} catch (Exception e) {
			return "";
		}
		if (str.length() == 0)
			str = "";
		return str;
	}

	protected void onCreate(Bundle savedInstanceState) {
		boolean res;
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);
		if (MainActivity.keepScreenOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		context = this;
		preferences = PreferenceManager.getDefaultSharedPreferences(this);
		decksPreference = (ListPreference) getPreferenceScreen()
				.findPreference("decks");
		volumePreference = (SeekBarPreference2) getPreferenceScreen()
				.findPreference("soundVol2");
		// The slider's maximum is the music stream's own maximum, so a stored value is passed
		// straight to setStreamVolume as an index; with a maximum of 15, a slider at 10 sets index
		// 10.
		volumePreference.setMax(SoundManager.audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
		res = MainActivity.licensed;
		codePreference = (EditTextPreference) getPreferenceScreen()
				.findPreference("abcd");
		if (MainActivity.licensed)
			getPreferenceScreen().removePreference(codePreference);
		else if (!preferences.getBoolean("cs", false))
			getPreferenceScreen().removePreference(codePreference);
		ttsPreference = getPreferenceScreen().findPreference("tts");
		// The entry can be tapped only when MainActivity.ttsStatus is 0; statuses 1 and 2 change
		// only its title and summary.
		ttsPreference.setEnabled(MainActivity.ttsStatus == 0);
		ttsPreference.setSelectable(MainActivity.ttsStatus == 0);
		if (MainActivity.ttsStatus == 1) {
			ttsPreference.setTitle(R.string.hastts);
			ttsPreference.setSummary("");
		} else if (MainActivity.ttsStatus == 2) {
			ttsPreference.setTitle(R.string.ttsnot);
			ttsPreference.setSummary(R.string.ttsnot2);
		}
		ttsPreference
				.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
					public boolean onPreferenceClick(Preference preference) {
						if (preference == ttsPreference) {
							Intent intent = new Intent();
							// Tapping starts the platform action for installing text-to-speech
							// voice data.
							intent.setAction ("android.speech.tts.engine.INSTALL_TTS_DATA");
							startActivity(intent);    
						}
						return true;
					}
				});
	}

	protected void onPause() {
		super.onPause();
		getPreferenceScreen().getSharedPreferences()
				.unregisterOnSharedPreferenceChangeListener(this);
	}

	protected void onResume() {
		super.onResume();
		preferences.registerOnSharedPreferenceChangeListener(this);
	}

	public void onSharedPreferenceChanged(
			SharedPreferences sharedPreferences, String key) {
		if (key.equals("soundVol2")) {
			MainActivity.soundVolume = preferences.getInt("soundVol2", 5);
			// Flag 0 changes the volume without showing the system volume panel.
			SoundManager.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
					MainActivity.soundVolume, 0);
		} else if (key.equals("mute")) {
			GameState.soundMuted = preferences.getBoolean("mute", false);
		} else if (key.equals("gesture")) {
			MainActivity.gestureEnabled = preferences.getBoolean("gesture",
					false);
		} else if (key.equals("gesturedraw")) {
			MainActivity.gestureDraw = preferences
					.getBoolean("gesturedraw", true);
		} else if (key.equals("screenOn")) {
			// On this screen the keep-screen-on window flag is set only in onCreate, so the new
			// value applies from the screen's next creation.
			MainActivity.keepScreenOn = preferences.getBoolean("screenOn", true);
		} else if (key.equals("soundVol2m")) {
			MainActivity.musicVolume = preferences.getInt("soundVol2m", 100);
		} else if (key.equals("rng")) {
			// ListPreference stores its values as strings, so the choice is parsed to an int; an
			// entry that is not a number would throw NumberFormatException here.
			GameState.shuffleSource = Integer.parseInt(preferences.getString(
					"rng", "0"));
		} else if (key.equals("soundVol2mg")) {
			MainActivity.gameVolume = preferences.getInt("soundVol2mg", 40);
		} else if (key.equals("mutem")) {
			MainActivity.musicMuted = preferences.getBoolean("mutem", false);
		} else if (key.equals("abcd")) {
			String userEnterCode = preferences.getString("abcd", "");
			if (userEnterCode.equals("xxx")) {
				upgradeDatabase();
			} else {
				// Any exception, such as one from Crypto.decrypt, shows the entered code with the
				// error. It then opens a chooser for an email built by MainActivity.prepareEmail.
				try {
					// the upgrade code must decrypt to this device's id
					final String realID = Crypto.decrypt("UPGRADE_CODE_KEY", userEnterCode,
							false);
					final String deviceID = getDeviceId2();
					if (realID.equals(deviceID))
						upgradeDatabase();
					else
						Toast.makeText(this, "Wrong code!", Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					final String msg = "Code: " + userEnterCode
							+ "\nError: " + e.getMessage();
					Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
					startActivity(Intent.createChooser(
							MainActivity.prepareEmail("Upgrade error", msg),
							"Send Mail to UBJ3D"));
				}
			}
		}
	}
}
