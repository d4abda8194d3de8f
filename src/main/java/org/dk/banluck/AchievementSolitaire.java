package org.dk.banluck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.opengl.GLU;
import android.preference.PreferenceManager;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.Random;

import javax.microedition.khronos.opengles.GL10;

import org.dk.ulib.BoxEvent;
import org.dk.ulib.BoxListener;
import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.GameState;
import org.dk.ulib.LabelMaker;
import org.dk.ulib.SoundManager;

/**
 * Screen that shows the 52 achievements as cards. gameState holds the phase. 1 zooms the camera
 * in. 8 waits one second. 5 plays the reveal animation. 9 lets the player browse. 10 is set while
 * a lifted card is moving or returning.
 */
public final class AchievementSolitaire extends CardTableRenderer {

	private final int stateAnimating = 5;
	private final int stateSelecting = 6;
	private final int stateZoomPause = 8;
	private final int stateBrowsing = 9;
	private final int stateCardMoving = 10;
	private int selectedCard;
	private float savedX;
	private float savedY;
	private float savedZ;
	private boolean secretPending;
	private Context appContext;
	protected static AchievementSolitaire instance;
	private String achievementLabel;
	private float[] projectedPos = new float[4];
	private float startX = -3.55f;
	private float startY = 4.00f;
	private int zoomSteps = 0;
	private boolean textReady = false;
	private String scorePrefix;
	private Paint textPaint;
	TextView titleView;
	TextView textView;
	TextView progressView;
	Dialog achDialog;
	ImageView lockIcon;
	ImageView lockIcon2;
	private RelativeLayout mainLayout;
	private Random random;
	private boolean achTextSpeech;
	private boolean achUnlockSpeech;
	SharedPreferences prefs;
	private DialogInterface.OnDismissListener dismissListener;
	
	/**
	 * Load the player's achievements and build the achievement dialog.
	 */
	AchievementSolitaire(Context context) {
		super(context);
		// Kept in a static so surfaceDestroyed can dispose this renderer from the render thread.
		instance = this;
		this.appContext = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		BlackjackGame.confirmBet = false;
		achUnlockSpeech = prefs.getBoolean("spAchUnlocked", true);
		achTextSpeech = prefs.getBoolean("spAchText", true);
		MainActivity.loadPlayer();
		MainActivity.loadPlayerAchievments();
		MainActivity.secretAchievementsShow();
		/* Send the card back to its place when the dialog is dismissed */
		dismissListener = new DialogDismissListener();
		/* Show the achievement dialog once a lifted card has come to the front */
		boxListener = new BoxListener() {
			@Override
			public final void boxEvent(BoxEvent e) {
				shakePending = false;
				// Acts only after doHit or the dismiss listener has set stateCardMoving. Going back to
				// stateBrowsing below means each lift or return is handled by one box event only.
				if (gameState == stateCardMoving) {
					// A card lifted by doHit is animated to z 5, so a positive z means it has
					// arrived and the dialog should open. A card coming back after dismissal goes
					// to its saved z instead.
					if (cards[selectedCard].posZ > 0) {
						cards[selectedCard].angleZ = 0;
						// Find the achievement shown on the selected card
						int announceIndex2 = 0;
						// If no definition points at this card, index 0 is used and achievement 0
						// is shown.
						for (int i = 0; i < 52;i++){
							if (MainActivity.achievementDefs[i].cardIndex == selectedCard){
								announceIndex2 = i;
								break;
							}
						}
						// Secret achievements show the generic secret strings and keep the card
						// turned to its back. secretPending lets the shimmer restart when the card
						// returns.
						if (MainActivity.achievementDefs[announceIndex2].hidden == 1){
							cards[selectedCard].angleX = 0f;
							cards[selectedCard].angleY = 180;
							secretPending = true;
							final String title = appContext.getResources().getString(R.string.secret);
							final String description = appContext.getResources().getString(R.string.secret2);
							long percent = 0;
							String progressText = "";
							if (MainActivity.achievementDefs[announceIndex2].target != 0 && MainActivity.achievementDefs[announceIndex2].hidden != 1 && 
									MainActivity.achievementStates[announceIndex2].unlocked != 1){
								switch (announceIndex2) {
									case 50: 
									case 31: 
									case 33: 
									case 41: 
									case 1: 
									case 11: 
									case 21: 
									case 23: 
										// The guard above keeps target non-zero. The percent is
										// truncated by integer division: 37 hands of a 50 target
										// gives 74%.
										percent = (MainActivity.player.handsPlayed * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 22: 
									case 12: 
									case 2: 
									case 32: 
									case 51: 
										percent = (MainActivity.player.money * 100) / MainActivity.achievementDefs[announceIndex2].target;
										 progressText = percent + "%";
										break;
									case 45: 
									case 30: 
									case 20: 
										percent = (MainActivity.player.dragonHands * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 40: 
									case 29: 
									case 9: 
										percent = (MainActivity.player.escapes * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 38: 
									case 25: 
									case 4: 
										percent = (MainActivity.player.pairWins * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 39: 
									case 5: 
									case 26: 
										percent = (MainActivity.player.banluckWins * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									default:
										percent = 0;
										progressText = percent + "%";
									break;
								}
							}
							// Read the achievement text aloud
							if (MainActivity.ttsReady && !GameState.soundMuted && achTextSpeech) {
								String textToSpeech = removeChar("-", description);
								// QUEUE_FLUSH drops any speech still queued, so opening a new card
								// cuts off the previous text.
								MainActivity.tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, null);
							}
							((Activity)appContext).runOnUiThread(new AchievementDialogRunnable(AchievementSolitaire.this, MainActivity.achievementStates[announceIndex2].unlocked, description, title, progressText));
						}else{
							secretPending = false;
							// Unlocked cards turn face up (rotY 0); locked ones show their back
							// (rotY 180).
							if (MainActivity.achievementStates[announceIndex2].unlocked == 1) {
								cards[selectedCard].angleY = 0;
							} else {
								cards[selectedCard].angleY = 180f;
							}
							final String title =  MainActivity.achievementDefs[announceIndex2].title;
							final String description =  MainActivity.achievementDefs[announceIndex2].description;
							long percent = 0;
							String progressText = "";
							if (MainActivity.achievementDefs[announceIndex2].target != 0 && MainActivity.achievementDefs[announceIndex2].hidden != 1 && 
									MainActivity.achievementStates[announceIndex2].unlocked != 1){
								switch (announceIndex2) {
									case 50: 
									case 31: 
									case 33: 
									case 41: 
									case 1: 
									case 11: 
									case 21: 
									case 23: 
										percent = (MainActivity.player.handsPlayed * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 22: 
									case 12: 
									case 2: 
									case 32: 
									case 51: 
										percent = (MainActivity.player.money * 100) / MainActivity.achievementDefs[announceIndex2].target;
										 progressText = percent + "%";
										break;
									case 45: 
									case 30: 
									case 20: 
										percent = (MainActivity.player.dragonHands * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 40: 
									case 29: 
									case 9: 
										percent = (MainActivity.player.escapes * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 38: 
									case 25: 
									case 4: 
										percent = (MainActivity.player.pairWins * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									case 39: 
									case 5: 
									case 26: 
										percent = (MainActivity.player.banluckWins * 100) / MainActivity.achievementDefs[announceIndex2].target;
										progressText = percent + "%";
										break;
									default:
										percent = 0;
										progressText = percent + "%";
									break;
								}
							}
							// Read the achievement text aloud
							if (MainActivity.ttsReady && !GameState.soundMuted && achTextSpeech) {
								String textToSpeech = removeChar("-", description);
								MainActivity.tts.speak(textToSpeech, TextToSpeech.QUEUE_FLUSH, null);
							}
							((Activity)appContext).runOnUiThread(new AchievementDialogRunnable(AchievementSolitaire.this, MainActivity.achievementStates[announceIndex2].unlocked, description, title, progressText));
						}
						
						// Play the card sound
						if (!GameState.soundMuted) {
							SoundManager.playSound(4);
						}
					} else if (secretPending) {
						// Same effect and rate syncAchievementState gives locked secret cards, so
						// the shimmer resumes after the dialog closes.
						cards[selectedCard].currentAnim.modeY = 4;
						cards[selectedCard].currentAnim.rockRate = 0.03f;
						cards[selectedCard].animIndex = 0;
					}
					// Back to browsing. Taps are only handled in states 6 and 9.
					gameState = stateBrowsing;
				}
			}
		};
		/* Set the number of decks */
		setDecks(1, 52);
		// Seeded from the clock, so the stagger delays in initGame differ between visits.
		random = new Random(System.currentTimeMillis());
		/* Give the thread with real-time physics the highest priority */
		Thread.currentThread().setPriority(Thread.MAX_PRIORITY);
		/* Create objects used to render our text */
		textPaint = new Paint();
		textPaint.setTextSize(24);
		textPaint.setFakeBoldText(true);
		textPaint.setAntiAlias(true);
		textPaint.setARGB(0xff, 0xff, 0, 0);
		scorePrefix = new StringBuilder(appContext.getResources().getString(R.string.score)).append(": ").toString();
		achDialog = new Dialog(this.appContext);
		achDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		achDialog.setContentView(R.layout.achdialog);
		achDialog.setCancelable(true);
		// Back, outside touches and touches on the dialog all end in this listener, which returns
		// the card.
		achDialog.setOnDismissListener(dismissListener);
		titleView = (TextView)achDialog.findViewById(R.id.txtTitle);
		textView = (TextView)achDialog.findViewById(R.id.txtText);
		textView.setText("");
		lockIcon = (ImageView)achDialog.findViewById(R.id.imgUnLock);
		lockIcon2 = (ImageView)achDialog.findViewById(R.id.imgUnLock2);
		progressView = (TextView)achDialog.findViewById(R.id.txtProgress);
		mainLayout = (RelativeLayout)achDialog.findViewById(R.id.lytMain);
		// Touching the dialog dismisses it
		mainLayout.setOnTouchListener(dialogTouchListener);
		achDialog.setCanceledOnTouchOutside(true);
		// The camera starts far out; animateCameraIn brings it in until the grid fits.
		cameraOffset.z = 50.0f;
		
	}
	/**
	 * Newly unlocked, unseen achievements are marked seen and get effect mode 1 once. Locked
	 * secret achievements get the shimmer effect on every call.
	 */
	private void syncAchievementState() {
		for (int i = 0; i < 52; i++) {
			if (MainActivity.achievementStates[i].unlocked == 1
					&& MainActivity.achievementStates[i].seen == 0) {
				MainActivity.achievementStates[i].seen = 1;
				cards[MainActivity.achievementDefs[i].cardIndex].currentAnim.modeY = 1;
				cards[MainActivity.achievementDefs[i].cardIndex].animIndex = 0;
			}
			if (MainActivity.achievementDefs[i].hidden == 1
					&& MainActivity.achievementStates[i].unlocked == 0) {
				cards[MainActivity.achievementDefs[i].cardIndex].currentAnim.modeY = 4;
				cards[MainActivity.achievementDefs[i].cardIndex].currentAnim.rockRate = 0.03f;
				cards[MainActivity.achievementDefs[i].cardIndex].animIndex = 0;
			}
		}
	}

	/**
	 * Moves the camera toward the table until the card grid just fits the
	 * screen.
	 * 
	 * @param gl
	 */
	private void animateCameraIn(GL10 gl) {
		float zoomAmount = 1.0f;
		projectedPos[0] = 1.0f;
		// Moves in by 1 until the first card's corner leaves the left edge (x below 0). It then
		// backs out by 0.001 until the corner is visible again. All of this runs within one frame.
		while (((zoomAmount == 1.0f) && projectedPos[0] > 0)
				|| ((zoomAmount == -0.001f) && projectedPos[0] < 0)) {
			// zoomSteps is never reset, so the search runs at most 10000 steps over the object's
			// life.
			if (zoomSteps > 10000) {
				break;
			}
			/* Move the camera toward the table */
			cameraOffset.z -= zoomAmount;
			gl.glPushMatrix();
			gl.glLoadIdentity();
			GLU.gluLookAt(gl, 0f, 0f, cameraOffset.z, 0f, 0f, 0f, 0.0f, 1.0f,
					0.0f);
			/*
			 * Translate to the first card's position and project its corner
			 * to window coordinates with GLU.gluProject().
			*/
			gl.glTranslatef(2.0f * startX + 1.02f, startY - 1.5f, 0f);
			matrices.getCurrentState(gl);
			GLU.gluProject(-0.5f, -0.7f, 0.0076293945f, matrices.modelView,
					0, matrices.projection, 0, viewport, 0, projectedPos, 0);
			gl.glPopMatrix();
			/*
			 * Once the corner has left the screen, back off in small steps.
			 */
			if ((zoomAmount == 1.0f) && (projectedPos[0] < 0.0f)) {
				zoomAmount = -0.001f;
			}
			// Once the corner is back on screen, ...
			if ((zoomAmount == -0.001f) && (projectedPos[0] > 0.0f)) {
				// ...then we know we're done zooming in.
				zoomSteps = 10001;
			}
			zoomSteps++;
		}
		textReady = true;
		// Moves to the one-second wait. The timestamp is truncated to int, but the difference
		// taken in updatePhysics still comes out right because int subtraction wraps.
		gameState = stateZoomPause;
		GLMainActivity.setText(achievementLabel, GLMainActivity.centerBox);
		phaseStartTime = (int) System.currentTimeMillis();
	}

	private void animateCards() {
		for (int i = 0; i < cardCount; i++) {
			cards[i].animate(deltaTime);
		}
	}

	private void revealCards() {
		if (MainActivity.ttsReady && !GameState.soundMuted && achUnlockSpeech) {
			// QUEUE_ADD lets this announcement follow any speech still playing.
			MainActivity.tts.speak(new StringBuilder(appContext.getResources().getString(R.string.achunlocked)).append(" ").append(MainActivity.achUnlocked())
					.append(" ").append(appContext.getResources().getString(R.string.outof)).toString(), TextToSpeech.QUEUE_ADD, null);
		}
		if (!GameState.soundMuted) {
			SoundManager.playSound(25);
		}
		for (int k = 0; k < slotCount; k++) {
			cards[k].holdFlag = true;
			// State 5 waits until every card's effect has gone inactive.
			cards[k].currentAnim.active = true;
		}
	}

	/**
	 * Returns the first card in index order hit by the touch ray, or -1 if none is hit.
	 */
	protected final int cardSelected() {
		int l = -1;
		for (int k = 0; k < slotCount; k++) {
			if (cards[k].intersect(cameraOffset, eyeOffset)) {
				l = k;
				break;
			}
		}
		return l;
	}

	/**
	 * When the details dialog is dismissed, the card returns to its place.
	 */
	private final class DialogDismissListener implements DialogInterface.OnDismissListener {
        public DialogDismissListener() {
        }
        @Override
        public final void onDismiss(DialogInterface dialog) {
        	// Double-check that we're dismissing the achievement
            // dialog
            if (dialog == achDialog) {
    			// stateCardMoving makes the box event fire again when the card lands, restarting the
    			// secret shimmer if needed.
    			cards[selectedCard].holdFlag = true;
    			cards[selectedCard].paused = false;
    			gameState = stateCardMoving;
    			cards[selectedCard].addAnimation(savedX, savedY, savedZ,
    					0.015F);
                    
            } // end if
        } // end onDismiss()
	} // end DialogDismissListener()
	/**
	 * Attempt to release all the native resources used by this object.
	 */
	@Override
	protected final void dispose() {
		// Listeners are removed first. Errors are swallowed so textures, the HUD and the cards are
		// still released.
		try {
			for (int k = 0; k < slotCount; k++) {
				cards[k].removeBoxListener(boxListener);
			}
		} catch (Exception exception) {
			/* Do nothing. */
		}
		super.freeTextures();
		try {
			if (hud != null) {
				hud.shutdown(gl);
				hud = null;
			}
			for (int k = 0; k < slotCount; k++) {
				if (cards[k] != null) {
					cards[k].dispose();
					// Nulled so a second dispose skips these cards.
					cards[k] = null;
				}
			}
		} catch (Exception exception) {
			/* Do nothing. */
		}
	}

	protected final void doHit() {
		int l = cardSelected();
		if (l >= 0) {
			gameState = stateCardMoving;
			selectedCard = l;
			// The position and z are saved so the dismiss listener can animate the card back.
			savedX = cards[l].posX;
			savedY = cards[l].posY;
			savedZ = cards[l].posZ;
			if (cards[l].animIndex >= 0) {
				cards[l].stopAnimation();
			}
			// A card lying flat (z 0) is turned face up before lifting.
			if (cards[l].posZ == 0) {
				cards[l].angleY = 0;
			}
			if (!GameState.soundMuted) {
				SoundManager.playSound(6, 0, 1.0f);
			}
			cards[l].paused = true;
			// Lifts the card to the centre at z 5. The box event opens the dialog when it gets
			// there.
			cards[l].addAnimation(0, 0, 5f,
					0.02f);
			cards[l].currentAnim.scale = 0.8f;
			cards[l].currentAnim.direction = 1;
		}
	}

	@Override
	protected final void doTouch(GL10 gl) {
		// touchPending is set by GameSurfaceView on a touch and handled once here.
		if (touchPending) {
			touchPending = false;
			switch (gameState) {
				case stateSelecting:
				case stateBrowsing:
					// While the dialog is open a tap only closes it and does not pick another
					// card.
					if (achDialog != null && achDialog.isShowing()) {
						achDialog.dismiss();
					} else {
						calcEyeCoords(gl);
						doHit();
					}
					break;
			}
		}
	}
	
	/**
	 * Lays out the 52 achievement cards and reloads the HUD labels.
	 * 
	 */
	@Override
	protected final void initGame(GL10 gl) {
		/* Start with the camera zoom */
		gameState = 1;
		GLMainActivity.setText(achievementLabel, GLMainActivity.playerScore);
		phaseStartTime = 0;
		this.zoom = -1;
		if (hud != null) {
			hud.shutdown(gl);
		} else {
			// Created once and reused; later calls only shut it down and initialize it again.
			hud = new LabelMaker(true, 1024, 64);
		}
		hud.initialize(gl);
		hud.beginAdding(gl);
		achievementLabel = appContext.getResources().getString(R.string.achievment);
		hud.endAdding(gl);
		for (int l = 0, len = slotCount; l < len; l++) {
			// Each slots shuffle value is its id.
			cards[l].slotIndex = l;
			// Each slots desired draw order index equals its id.
			drawOrder[l] = l;
			cards[l].rank = 1;// face value is irrelevant
		}
		int j = 0;

		// Move the cards into an initial starting position
		for (int y = 1; y < 5; y++) {
			for (int x = 1; x < 14; x++) {
				// Random stagger from 0.05 to 0.15, so the cards do not all move together.
				float d = 0.05f + (random.nextFloat() / 10.0f);
				cards[drawOrder[j]].init();
				cards[drawOrder[j]].posX = startX + startX + x * 1.02f ;
				cards[drawOrder[j]].posY = startY - y * 1.5f;
				cards[drawOrder[j]].posZ = -90;
				cards[drawOrder[j]].addAnimation(0.0f, 2, d);
				j++;
			}
		}
		// Set bounding box event listeners for peeking
		for (int num = 0; num < slotCount; num++) {
			cards[num].dirty = false;
			cards[num].addBoxListener(boxListener);
		}
		int a = 0;
		for (int o = 0; o < slotCount / 4; o++) {
			for (int suit = 0; suit < 4; suit++) {
				// Achievement a lands on card o + suit * 13: achievements 0 to 3 go to cards 0,
				// 13, 26 and 39, and achievement 4 goes to card 1.
				int card = o + (suit * 13);
				if (MainActivity.achievementStates[a].unlocked == 1) {
					cards[card].angleY = 0;
				} else {
					cards[card].angleY = 180;
				}
				a++;
			}
		}
	}

	/**
	 * Draw every frame.
	 * 
	 * @param gl
	 *            the OpenGL ES interface.
	 * 
	 */
	@Override
	protected final void updateGraphics(GL10 gl) {
		/* Clear the screen */
		gl.glClear(GL10.GL_COLOR_BUFFER_BIT
				| GL10.GL_DEPTH_BUFFER_BIT);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		GLU.gluLookAt(gl, cameraOffset.x, cameraOffset.y, cameraOffset.z, 0f,
				0f, 0f, 0.0f, 1.0f, 0.0f);
		/* Bind our card texture */
		atlasTexture.bind();
		/* Update the graphics for all objects */
		for (int i = 0, len = cardCount; i < len; i++) {
			// Go through each card and draw in world space
			updateObject(gl, cards[i]);
		}
	}

	/**
	 * Advances the achievement screen's state for each frame.
	 */
	@Override
	protected final void updatePhysics(GL10 gl) {	
		int elapsed = 0;
		// A shake sets shakePending from GameSurfaceView. When shakes are enabled it closes an open
		// dialog.
		if (shakePending && achDialog.isShowing() && shakeEnabled) {
			shakePending = false;
			achDialog.dismiss();
		}
		switch (gameState) {
			case 1:
				if (!textReady) {
					animateCameraIn(gl);
				}
				break;
			case stateAnimating:
				animateCards();
				int animateCount = 0;
				for (int i = 0; i < slotCount; i++) {
					if (cards[i].currentAnim.active) {
						animateCount++;
					}
				}
				// The reveal ends only once no card effect is still active.
				if (animateCount == 0) {
					gameState = stateBrowsing;
					GLMainActivity.setText(new StringBuilder(appContext.getResources()
							.getString(R.string.achievment)).append(" ")
							 .append(appContext.getResources()
									.getString(R.string.unlocked)).append(": ").append(MainActivity.achUnlocked()).append("/52").toString(),
							GLMainActivity.playerValueText);
					syncAchievementState();
					// Errors from the database are ignored so the screen still reaches browsing.
					try {
						MainActivity.db.open();
						MainActivity.db.updateAchievmentsNotSeen(0);
						MainActivity.db.close();
					}catch(Exception e) {
						// fail silently
					}
					smudgeBoundingBoxes();
					phaseStartTime = (int) System.currentTimeMillis();
				}
				break;
			case stateSelecting:
			case stateBrowsing:
			case stateCardMoving:
				animateCards();
				break;
			case stateZoomPause:
				elapsed = (int) System.currentTimeMillis() - phaseStartTime;
				// Holds the zoomed view for more than 1000 ms before the reveal starts.
				if (elapsed > 1000) {
					gameState = stateAnimating;
					GLMainActivity.startTextAnimation(
							GLMainActivity.zoomExitAnim, GLMainActivity.centerBox);
					revealCards();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Draws the HUD text.
	 * 
	 * @param gl
	 *            the OpenGL ES interface.
	 */
	@Override
	protected final void updateText(GL10 gl) {
		// Of the phases, only 5 and 6 get past this test. The HUD is drawn only in state 6.
		if (gameState != 1 && gameState != stateZoomPause
				&& gameState != stateBrowsing && gameState != stateCardMoving) {
			if (gameState == stateSelecting) {
				phaseElapsed = (int) System.currentTimeMillis() - phaseStartTime;
			}
			if (gameState >= stateSelecting) {
				hud.beginDrawing(gl, viewport[2], viewport[3]);
				hud.endDrawing(gl);
			}
		}
	}
	private BoxListener boxListener;
	
	private View.OnTouchListener dialogTouchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (achDialog != null) {
				achDialog.dismiss();
			}
			// Returns false so the touch is not consumed.
			return false;
		}
	};
}
