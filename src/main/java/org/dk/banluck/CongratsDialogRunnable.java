/*
 * The touch handler reads game.achievementDialog when the touch arrives and does not keep the
 * dialog it built, so it dismisses whatever dialog the field holds at that moment.
 */
package org.dk.banluck;

import android.app.Dialog;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.RelativeLayout;

/**
 * Builds and shows the achievement dialog, so run it on the UI thread. Each run replaces
 * game.achievementDialog.
 */
final class CongratsDialogRunnable implements Runnable {
	final BlackjackGame game;

	CongratsDialogRunnable(final BlackjackGame game){
		this.game = game;
	}
	
	@Override
    public final void run(){
			this.game.achievementDialog = new Dialog(this.game.context2);
			// Window features must be requested before setContentView, which is why this call
			// comes first; Android throws if a feature is requested after content is added.
			this.game.achievementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			this.game.achievementDialog.setContentView(R.layout.congrats);
			this.game.achievementDialog.setCancelable(true);
			
			RelativeLayout lytMain = ((RelativeLayout)this.game.achievementDialog.findViewById(R.id.lytMain));
						
			// A touch on the dialog body dismisses it, and so does a touch outside, through
			// setCanceledOnTouchOutside.
			lytMain.setOnTouchListener(new View.OnTouchListener(){
				@Override
				public final boolean onTouch(View v, MotionEvent event) {
					if(CongratsDialogRunnable.this.game.achievementDialog != null){				
						CongratsDialogRunnable.this.game.achievementDialog.dismiss();
					}
							
					// Returning false leaves the touch unconsumed, so other handling of the event
					// still sees it after the dismiss.
					return false;
				}
			});
			
			this.game.achievementDialog.setCanceledOnTouchOutside(true);			
			this.game.achievementDialog.show();
	}
}
