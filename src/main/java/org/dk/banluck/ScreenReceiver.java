package org.dk.banluck;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.dk.ulib.GameState;

/**
 * Pauses music when the screen turns off and restarts it on unlock, unless music or sounds are muted.
 * SCREEN_ON only clears musicPaused; playback waits for USER_PRESENT.
 */
public class ScreenReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		// Any exception, such as from a null action, is swallowed.
		try
		{
			if ((intent.getAction().equals(Intent.ACTION_USER_PRESENT)) && (MainActivity.musicPlayer != null))
			{
				if (!MainActivity.musicMuted)
				{
					if (!GameState.soundMuted)
					{
						if (MainActivity.musicPlayer.isPlaying() == false) MainActivity.musicPlayer.start();
					}
				}
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF))
			{
				MainActivity.musicPaused = true;
				if ((MainActivity.musicPlayer != null) && (MainActivity.musicPlayer.isPlaying()))
				{
					MainActivity.musicPlayer.pause();
				}
			}
			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON))
			{
				MainActivity.musicPaused = false;
			}
		} catch (Exception e)
		{}
	}
}
