/*
 * Plain stand-in for part of the Heyzap SDK (com.heyzap.sdk), written from the calls of this
 * game and of the SDK files it ships. No Heyzap service is reached here.
 */
package com.heyzap.sdk;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * The check-in button, placed in a layout. A click checks the player in to this game: see
 * e.checkin. The game decides whether it shows.
 */
public class HeyzapButton extends Button {

	public HeyzapButton(Context context) {
		super(context);
		init();
	}

	public HeyzapButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public HeyzapButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		if (getText() == null || getText().length() == 0) setText("Check in");
		setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Analytics.trackEvent(getContext(), "checkin-button-clicked");
				e.checkin(getContext());
			}
		});
	}
}
