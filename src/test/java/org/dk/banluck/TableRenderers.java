/*
 * Builds the program's Banluck renderer for the ulib tests. A MainActivity is set up first and
 * selectedMode is set to 1. Creating GLMainActivity then leaves the renderer in
 * BlackjackGame.instance, which blackjack returns.
 */
package org.dk.banluck;

import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import org.dk.ulib.CardTableRenderer;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** For the renderer tests in org.dk.ulib: the program's own table renderer, built as it is built. */
public final class TableRenderers {
	private TableRenderers() {
	}

	/** Starts the program, then the Banluck table (mode 1), whose GameSurfaceView makes the renderer. */
	public static CardTableRenderer blackjack() {
		// offline: no server the code names is contacted
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity.selectedMode = 1;
		// The activity is only created, not started or resumed.
		Robolectric.buildActivity(GLMainActivity.class).create();
		return BlackjackGame.instance;
	}
}
