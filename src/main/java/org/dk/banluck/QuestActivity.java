/*
 * Collects a question for the developer. The player picks one of four preset topics by radio
 * button and types a message. Send sets the "quest2" flag in the default preferences, opens an
 * email chooser with the topic and message as the body, and closes the screen.
 */
package org.dk.banluck;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;

import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;

public class QuestActivity extends Activity implements View.OnClickListener
{
	private Button backButton, sendButton, upgradeButton;
	String selectedOption;
	private EditText messageInput;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.quest);
		backButton = (Button) findViewById(R.id.cmdBack);
		backButton.setOnClickListener(this);
		sendButton = (Button) findViewById(R.id.cmdSend);
		sendButton.setOnClickListener(this);
		upgradeButton = (Button) findViewById(R.id.cmdUpgradeM);
		upgradeButton.setOnClickListener(this);
		messageInput = (EditText) findViewById(R.id.edittext);
		RadioButton rb1 = (RadioButton) findViewById(R.id.opt1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.opt2);
		RadioButton rb3 = (RadioButton) findViewById(R.id.opt3);
		RadioButton rb4 = (RadioButton) findViewById(R.id.opt4);
		rb1.setOnClickListener(this);
		rb2.setOnClickListener(this);
		rb3.setOnClickListener(this);
		rb4.setOnClickListener(this);
		// The topic starts as the edit field's initial text, so if no radio button is tapped, that
		// text becomes the first line of the body.
		selectedOption = messageInput.getText().toString();
	}

	@Override
	public void onClick(View v)
	{
		switch (v.getId())
		{
		case R.id.opt1:
		{
			selectedOption = getResources().getString(R.string.opt1);
			break;
		}

		case R.id.opt2:
		{
			selectedOption = getResources().getString(R.string.opt2);
			break;
		}

		case R.id.opt3:
		{
			selectedOption = getResources().getString(R.string.opt3);
			break;
		}

		case R.id.opt4:
		{
			selectedOption = getResources().getString(R.string.opt4);
			break;
		}
		case R.id.cmdBack:
		{
			if(!GameState.soundMuted)SoundManager.playSound(19);
			finish();
			break;
		}
		case R.id.cmdSend:
		{
			// Disabled before anything else so a second tap cannot start a second send before
			// finish runs.
			sendButton.setEnabled(false);
			if(!GameState.soundMuted)SoundManager.playSound(19);
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			SharedPreferences.Editor editor = prefs.edit();
			// commit writes the flag synchronously before the mail chooser opens.
			editor.putBoolean("quest2", true);
			editor.commit();
			// The body is the chosen topic, a newline, then the typed message.
			startActivity(Intent.createChooser(MainActivity.prepareEmail(getResources().getString(R.string.app_name)+" - "+getResources().getString(R.string.question),selectedOption+"\n"+messageInput.getText().toString()),
				"Send Mail to UBJ3D"));
			finish();
		}
		default:
			break;
		}
	}
}
