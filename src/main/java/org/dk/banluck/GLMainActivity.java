/*
 * Runs the Banluck card-game screen: a GameSurfaceView draws the table through OpenGL, and a
 * RelativeLayout of text and image views is laid over it for scores, money, prompts, banner and
 * ad. The overlay views, their animations and the layout sit in static fields, so game code on
 * other threads can change them through the static set/start/stop helpers, each of which posts its
 * work to the UI thread of MainActivity.appContext. Taps, a drawn "stand" gesture and the yes/no
 * views hand input to the renderer by setting gestureAction, CardTableRenderer.touchPending or
 * CardTableRenderer.selectedIndex. The options menu opens help and statistics dialogs, and the
 * back key can ask to confirm leaving during a bet. onPause saves the player and achievements to
 * MainActivity.db, releases the music and ends by calling finish(), so every return to the game
 * builds a new screen in onCreate.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.gesture.Gesture;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.gesture.GestureOverlayView;
import android.gesture.Prediction;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.Ad;
import com.google.ads.AdListener;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.util.ArrayList;

import javax.microedition.khronos.opengles.GL;

import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;
import org.dk.ulib.WrappedGL;

/**
 * Serves as its own gesture listener and click listener: onGesturePerformed reads gestures drawn
 * on the overlay, and onClick handles the dialog buttons, the banner and the yes/no views.
 */
public class GLMainActivity extends Activity implements GestureOverlayView.OnGesturePerformedListener, View.OnClickListener {

	private GameSurfaceView gameView;
	/**
	 * Input code for the renderer, set together with CardTableRenderer.touchPending: 1 after a
	 * confirmed single tap, 2 after a recognised "stand" gesture. Nothing in this class sets it
	 * back to 0.
	 */
	public static int gestureAction = 0;
	private GestureLibrary gestureLibrary;
	/**
	 * Takes the value given to setGestureViewVisibility on the caller's thread, before the view
	 * change is posted, so it can show the new state before the overlay does.
	 */
	public static int gestureViewVisibility = View.VISIBLE;
	/**
	 * These views are created again in every onCreate and replace the previous instance's views,
	 * so the static helpers always act on the views of the newest screen.
	 */
	protected static TextView dealerScore, playerScore, bankBalance, casinoMoneyText, betAmount, moneyAmount;
	protected static TextView playerValueText, dealerValueText, statusText, lowerBox, yesButton, noButton, upperBox, centerBox;
	/**
	 * Image views on the overlay; each is positioned relative to its text view in onCreate.
	 */
	protected static ImageView betIcon, tresorIcon, avatarIcon, moneyIcon, recordIcon;
	protected static Menu optionsMenu;
	protected TextView bannerView;
	private static GestureOverlayView gestureView;
	/**
	 * Each dialog is built on first use and then reused; only its contents are refreshed before it
	 * is shown again.
	 */
	private Dialog helpDialog, statDialog, confirmDialog;
	private TextView helpText;
	private Button helpOkButton, statOkButton, confirmYesButton, confirmNoButton;
	public static RelativeLayout gameLayout;
	private boolean hasPendingAction = false;
	private int lastState = 0;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	/**
	 * Set to this at the start of onCreate and used as the Context and click listener where an
	 * explicit reference is needed.
	 */
	private GLMainActivity activity;
	/**
	 * Set only in mode 1 with gestures enabled; touchListener is also built only if the gesture
	 * library loads.
	 */
	GestureDetector tapDetector;
	View.OnTouchListener touchListener;

	/**
	 * Animations that share a resource, such as fadeOut2Anim and fadeOut2BAnim, are loaded as
	 * separate objects, so each carries its own start time and can run on a different view at the
	 * same moment.
	 */
	protected static Animation zoomExitAnim, fadeOut2Anim, fadeOut2BAnim, fadeOut3Anim, fadeOut3BAnim, betIconResultAnim, betResultAnim,
			moneyResetAnim, moneyIconResetAnim, fadeOutFastEAnim, fadeOutFastFAnim, fadeOutFastGAnim, moneyResultAnim, moneyIconResultAnim,
			betResetAnim, betIconResetAnim, fadeInFastEAnim, fadeInFastFAnim, zoomInZoomOutAnim, fadeIn2Anim;

	/**
	 * Created in onCreate only when a network is connected, the app is unlicensed and mode 1 is
	 * selected; onDestroy destroys it when it exists.
	 */
	protected AdView adView;
	boolean adShown = false;

	/**
	 * Turns a confirmed single tap on the gesture overlay, meaning one that did not turn into a
	 * double tap, into action 1 for the renderer.
	 */
	final class TapListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onSingleTapConfirmed(MotionEvent event) {

			gestureAction = 1;
			CardTableRenderer.touchPending = true;
			// Hiding the overlay stops more taps or gestures from queuing actions until
			// setGestureViewVisibility(View.VISIBLE) is called again.
			setGestureViewVisibility(View.INVISIBLE);

			return false;
		}
	}

	/**
	 * Looks the view up only in helpDialog, so it must be called after helpDialog has been built
	 * in onOptionsItemSelected.
	 */
	private void setDialogText(String text, int resID) {
		TextView textView = (TextView) helpDialog.findViewById(resID);
		textView.setText(text);
	}

	/**
	 * Uses GONE instead of INVISIBLE so the hidden insurance rows take no space and the help table
	 * collapses around them.
	 */
	private void setInsuranceRowsVisible(boolean vis) {
		int visibility = View.VISIBLE;
		if (!vis) {
			visibility = View.GONE;
		}

		TableRow aRow = (TableRow) helpDialog.findViewById(R.id.rowI1);
		aRow.setVisibility(visibility);

		aRow = (TableRow) helpDialog.findViewById(R.id.rowI2);
		aRow.setVisibility(visibility);
		aRow = (TableRow) helpDialog.findViewById(R.id.rowI3);
		aRow.setVisibility(visibility);
		aRow = (TableRow) helpDialog.findViewById(R.id.rowI4);
		aRow.setVisibility(visibility);
		aRow = (TableRow) helpDialog.findViewById(R.id.rowI6);
		aRow.setVisibility(visibility);
	}

	/**
	 * Only row numbers 3 and 4 map to view ids; each call changes both that row's table row and
	 * its label view.
	 */
	private void setHelpRowVisible(boolean vis, int row) {
		int visibility = View.VISIBLE;
		int rowId = 0, textId = 0;
		if (!vis) {
			visibility = View.GONE;
		}
		switch (row) {
		case 3:
			rowId = R.id.rowT3;
			textId = R.id.rowL3;
			break;
		case 4:
			rowId = R.id.rowT4;
			textId = R.id.rowL4;
			break;
		}

		helpDialog.findViewById(rowId).setVisibility(visibility);
		helpDialog.findViewById(textId).setVisibility(visibility);
	}

	/**
	 * Reports false when there is no active network or when any exception is thrown, such as a
	 * SecurityException if the network-state permission is missing.
	 */
	private boolean isNetworkConnected() {
		boolean result = false;
		try {
			ConnectivityManager connMan = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo netInfo = connMan.getActiveNetworkInfo();
			if (netInfo != null) {
				result = netInfo.isConnected();
			}
		} catch (Exception e) {
			// do nothing
		}
		return result;
	}

	/**
	 * Writes one achievement row to the database for every one of the 52 slots that is unlocked
	 * but not marked saved, inside its own open/close of MainActivity.db.
	 */
	private void saveAchievements() {
		MainActivity.openDB();
		for (int i = 0; i < 52; i++) {
			if ((MainActivity.achievementStates[i].saved == 0) && (MainActivity.achievementStates[i].unlocked == 1))
				try {
					MainActivity.db.insertPLAYER_ACHIEVMENT(i, 0, 1, 0);
				} catch (Exception e) {
					// A failed insert shows a toast and the loop goes on with the next
					// achievement, so one bad row does not stop the rest from being saved.
					Toast.makeText(this, "Error saving player achievments: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

		}
		// Runs after every slot has been tried, including those whose insert failed.
		MainActivity.db.close();

	}

	/**
	 * Returns the average thinking time per turn in seconds, rounded to one decimal place, as
	 * text.
	 */
	private static String getThinkRatio() {
		double aRatio;

		String sRatio = "0";
		try {
			// Example: totalTurnTime 95000 and turnCount 20 give 95 / 20.0 = 4.75, times 10 is
			// 47.5, which rounds to 48, divided by 10 is 4.8.
			aRatio = Math.round((MainActivity.player.totalTurnTime / 1000) / (double) MainActivity.player.turnCount * 10) / (double) 10;
			// The ternary mixes int and double, so the clamped value is 999999.0 and prints as
			// "999999.0". A turnCount of 0 gives an infinite ratio, which Math.round turns into
			// Long.MAX_VALUE and this line clamps; 0/0 gives NaN, which rounds to 0.
			sRatio = String.valueOf((aRatio > 999999) ? 999999 : aRatio);
		} catch (Exception e) {
		}
		return sRatio;
	}

	/**
	 * Returns the total thinking time in whole seconds as text; if any exception is thrown, such
	 * as a missing player, it stays "0".
	 */
	private static String getThinkSum() {
		String sSum = "0";
		try {
			sSum = String.valueOf(Math.round(MainActivity.player.totalTurnTime / 1000));
		} catch (Exception e) {
		}
		return sSum;
	}

	/**
	 * Can be called from any thread, for example the GL thread or a gesture callback.
	 * runOnUiThread runs the change at once when already on the UI thread and posts it otherwise.
	 */
	protected static void setGestureViewVisibility(final int visibility) {
		// Set before posting, so code that reads gestureViewVisibility right after this call sees
		// the new value even if the view has not changed yet.
		gestureViewVisibility = visibility;
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				gestureView.setVisibility(visibility);
				if (gameLayout != null)
					gameLayout.requestLayout();
			}
		});
	}

	/**
	 * Also forces the image visible, so callers do not need a separate setImageVisibility call
	 * after changing the picture.
	 */
	protected static void setImage(final int resID, final ImageView img) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				img.setImageResource(resID);
				img.setVisibility(View.VISIBLE);
				gameLayout.requestLayout();
			}
		});
	}

	protected static void setImageVisibility(final int visibility, final ImageView img) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				img.setVisibility(visibility);
				gameLayout.requestLayout();
			}
		});
	}

	/**
	 * Shows the number as decimal text and makes the view visible. The value is captured as a
	 * final copy, so later changes by the caller do not change what is shown.
	 */
	protected static void setText(final int value, final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				textView.setText(String.valueOf(value));
				textView.setVisibility(View.VISIBLE);
				gameLayout.requestLayout();
			}
		});
	}

	/**
	 * Any exception while updating the view is swallowed inside the posted Runnable, so a failed
	 * update leaves the view as it was without stopping the UI thread.
	 */
	protected static void setText(final String value, final int color, final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				try {
					textView.setText(value);
					textView.setTextColor(color);
					textView.setVisibility(View.VISIBLE);
					gameLayout.requestLayout();
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Unlike the other helpers, this one checks gameLayout for null before asking for a new
	 * layout.
	 */
	protected static void setText(final String value, final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				textView.setText(value);
				textView.setVisibility(View.VISIBLE);
				if(gameLayout!=null) gameLayout.requestLayout();
			}
		});
	}

	/**
	 * Only changes visibility; the text stays, so a view hidden here shows its old text when shown
	 * again.
	 */
	protected static void setTextVisibility(final int visibility, final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				textView.setVisibility(visibility);
				gameLayout.requestLayout();
			}
		});
	}

	/**
	 * The Animation object is started as passed. Starting the same object on a second view
	 * restarts its timing, which is why onCreate loads one per use.
	 */
	protected static void startImageAnimation(final Animation anim, final ImageView img) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				img.startAnimation(anim);
			}
		});
	}

	protected static void startTextAnimation(final Animation anim, final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				textView.startAnimation(anim);
			}
		});
	}

	/**
	 * Clears any running animation so the view goes back to its unanimated state.
	 */
	protected static void stopTextAnimation(final TextView textView) {
		((Activity) MainActivity.appContext).runOnUiThread(new Runnable() {
			public void run() {
				textView.clearAnimation();
			}
		});
	}

	/**
	 * Each check is a separate identity test against the stored view objects. Clicks on views
	 * created for an earlier screen, or on dialog buttons not built yet, match nothing.
	 */
	@Override
	public void onClick(View v) {
		if (v == helpOkButton) {
			helpDialog.dismiss();
		}
		if (v == statOkButton) {
			statDialog.dismiss();
		}
		// Leaving this way goes through onPause, which saves the player before the screen closes.
		if (v == confirmYesButton) {
			confirmDialog.dismiss();
			finish();
		}
		if (v == confirmNoButton) {
			confirmDialog.dismiss();
		}
		// Opens the page whose address onCreate stored in WebViewActivityGeneral.url.
		if (v == bannerView) {
			startActivity(new Intent(this, WebViewActivityGeneral.class));
		}
		// Both prompt views are hidden right away so the question cannot be answered twice; the
		// renderer reads selectedIndex as 1 for yes and 2 for no.
		if (v == yesButton) {
			if (!GameState.soundMuted)
				SoundManager.playSound(19);
			GLMainActivity.setTextVisibility(View.INVISIBLE, yesButton);
			GLMainActivity.setTextVisibility(View.INVISIBLE, noButton);
			CardTableRenderer.selectedIndex = 1;
		} else if (v == noButton) {
			if (!GameState.soundMuted)
				SoundManager.playSound(19);
			GLMainActivity.setTextVisibility(View.INVISIBLE, noButton);
			GLMainActivity.setTextVisibility(View.INVISIBLE, yesButton);

			CardTableRenderer.selectedIndex = 2;
		}
	}

	/**
	 * Builds the screen in this order: static views, animations, the GL view as content, then the
	 * overlay layout added on top, then the banner and the ad. Later steps depend on the views and
	 * ids set up earlier.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = this;

		// New views are created on every call, so the static fields always point at this
		// instance's views.
		dealerScore = new TextView(this);
		playerScore = new TextView(this);
		bankBalance = new TextView(this);
		casinoMoneyText = new TextView(this);
		betAmount = new TextView(this);

		moneyAmount = new TextView(this);

		playerValueText = new TextView(this);
		dealerValueText = new TextView(this);

		statusText = new TextView(this);

		lowerBox = new TextView(this);

		yesButton = new TextView(this);
		noButton = new TextView(this);

		upperBox = new TextView(this);
		centerBox = new TextView(this);

		// Only the yes/no views get this activity as click listener here; the banner gets it later
		// in onCreate, and the dialog buttons when their dialogs are built.
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

		betIcon = new ImageView(this);
		tresorIcon = new ImageView(this);
		avatarIcon = new ImageView(this);
		moneyIcon = new ImageView(this);
		recordIcon = new ImageView(this);

		// animation
		zoomExitAnim = AnimationUtils.loadAnimation(this, R.anim.zoom_exit);
		fadeOut2Anim = AnimationUtils.loadAnimation(this, R.anim.fadeout2);
		fadeOut2BAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout2);
		fadeOut3Anim = AnimationUtils.loadAnimation(this, R.anim.fadeout3);
		fadeOut3BAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout3);
		betResultAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		moneyIconResultAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		betIconResultAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		moneyResultAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		moneyIconResetAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		betIconResetAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		moneyResetAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		betResetAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		fadeOutFastFAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		fadeInFastFAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		fadeOutFastEAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		fadeInFastEAnim = AnimationUtils.loadAnimation(this, R.anim.fadein_fast);
		fadeOutFastGAnim = AnimationUtils.loadAnimation(this, R.anim.fadeout_fast);
		zoomInZoomOutAnim = AnimationUtils.loadAnimation(this, R.anim.zoomin_zoomout);
		fadeIn2Anim = AnimationUtils.loadAnimation(this, R.anim.fadein2);

		// set shared preferences
		prefs = PreferenceManager.getDefaultSharedPreferences(this);

		// inflate gl surface view
		gameView = new GameSurfaceView(this);
		// Every GL object the surface gives its renderer is wrapped in a WrappedGL first.
		gameView.setGLWrapper(new GLSurfaceView.GLWrapper() {
			public GL wrap(GL gl) {
				return new WrappedGL(gl);
			}
		});

		// The GL view becomes the base content; gameLayout is added later with addContentView so
		// it draws on top of the table.
		setContentView(gameView);
		getWindow().setWindowAnimations(android.R.style.Animation_Toast);

		// Keeps the display on while this window is shown, but only if the setting in MainActivity
		// asks for it.
		if (MainActivity.keepScreenOn)
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// If the font asset cannot be loaded, currencyFont stays null and each text view keeps the
		// default typeface.
		Typeface currencyFont = null;
		try {
			currencyFont = Typeface.createFromAsset(getAssets(), "font/BPreplay.otf");
		} catch (Exception e) {
		}

		// set button padding and text size for tablet and phone
		int btnPadding = 4, btnHeight = 6;
		// Phone values are padding 4, height 6 and text 20; large screens use 16, 14 and 32. They
		// apply only to playerValueText and dealerValueText.
		int btnTextSize = 20;
		if (MainActivity.isLargeScreen) {
			btnPadding = 16;
			btnHeight = 14;
			btnTextSize = 32;
		}

		// Root of the overlay. Its children are added later in an order that sets drawing order,
		// so views added later draw above earlier ones.
		gameLayout = new RelativeLayout(this);

		RelativeLayout.LayoutParams gameLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		RelativeLayout.LayoutParams dealerScoreParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams playerScoreParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams bankBalanceParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams betAmountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams playerValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams statusTextParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams upperBoxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams tresorIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams yesButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams lowerBoxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams noButtonParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams moneyAmountParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams recordIconParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		RelativeLayout.LayoutParams dealerValueParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		// The avatar box is a fixed 32 by 32 pixels, not sized to its image.
		RelativeLayout.LayoutParams avatarIconParams = new RelativeLayout.LayoutParams(32, 32);
		RelativeLayout.LayoutParams casinoMoneyParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		RelativeLayout.LayoutParams centerBoxParams;
		int bottomPadding = 0;

		// leave room for the banner in the unlicensed blackjack mode
		if (!MainActivity.licensed) {
			// Example: unlicensed in mode 1 gives 52, so the avatar's bottom margin is 55 and
			// casinoMoneyText's is 52; in every other case both sit on the bottom edge with
			// margins of 3 and 0.
			bottomPadding = 52;
		}

		if (MainActivity.selectedMode != 1)
			bottomPadding = 0;

		dealerScoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		dealerScoreParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		dealerScore.setLayoutParams(dealerScoreParams);
		dealerScore.setId(1);

		dealerScore.setVisibility(View.INVISIBLE);

		dealerScore.setTextColor(Color.rgb(0, 255, 0));
		dealerScore.setText(" ");
		dealerScore.setGravity(Gravity.CENTER);
		dealerScore.setTextSize(28);

		playerScoreParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		playerScoreParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		playerScore.setLayoutParams(playerScoreParams);
		playerScore.setId(6);

		playerScore.setVisibility(View.INVISIBLE);
		playerScore.setTextColor(Color.rgb(0, 255, 0));
		playerScore.setMaxLines(1);
		playerScore.setText("");
		playerScore.setGravity(Gravity.CENTER);
		playerScore.setTextSize(28);

		tresorIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		// Views are tied together by hand-set ids: 1 dealerScore, 2 bankBalance, 3 betAmount, 6
		// playerScore, 7 centerBox, 8 lowerBox, 9 noButton, 50 betIcon, 51 tresorIcon, 77
		// moneyIcon, 120 avatarIcon, 222 casinoMoneyText. Changing one breaks every ABOVE, LEFT_OF or
		// BELOW rule that names it.
		tresorIconParams.addRule(RelativeLayout.ABOVE, 222);
		// The right column is built bottom-up: casinoMoneyText and the avatar sit on the bottom,
		// bankBalance and the tresor icon above them, and the bet or money amount with its icon
		// above bankBalance.
		tresorIconParams.setMargins(0, 0, 4, 0);
		tresorIcon.setId(51);
		tresorIcon.setLayoutParams(tresorIconParams);
		tresorIcon.setImageResource(R.drawable.tresor);

		bankBalanceParams.addRule(RelativeLayout.LEFT_OF, 51);

		bankBalanceParams.addRule(RelativeLayout.ABOVE, 222);
		bankBalanceParams.setMargins(0, 0, 4, 0);
		bankBalance.setLayoutParams(bankBalanceParams);
		bankBalance.setId(2);

		if (currencyFont != null)
			bankBalance.setTypeface(currencyFont);
		bankBalance.setTextColor(Color.rgb(210, 236, 187));
		bankBalance.setText("");
		bankBalance.setTextSize(32);
		// The negative top padding and the lack of font padding pull the digits closer to the rows
		// above and below.
		bankBalance.setPadding(0, -2, 0, 0);
		bankBalance.setHorizontalScrollBarEnabled(false);
		bankBalance.setIncludeFontPadding(false);

		avatarIconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		avatarIconParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		// The avatar, and casinoMoneyText beside it, sit bottomPadding above the bottom edge, clearing
		// the 50-pixel banner or ad.
		avatarIconParams.setMargins(0, 0, 5, bottomPadding + 3);
		avatarIcon.setId(120);
		avatarIcon.setLayoutParams(avatarIconParams);
		// The avatar image is chosen by BlackjackGame.getAvatarID for this activity.
		avatarIcon.setImageResource(BlackjackGame.getAvatarID(activity));

		casinoMoneyParams.addRule(RelativeLayout.LEFT_OF, 120);
		casinoMoneyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		casinoMoneyParams.setMargins(0, 0, 4, bottomPadding);
		casinoMoneyText.setLayoutParams(casinoMoneyParams);
		casinoMoneyText.setId(222);
		if (currencyFont != null)
			casinoMoneyText.setTypeface(currencyFont);
		casinoMoneyText.setTextColor(Color.rgb(210, 236, 187));
		casinoMoneyText.setText("");
		casinoMoneyText.setTextSize(32);
		casinoMoneyText.setPadding(0, -2, 0, 0);
		casinoMoneyText.setHorizontalScrollBarEnabled(false);
		casinoMoneyText.setIncludeFontPadding(false);

		// Same pattern as the bank row: the icon is pinned to the right edge above bankBalance (id
		// 2), and its amount text is placed left of it.
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		iconParams.addRule(RelativeLayout.ABOVE, 2);
		iconParams.setMargins(0, 0, 5, 2);
		betIcon.setId(50);
		betIcon.setLayoutParams(iconParams);
		betIcon.setImageResource(R.drawable.bet);
		if (MainActivity.selectedMode != 1)
			betIcon.setVisibility(View.INVISIBLE);

		betAmountParams.addRule(RelativeLayout.LEFT_OF, 50);
		betAmountParams.addRule(RelativeLayout.ABOVE, 2);
		betAmountParams.setMargins(0, 0, 5, 0);
		betAmount.setLayoutParams(betAmountParams);
		betAmount.setId(3);
		if (currencyFont != null)
			betAmount.setTypeface(currencyFont);
		betAmount.setTextColor(Color.rgb(255, 128, 114));
		betAmount.setText("");
		betAmount.setTextSize(32);
		betAmount.setPadding(0, -2, 0, -3);
		betAmount.setIncludeFontPadding(false);

		// moneyIcon receives the very same LayoutParams object as betIcon. The repeated rules and
		// margins only write identical values again, so both icons share one spot, and changing
		// either view's params moves both.
		iconParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
		iconParams.addRule(RelativeLayout.ABOVE, 2);
		iconParams.setMargins(0, 0, 5, 2);
		moneyIcon.setId(77);
		moneyIcon.setLayoutParams(iconParams);
		moneyIcon.setImageResource(R.drawable.money);
		// The money icon and amount start hidden in the same place as the bet icon and bet amount.
		moneyIcon.setVisibility(View.INVISIBLE);

		moneyAmountParams.addRule(RelativeLayout.LEFT_OF, 77);
		moneyAmountParams.addRule(RelativeLayout.ABOVE, 2);
		moneyAmountParams.setMargins(0, 0, 5, 0);
		moneyAmount.setLayoutParams(moneyAmountParams);
		// moneyAmount gets no id, so no other view can be positioned relative to it.
		moneyAmount.setVisibility(View.INVISIBLE);

		if (currencyFont != null)
			moneyAmount.setTypeface(currencyFont);
		moneyAmount.setTextColor(Color.rgb(255, 128, 114));
		moneyAmount.setText("");
		moneyAmount.setTextSize(32);
		moneyAmount.setPadding(0, -2, 0, -3);
		moneyAmount.setIncludeFontPadding(false);

		playerValueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		playerValueParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		playerValueParams.setMargins(1, 0, 0, 0);
		playerValueText.setLayoutParams(playerValueParams);
		if (currencyFont != null) {
			playerValueText.setTypeface(currencyFont);
		}
		playerValueText.setTextColor(Color.rgb(255, 255, 255));
		playerValueText.setText("");
		playerValueText.setTextSize(btnTextSize);
		playerValueText.setPadding(btnPadding, btnHeight, btnPadding, btnHeight);
		playerValueText.setHorizontalScrollBarEnabled(false);
		playerValueText.setIncludeFontPadding(false);
		// Outside mode 1 this view has no button background, while dealerValueText always gets
		// one.
		if (MainActivity.selectedMode == 1)
			playerValueText.setBackgroundResource(R.drawable.buttonsmall);
		playerValueText.setGravity(Gravity.CENTER);
		playerValueText.setVisibility(View.INVISIBLE);

		dealerValueParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
		dealerValueParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
		dealerValueParams.setMargins(1, 0, 0, 0);
		dealerValueText.setLayoutParams(dealerValueParams);
		if (currencyFont != null) {
			dealerValueText.setTypeface(currencyFont);
		}
		dealerValueText.setTextColor(Color.rgb(255, 255, 255));
		dealerValueText.setText("");
		dealerValueText.setTextSize(btnTextSize);
		dealerValueText.setPadding(btnPadding, btnHeight, btnPadding, btnHeight);
		dealerValueText.setHorizontalScrollBarEnabled(false);
		dealerValueText.setIncludeFontPadding(false);
		dealerValueText.setBackgroundResource(R.drawable.buttonsmall);
		dealerValueText.setGravity(Gravity.CENTER);
		dealerValueText.setVisibility(View.INVISIBLE);

		statusTextParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		statusTextParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		statusTextParams.setMargins(0, 0, 0, 0);
		statusText.setLayoutParams(statusTextParams);
		statusText.setTextColor(Color.rgb(0, 255, 0));
		statusText.setText("");
		statusText.setTextSize(32);
		statusText.setPadding(0, -2, 0, -2);
		statusText.setHorizontalScrollBarEnabled(false);
		statusText.setIncludeFontPadding(false);

		// Both prompt views line up with lowerBox (id 8). On phones, yes sits left of lowerBox and
		// no to its right; on large screens, no is pinned to the right edge and yes sits just left
		// of no (id 9).
		yesButtonParams.addRule(RelativeLayout.ALIGN_BASELINE, 8);
		if (MainActivity.isLargeScreen)
			yesButtonParams.addRule(RelativeLayout.LEFT_OF, 9);
		else
			yesButtonParams.addRule(RelativeLayout.LEFT_OF, 8);
		yesButtonParams.setMargins(0, 0, 12, 0);
		yesButton.setLayoutParams(yesButtonParams);
		yesButton.setVisibility(View.INVISIBLE);
		yesButton.setTextColor(Color.argb(160, 255, 255, 255));
		yesButton.setBackgroundResource(R.drawable.button);
		yesButton.setText(activity.getResources().getText(R.string.yes));
		yesButton.setGravity(Gravity.CENTER);
		yesButton.setPadding(0, -4, 0, -4);
		yesButton.setTextSize(28);

		noButtonParams.addRule(RelativeLayout.ALIGN_BASELINE, 8);
		// RelativeLayout treats any non-zero value for ALIGN_PARENT_RIGHT as true, so the 8 here
		// only switches the rule on.
		if (MainActivity.isLargeScreen)
			noButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 8);
		else
			noButtonParams.addRule(RelativeLayout.RIGHT_OF, 8);
		noButtonParams.setMargins(12, 0, 0, 0);
		noButton.setLayoutParams(noButtonParams);
		noButton.setId(9);
		noButton.setVisibility(View.INVISIBLE);
		noButton.setTextColor(Color.argb(160, 255, 255, 255));
		noButton.setBackgroundResource(R.drawable.button);
		noButton.setText(activity.getResources().getText(R.string.no));
		noButton.setGravity(Gravity.CENTER);
		noButton.setPadding(0, -4, 0, -4);
		noButton.setTextSize(28);

		centerBoxParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		centerBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
		centerBoxParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
		centerBox.setLayoutParams(centerBoxParams);
		centerBox.setId(7);
		centerBox.setBackgroundResource(R.drawable.tableborder);
		// Example on an 800 by 480 screen: width 800 / 2.5 = 320 and height 480 / 8 = 60. Text
		// size is 480 / 12 = 40; at height 320 it is 320 / 14 = 22 after integer division.
		centerBox.setWidth((int) (MainActivity.screenWidth / 2.5));
		centerBox.setHeight(MainActivity.screenHeight / 8);

		centerBox.setPadding(0, -4, 0, -4);
		centerBox.setVisibility(View.INVISIBLE);
		centerBox.setTextColor(Color.rgb(255, 255, 255));
		centerBox.setText("");
		centerBox.setGravity(Gravity.CENTER);
		if (MainActivity.screenHeight <= 320) {
			centerBox.setTextSize(MainActivity.screenHeight / 14);
		} else
			centerBox.setTextSize(MainActivity.screenHeight / 12);

		// lowerBox goes below centerBox (id 7) and upperBox above it, making a centered stack of
		// three boxes of the same size. Their text is screenHeight / 16, for example 30 at 480, or
		// screenHeight / 18, 17 at 320.
		lowerBoxParams.addRule(RelativeLayout.BELOW, 7);
		// CENTER_HORIZONTAL is a true/false rule, so the 6 only switches it on and does not refer
		// to playerScore.
		lowerBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 6);
		if (MainActivity.screenHeight <= 320) {
			lowerBox.setTextSize(MainActivity.screenHeight / 18);
		} else
			lowerBox.setTextSize(MainActivity.screenHeight / 16);
		lowerBox.setText("");
		lowerBox.setId(8);
		lowerBox.setTextColor(Color.rgb(173, 255, 47));
		lowerBox.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
		lowerBox.setLayoutParams(lowerBoxParams);
		lowerBox.setBackgroundResource(R.drawable.tableborder);

		lowerBox.setWidth((int) (MainActivity.screenWidth / 2.5));
		lowerBox.setHeight(MainActivity.screenHeight / 8);
		lowerBox.setPadding(0, -4, 0, -4);
		lowerBox.setGravity(Gravity.CENTER);
		lowerBox.setVisibility(View.INVISIBLE);

		upperBoxParams.addRule(RelativeLayout.ABOVE, 7);
		upperBoxParams.addRule(RelativeLayout.CENTER_HORIZONTAL, 6);

		if (MainActivity.screenHeight <= 320) {
			upperBox.setTextSize(MainActivity.screenHeight / 18);
		} else
			upperBox.setTextSize(MainActivity.screenHeight / 16);
		upperBox.setText("");

		upperBox.setTextColor(Color.rgb(173, 255, 47));
		upperBox.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC), Typeface.ITALIC);
		upperBox.setLayoutParams(upperBoxParams);
		upperBox.setBackgroundResource(R.drawable.tableborder);
		upperBox.setWidth((int) (MainActivity.screenWidth / 2.5));
		upperBox.setHeight(MainActivity.screenHeight / 8);

		upperBox.setPadding(0, -4, 0, -4);
		upperBox.setGravity(Gravity.CENTER);
		upperBox.setVisibility(View.INVISIBLE);

		// The record icon is placed left of bankBalance and above casinoMoneyText. The -16 right
		// margin pushes it 16 pixels over bankBalance, and the bottom margin of 18 lifts it.
		recordIconParams.addRule(RelativeLayout.LEFT_OF, 2);
		recordIconParams.addRule(RelativeLayout.ABOVE, 222);

		recordIconParams.setMargins(0, 0, -16, 18);
		recordIcon.setPadding(6, 6, 6, 6);
		recordIcon.setLayoutParams(recordIconParams);
		recordIcon.setImageResource(R.drawable.record);
		recordIcon.setVisibility(View.INVISIBLE);

		// Only playerValueText is attached outside mode 1; the other views are still built so the
		// static helpers can reach them.
		gameLayout.addView(playerValueText);
		// The order of addView sets drawing order: views added later draw above earlier ones, so
		// the gesture overlay covers all game views, and the banner and ad added after it cover
		// the overlay.
		if (MainActivity.selectedMode == 1) {
			gameLayout.addView(dealerScore);
			gameLayout.addView(playerScore);
			gameLayout.addView(bankBalance);
			gameLayout.addView(casinoMoneyText);
			gameLayout.addView(betAmount);
			gameLayout.addView(dealerValueText);
			gameLayout.addView(statusText);
			gameLayout.addView(lowerBox);
			gameLayout.addView(yesButton);
			gameLayout.addView(moneyAmount);
			gameLayout.addView(noButton);

			gameLayout.addView(upperBox);
			gameLayout.addView(centerBox);
			gameLayout.addView(betIcon);
			gameLayout.addView(moneyIcon);
			gameLayout.addView(tresorIcon);
			gameLayout.addView(avatarIcon);
			gameLayout.addView(recordIcon);

			// setup gesture recognition
			if (MainActivity.gestureEnabled) {
				// The tap detector is built before the gesture library is loaded, but it is only
				// connected to a view if the library loads. If loading fails, no gestureView is
				// created here.
				tapDetector = new GestureDetector(this, new TapListener());

				gestureLibrary = GestureLibraries.fromRawResource(this, R.raw.gestures);
				if (gestureLibrary.load()) {

					touchListener = new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return tapDetector.onTouchEvent(event);
						}
					};

					RelativeLayout.LayoutParams gestureLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,
							LayoutParams.FILL_PARENT);

					gestureView = new GestureOverlayView(this);
					gestureView.setLayoutParams(gestureLayoutParams);
					gestureView.setOrientation(LinearLayout.VERTICAL);

					// With interception on, once a stroke counts as a gesture the overlay keeps
					// the following touch events instead of passing them to the views below.
					gestureView.setEventsInterceptionEnabled(true);
					gestureView.setGestureVisible(MainActivity.gestureDraw);
					gestureView.setGestureStrokeWidth(BlackjackGame.gestureWidth);
					gestureView.setGestureColor(BlackjackGame.gestureColor);
					gestureView.addOnGesturePerformedListener(this);
					gestureView.setOnTouchListener(touchListener);

					gameLayout.addView(gestureView);
					// The overlay starts hidden and only takes input after
					// setGestureViewVisibility(View.VISIBLE).
					gestureView.setVisibility(View.INVISIBLE);
				}
			}
		}
		// Adds the overlay as a second content view on top of the GL surface, filling the window.
		addContentView(gameLayout, gameLayoutParams);

		// ads

		if (!MainActivity.licensed && MainActivity.selectedMode == 1) {
			// The banner is shown by default in unlicensed mode 1; a successfully loaded ad later
			// replaces it in the same bottom-right corner.
			bannerView = new TextView(activity);
			RelativeLayout.LayoutParams bannerViewParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
					LayoutParams.WRAP_CONTENT);

			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			bannerViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			bannerView.setLayoutParams(bannerViewParams);

			bannerView.setId(99);
			bannerView.setVisibility(View.VISIBLE);

			bannerView.setWidth(300);
			bannerView.setHeight(50);
			bannerView.setBackgroundResource(R.drawable.bannerubj3d);
			bannerView.setGravity(Gravity.CENTER);

			bannerView.setTextSize(24);
			bannerView.setTextColor(Color.rgb(204, 221, 204));

			bannerView.setOnClickListener(activity);

			// Sets the page that a click on the banner opens in WebViewActivityGeneral.
			WebViewActivityGeneral.url = "http://www.cardgames.example/FF";
			if (gameLayout != null)
				gameLayout.addView(bannerView);
		}

		// Create the adView
		if (isNetworkConnected() && !MainActivity.licensed && MainActivity.selectedMode == 1) {
			// The ad is only built under conditions that also built bannerView, so the listener
			// below can always switch bannerView. The 320 by 50 pixel ad sits in the same corner
			// as the 300 by 50 pixel banner.
			adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");

			RelativeLayout.LayoutParams adViewParams = new RelativeLayout.LayoutParams(320, 50);

			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			adViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
			adView.setLayoutParams(adViewParams);

			if (gameLayout != null)
				gameLayout.addView(adView);

			// Initiate a generic request to load it with an ad
			AdRequest request = new AdRequest();
			adView.loadAd(request);

			// Exactly one of banner and ad is left visible: a received ad shows the ad and hides
			// the banner, and a failed request does the opposite.
			adView.setAdListener(new AdListener() {

				@Override
				public void onDismissScreen(Ad arg0) {
				}

				@Override
				public void onFailedToReceiveAd(Ad arg0, AdRequest.ErrorCode arg1) {
					bannerView.setVisibility(View.VISIBLE);
					adView.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onLeaveApplication(Ad arg0) {
				}

				@Override
				public void onPresentScreen(Ad arg0) {
				}

				@Override
				public void onReceiveAd(Ad arg0) {
					adView.setVisibility(View.VISIBLE);
					bannerView.setVisibility(View.INVISIBLE);
				}
			});
		}
	}

	/**
	 * Mode 0 inflates menuach and mode 1 menublack; any other mode gets an empty menu, which is
	 * still shown because the method returns true.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		optionsMenu = menu;
		MenuInflater inflater = getMenuInflater();
		switch (MainActivity.selectedMode) {
		case 0:
			inflater.inflate(R.menu.menuach, menu);
			break;
		case 1:
			inflater.inflate(R.menu.menublack, menu);
			break;
		}
		return true;
	}

	@Override
	protected void onDestroy() {
		// The AdView, when one was created, is destroyed after the activity so it releases its
		// resources.
		super.onDestroy();

		if (adView != null)
			adView.destroy();
	}

	/**
	 * GestureLibrary.recognize returns predictions sorted by score, so only the best match is
	 * checked. It must be named "stand" (any case) and score above 1.0 to count; any other gesture
	 * is ignored and the overlay stays visible.
	 */
	@Override
	public void onGesturePerformed(GestureOverlayView overlay, Gesture gesture) {
		ArrayList<Prediction> predictions = gestureLibrary.recognize(gesture);
		if (predictions.size() > 0) {
			Prediction prediction = predictions.get(0);
			if (prediction.score > 1.0 && prediction.name.equalsIgnoreCase("stand")) {
				gestureAction = 2;
				CardTableRenderer.touchPending = true;
				setGestureViewVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Back is caught only when bet confirmation is on, something is in the bet and gameState is
	 * not 21. Returning true then eats the key so the activity stays open until the dialog's yes
	 * button calls finish().
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && (BlackjackGame.confirmBet) && (BlackjackGame.inBet() > 0) && (BlackjackGame.gameState != 21)) {
			// Built once and reused; a cancelled or dismissed dialog is shown again on the next
			// back press.
			if (confirmDialog == null) {
				confirmDialog = new Dialog(activity);

				confirmDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				confirmDialog.setContentView(R.layout.confirmdialog);
				confirmDialog.setCancelable(true);

				confirmYesButton = (Button) confirmDialog.findViewById(R.id.btnYes);
				confirmYesButton.setOnClickListener(this);

				confirmNoButton = (Button) confirmDialog.findViewById(R.id.btnNo);
				confirmNoButton.setOnClickListener(this);

			}
			confirmDialog.show();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);

		return result;
	}

	/**
	 * Help and stats open only if their dialog is not already showing. The dialogs are built once,
	 * but their contents are reloaded every time they open.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;

		switch (item.getItemId()) {
		case R.id.help:
			if ((helpDialog == null) || (!helpDialog.isShowing())) {
				if (helpDialog == null) {
					String infoStr = activity.getResources().getString(R.string.help1_1);

					helpDialog = new Dialog(activity);

					helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					helpDialog.setContentView(R.layout.helpdialog);
					helpDialog.setCancelable(true);

					helpText = (TextView) helpDialog.findViewById(R.id.txtText1);
					helpText.setText(infoStr);

					helpOkButton = (Button) helpDialog.findViewById(R.id.Button01);
					helpOkButton.setOnClickListener(this);
				}

				// Mode 0 shows rows 3 and 4 with texts help3_1 to help3_4 and no insurance rows.
				// Mode 1 shows insurance rows, with either row 3 and texts help1_1 to help1_3 when
				// gameState is 21, or neither row and help2_1 and help2_2 otherwise. Hidden rows
				// keep their last text.
				switch (MainActivity.selectedMode) {
				case 0:
					setInsuranceRowsVisible(false);
					setHelpRowVisible(true, 3);
					setHelpRowVisible(true, 4);
					setDialogText(getResources().getString(R.string.help3_1), R.id.txtText1);
					setDialogText(getResources().getString(R.string.help3_2), R.id.txtText2);
					setDialogText(getResources().getString(R.string.help3_3), R.id.txtText3);
					setDialogText(getResources().getString(R.string.help3_4), R.id.txtText4);
					break;
				case 1:
					setInsuranceRowsVisible(true);
					switch (BlackjackGame.gameState) {
					case 21:
						setHelpRowVisible(true, 3);
						setHelpRowVisible(false, 4);
						setDialogText(getResources().getString(R.string.help1_1), R.id.txtText1);
						setDialogText(getResources().getString(R.string.help1_2), R.id.txtText2);
						setDialogText(getResources().getString(R.string.help1_3), R.id.txtText3);
						break;
					default:
						setHelpRowVisible(false, 3);
						setHelpRowVisible(false, 4);
						setDialogText(getResources().getString(R.string.help2_1), R.id.txtText1);
						setDialogText(getResources().getString(R.string.help2_2), R.id.txtText2);
						break;
					}
					break;
				}

				helpDialog.show();
			}
			break;
		case R.id.stat:
			if ((statDialog == null) || (!statDialog.isShowing())) {
				if (statDialog == null) {

					statDialog = new Dialog(activity);

					statDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					statDialog.setContentView(R.layout.statdialog);
					statDialog.setCancelable(true);

					statOkButton = (Button) statDialog.findViewById(R.id.Button01);
					statOkButton.setOnClickListener(this);
				}
				// Every statistic is read again from MainActivity.player each time, so the dialog
				// shows current values even when reused.
				TextView t = (TextView) statDialog.findViewById(R.id.txtHighbank);
				t.setText(String.valueOf(MainActivity.player.maxMoney));
				t = (TextView) statDialog.findViewById(R.id.txtWins);
				t.setText(String.valueOf(MainActivity.player.wins));
				t = (TextView) statDialog.findViewById(R.id.txtLoses);
				t.setText(String.valueOf(MainActivity.player.losses));
				t = (TextView) statDialog.findViewById(R.id.txtTies);
				t.setText(String.valueOf(MainActivity.player.pushes));
				t = (TextView) statDialog.findViewById(R.id.txtSurrenders);
				t.setText(String.valueOf(MainActivity.player.escapes));

				t = (TextView) statDialog.findViewById(R.id.txtWinStreak);
				t.setText(String.valueOf(MainActivity.player.maxWinStreak));
				t = (TextView) statDialog.findViewById(R.id.txtLossStreak);
				t.setText(String.valueOf(MainActivity.player.maxLossStreak));
				t = (TextView) statDialog.findViewById(R.id.txtTieStreak);
				t.setText(String.valueOf(MainActivity.player.maxPushStreak));

				t = (TextView) statDialog.findViewById(R.id.txtBust);
				t.setText(String.valueOf(MainActivity.player.playerBusts));
				t = (TextView) statDialog.findViewById(R.id.txtBustD);
				t.setText(String.valueOf(MainActivity.player.dealerBusts));

				t = (TextView) statDialog.findViewById(R.id.txtWinsDD);
				t.setText(String.valueOf(MainActivity.player.pairWins));

				t = (TextView) statDialog.findViewById(R.id.txtWinsST);
				t.setText(String.valueOf(MainActivity.player.dragonHands));
				t = (TextView) statDialog.findViewById(R.id.txtLosesST);
				t.setText(String.valueOf(MainActivity.player.dealerDragonHands));

				t = (TextView) statDialog.findViewById(R.id.txtBJ);
				t.setText(String.valueOf(MainActivity.player.banluckWins));
				t = (TextView) statDialog.findViewById(R.id.txtBJD);
				t.setText(String.valueOf(MainActivity.player.dealerBanluckWins));

				t = (TextView) statDialog.findViewById(R.id.txtWonIns);
				t.setText(String.valueOf(MainActivity.player.banbanWins));
				t = (TextView) statDialog.findViewById(R.id.txtLossIns);
				t.setText(String.valueOf(MainActivity.player.dealerBanbanWins));

				t = (TextView) statDialog.findViewById(R.id.txtThink);
				// Average seconds per turn, rounded to one decimal; getThinkRatio returns "0" when
				// reading the player fails.
				t.setText(getThinkRatio());

				t = (TextView) statDialog.findViewById(R.id.txtThinkSum);
				t.setText(getThinkSum());
				statDialog.show();
			}
			break;

		default:
			result = super.onOptionsItemSelected(item);
		}

		return result;
	}

	/**
	 * Saves the game and closes the screen on every pause, not only when the user leaves on
	 * purpose. Going home or switching apps also ends this activity.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		try {
			if (MainActivity.selectedMode == 1) {
				// When gameState is 21, the amount returned by BlackjackGame.inBet() is added back
				// to money before the bankrupt check, so it can keep the player from being reset.
				if (BlackjackGame.gameState == 21)
					MainActivity.player.money += (int) BlackjackGame.inBet();
				// reset a bankrupt player
				if (MainActivity.player.money <= 0) {
					// A bankrupt player restarts at level 0 with 1000 and that level's casino. This
					// runs before the level-clear step, so a player who both went bankrupt and
					// cleared a level ends at level 1.
					MainActivity.player.level = 0;
					MainActivity.player.money = 1000;
					MainActivity.player.casinoMoney = BlackjackGame.levels[0].coins;

				}
				// Example: clearing level 2 gives level 3 and casinoMoney from levels[3].coins.
				// Resetting levelCleared makes sure the step runs only once per clear.
				if (BlackjackGame.levelCleared) {
					MainActivity.player.level++;
					MainActivity.player.casinoMoney = BlackjackGame.levels[MainActivity.player.level].coins;
					BlackjackGame.levelCleared = false;
				}
				// The player is saved with its own open/close of the database; saveAchievements
				// then opens it again separately.
				MainActivity.openDB();

				try {
					MainActivity.db.updatePlayer();
				} catch (Exception e) {
					Toast.makeText(this, "savePlayer: " + e.getMessage(), Toast.LENGTH_LONG).show();
				}

				MainActivity.db.close();
				saveAchievements();
				// If any step in this block throws, the outer catch skips every later step in it,
				// including saving achievements and cancelling the timer.
				BlackjackGame.timer.cancel();
			}
		} catch (Exception e) {
		}
		try {
			// The music player is released and set to null, so onResume has to create a new one
			// with MainActivity.mpInit().
			if (MainActivity.musicPlayer != null) {
				if (MainActivity.musicPlayer.isPlaying())
					MainActivity.musicPlayer.pause();
				MainActivity.musicPlayer.release();
				MainActivity.musicPlayer = null;
			}

			// Hides the static overlay layout; since the next onCreate builds a new layout, this
			// only affects the screen that is closing.
			GLMainActivity.gameLayout.setVisibility(View.INVISIBLE);

			if (BlackjackGame.popupDialog != null)
				BlackjackGame.popupDialog.cancel();

		} catch (Exception e) {
		}
		// Brings back MainActivity's mode buttons and controls, so the menu screen can be used
		// again once this one finishes.
		MainActivity.blackJackButton.setVisibility(View.VISIBLE);
		MainActivity.spotingButton.setVisibility(View.VISIBLE);
		MainActivity.EnableAll();
		// The GL render thread must be paused before finish() so it stops drawing into the
		// surface.
		gameView.onPause();
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Resumes the GL render thread stopped in onPause, and clears any shake the renderer had
		// pending.
		gameView.onResume();

		CardTableRenderer.shakePending = false;

		// A new music player is created only if none exists and neither music nor sound is muted.
		// Volume is gameVolume out of 100, so 75 gives 0.75 on both channels.
		if ((MainActivity.musicPlayer == null) && (!MainActivity.musicMuted) && (!GameState.soundMuted)) {
			MainActivity.mpInit();
			MainActivity.musicPlayer.setVolume(MainActivity.gameVolume / 100.0F, MainActivity.gameVolume / 100.0F);
		}

		// Starts playback only if the music was not paused by the user and is not already playing.
		if (!MainActivity.musicPaused && (MainActivity.musicPlayer != null) && (!MainActivity.musicMuted) && (!GameState.soundMuted)
				&& (!MainActivity.musicPlayer.isPlaying())) {
			MainActivity.musicPlayer.start();
			MainActivity.musicPaused = false;
		}

		try {
			// Any exception from MainActivity.getDensity is ignored, so resuming goes on
			// regardless.
			MainActivity.getDensity();
		} catch (Exception e) {
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// count application starts
		if (MainActivity.selectedMode == 1) {
			// prefs was set in onCreate, which runs before onStart. The new start count is written
			// under "starts", and commit() writes it synchronously, in mode 1 only.
			try {
				prefsEditor = prefs.edit();
				prefsEditor.putInt("starts", (++GameState.startCount));
				prefsEditor.commit();
			} catch (Exception e) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
}
