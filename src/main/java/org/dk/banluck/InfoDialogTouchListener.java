/*
 * Closes game.infoDialog when the view it is set on is touched; the field is read at touch time,
 * and a null field makes the touch do nothing.
 */
package org.dk.banluck;

import android.view.MotionEvent;
import android.view.View;

final class InfoDialogTouchListener implements View.OnTouchListener {
	final BlackjackGame game;
	
	InfoDialogTouchListener(final BlackjackGame game) {
		this.game = game;
	}

	/**
	 * Returns false so the touch is not consumed after the dismiss.
	 */
	@Override
	public final boolean onTouch(View v, MotionEvent event) {
		if(this.game.infoDialog != null){				
			this.game.infoDialog.dismiss();
		}
				
		return false;
	}
}
