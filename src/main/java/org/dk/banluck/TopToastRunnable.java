/*
 * Builds a toast from the given text and duration and shows it when run; Toast.makeText needs a
 * thread with a looper, so the runnable is meant to be posted to the UI thread.
 */
package org.dk.banluck;

import android.view.Gravity;
import android.widget.Toast;

final class TopToastRunnable implements Runnable {
	final BlackjackGame game;
	private final String text;
	private final int duration;
	private final int gravity;  
	
	TopToastRunnable(final BlackjackGame game,final String text,final int duration){
		this.game = game;
		this.text = text;
		this.duration = duration;
		this.gravity = Gravity.TOP;
	}
	@Override
    public final void run(){
		// Stores the toast in game.toast2, replacing any earlier one, and shows it at the top edge
		// with no offset.
		this.game.toast2 = Toast.makeText(this.game.context2, text, duration);		    		
		this.game.toast2.setGravity(gravity, 0, 0);
		this.game.toast2.show();		
    }
}
