/*
 * Asks the player to rate the app. Rate and Never both store "rate2" as true in the default
 * preferences, and Rate also opens the store listing. Every click, Back included, plays the click
 * sound and closes the screen.
 */
package org.dk.banluck;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;

public class RateActivity extends Activity implements View.OnClickListener
{
	private Button backButton, rateButton, neverButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.rate);
		backButton = (Button) findViewById(R.id.cmdBack);
		backButton.setOnClickListener(this);
		rateButton = (Button) findViewById(R.id.cmdRate);
		rateButton.setOnClickListener(this);
		neverButton = (Button) findViewById(R.id.cmdNever);
		neverButton.setOnClickListener(this);
	}

	/**
	 * commit writes synchronously, so the flag is saved before finish runs.
	 */
	private void markRated()
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean("rate2", true);
		editor.commit();
	}

	@Override
	public void onClick(View v)
	{
		if(!GameState.soundMuted)SoundManager.playSound(19);
		switch (v.getId())
		{
		case R.id.cmdRate:
		{
			rateButton.setEnabled(false);
			markRated();
			Intent marketIntent = new Intent(Intent.ACTION_VIEW);
			// This market URI opens the store page for this package.
			marketIntent.setData(Uri.parse("market://details?id=org.dk.banluck"));
			try {
				startActivity(marketIntent);
			} catch (ActivityNotFoundException e) {
				// no store app: the screen just closes
			}
			break;
		}
		case R.id.cmdNever:
		{
			neverButton.setEnabled(false);
			markRated();
			break;
		}
		default:
			break;
		}
		// Reached after every click, so each button closes the screen.
		finish();
	}
}
