/*
 * Runs a two-hand card game on an OpenGL table, where hand 0 is the dealer's, hand 1 the player's,
 * and bets are chips moved from six pools onto a bet spot. Each frame updatePhysics switches on
 * gameState, and many steps start a card, chip or bet-table animation, park gameState at 22 and
 * leave a nextState on the moving object for animateCards to take over when it lands. Touches
 * reach doTouch and doHit, which place or take back chips, start the deal, hit or stand.
 * evaluateHand scores both hands and tags special hands in handType; state 34 turns those into a
 * result and payout multiplier for settleRound, and advanceLevel then starts the next round, the
 * next level or a restart. Player data, achievements and chip stacks live in static fields of
 * MainActivity and GameState, labels go through GLMainActivity, and dialogs and toasts are shown
 * on the UI thread.
 */
package org.dk.banluck;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.opengl.GLU;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Stack;
import java.util.Timer;

import javax.microedition.khronos.opengles.GL10;

import org.dk.ulib.AnimatedBox;
import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.Chip;
import org.dk.ulib.GameState;
import org.dk.ulib.SoundManager;
import org.dk.ulib.TextureGrid;

/**
 * Game table renderer. gameState holds the state that updatePhysics switches on. Cards and chips
 * hand on their nextState when their animation ends.
 */
public final class BlackjackGame extends CardTableRenderer implements
		View.OnClickListener {

	protected static BlackjackGame instance;
	private static String[] handNames;

	public static int gestureColor;
	/**
	 * Chip under the player's finger while betting; updateGraphics draws it after every other chip
	 * so it stays on top, and startRound clears it.
	 */
	private static Chip selectedChip;
	/**
	 * Time of the last touch that reset toast; doTouch drops toast after more than 3000 ms between
	 * such resets, so showToast may show a new message again.
	 */
	private static long lastTouchMillis;
	public static float gestureWidth;

	/**
	 * Static, so the twenty levels are built by the first instance only and shared by later ones;
	 * indexed by MainActivity.player.level.
	 */
	public static Level[] levels;

	protected static Dialog popupDialog;
	protected static Timer timer = new Timer(true);
	/**
	 * Stake shown on screen and read through inBet; kept equal to betUnits while betting, and set
	 * from it again by resetTable when the bet is repeated.
	 */
	protected static float currentBet;
	/**
	 * resetTable forces a reshuffle once cardsDealt exceeds shuffleThreshold * 104 / 100 in
	 * integer arithmetic, which is 83 for the 80 set in readRulesPref.
	 */
	protected static int shuffleThreshold;
	protected static boolean useAltRules;
	protected static boolean triple7;
	protected static int rulesMode;
	protected static boolean confirmBet;
	protected static Button okButton;

	private static final float scaleX = (float) TextureGrid.scaledSize
			/ TextureGrid.fixedOne;
	private static final float scaleY = (float) TextureGrid.halfSize
			/ TextureGrid.fixedOne;
	private static final float cardDepth = (float) TextureGrid.depth
			/ TextureGrid.fixedOne;
	private static final float cardDepthPadded = 1.001F * cardDepth;

	private static final int thirdWidth = (int) (TextureGrid.halfSize / 3F);
	private static final float thirdWidthScale = (float) thirdWidth
			/ TextureGrid.fixedOne;

	/**
	 * Indexed 0 for a win and 1 for a loss by showBetResult, together with betColors.
	 */
	private static final String[] betSigns = { "+", "-" };
	private static final int[] betColors = { Color.rgb(0x22, 0x8B, 0x22),
			Color.rgb(0xFF, 0x63, 0x47) };

	/**
	 * Set by settleRound when the casino's coins reach zero and cleared by advanceLevel when it
	 * moves the player on.
	 */
	public static boolean levelCleared = false;

	private static final int[] palette = { -47872, -14513374, -16777088,
			-16728065, -16777216 };

	private static final float handOffsetA = 2.3F + scaleY * 2.0F + 0.2F;
	private static final float handOffsetB = handOffsetA;
	private static final float handOffsetC = 2.3F - scaleY * 2.0F - 0.2F;

	/**
	 * Chip count for each pool. chipCount comes to 55 and sizes chips.
	 */
	private static final int[] chipsPerPool = { 10, 10, 10, 10, 10, 5 };

	private static final int chipCount = chipsPerPool[0] + chipsPerPool[1]
			+ chipsPerPool[2] + chipsPerPool[3] + chipsPerPool[4]
			+ chipsPerPool[5];

	/**
	 * Horizontal step between the cards of one hand, half of scaleY.
	 */
	private static float cardSpacing = scaleY / 2.0F;

	/**
	 * Start of the player's current decision, 0 while no decision is timed; state 3 sets it and
	 * recordTurnTime or settleRound clears it.
	 */
	private long turnStartMillis;
	private long turnElapsed;
	private RelativeLayout infoLayout;
	private int dialogResult;
	private int followUpAction;
	private boolean hitSixteen;
	private boolean hitSeventeen;
	private boolean lastPair;
	private boolean lastBanluck;
	private boolean lastEscape;
	private String[] actionLabels;
	private String[] actionKeys;
	/**
	 * Counts cards sent off the table by clearHand; prepareShoe and initGame set it back to 0.
	 */
	private int animatingCount;
	/**
	 * Set when fewer than five cards are left or by resetTable's threshold; state 21 then calls
	 * prepareShoe, which clears it, and doTouch ignores betting touches meanwhile.
	 */
	private boolean needsReshuffle;
	/**
	 * Whole bet in chip value as placed; settleRound pays and charges against it. lastBetUnits
	 * keeps the previous round's bet so resetTable can repeat it.
	 */
	private int betUnits;
	private int lastBetUnits;
	private int selectedSlot;
	Dialog infoDialog;
	Dialog achievementDialog;
	private float dealerStartX;
	private boolean cameraReady;
	/**
	 * Consecutive player wins, dealer wins and pushes; settleRound resets the other two on each
	 * result and copies new records into MainActivity.player.
	 */
	private int playerWinStreak;
	private int dealerWinStreak;
	private int pushStreak;
	/**
	 * Rounds won, plus rounds lost while playerStood[1] is false; settleRound unlocks achievements
	 * 14, 24 and 44 once it passes 11, 17 and 24.
	 */
	private int roundCount;
	private int reserved;
	/**
	 * Index 0 is the dealer's hand and 1 the player's; made by initGame and reused across rounds.
	 */
	private Hand[] hands;
	/**
	 * Card most recently drawn by dealCard or by the dealer's draw in state 14; state 14 lifts it
	 * into the player's view on the player's turn.
	 */
	private int dealtIndex;
	private int pendingRounds;
	Toast toast;
	Toast toast2;
	private boolean roundOver;
	private ImageView resultImage;
	private AnimatedBox shoe;
	private AnimatedBox betTable;
	private AnimatedBox tableMat;
	private boolean musicStarted = false;
	private boolean newRecord = false;
	private CountDownHandler countDownHandler = new CountDownHandler();
	/**
	 * Per hand: handResolved is set when the hand is turned face up, messageShown once its
	 * special-hand name has been shown; resetTable clears both.
	 */
	private boolean[] handResolved = new boolean[2];
	private boolean[] messageShown = new boolean[2];
	private boolean initialized = false;

	// vibration patterns: delay first, then alternating on/off durations
	long[] bustVibratePattern = { 0L, 50L, 20L, 40L, 10L, 30L, 5L };
	long[] blackjackVibratePattern = { 0L, 400L, 60L, 400L, 10L };

	private float[] projectedPoint = new float[4];
	private int projectionTries = 0;
	private boolean[] playerStood = new boolean[2];
	/**
	 * Special-hand tag per hand from evaluateHand: 0 none, 1 two aces, 2 an ace with a 10, 3 a
	 * total of 15 with fewer than five cards, 4 a player pair, 5 three sevens for the player, 6
	 * five cards under 21, 7 five cards at exactly 21.
	 */
	private int[] handType = new int[2];
	private boolean[] handFinished = new boolean[2];
	/**
	 * turnState wraps at this count in advanceTurn, so it cycles 1, 0, 1 and so on.
	 */
	private int turnLimit = 2;
	/**
	 * Cards taken from the shoe; prepareShoe starts it at the number of cards still held in the
	 * hands.
	 */
	private int cardsDealt = 0;
	/**
	 * Cards dealt this round; the fourth hands on state 13, later ones state 14, and state 1 stops
	 * dealing at four.
	 */
	private int roundCardCount = 0;
	private int roundStage = 0;
	/**
	 * Next position in drawOrder to deal from; dealCard and the dealer's draw advance it.
	 */
	private int shoeIndex = 0;
	/**
	 * Whose turn it is: 1 the player, 0 the dealer. hit and stand act only at 1, and state 14 uses
	 * it to choose the player's or the dealer's branch.
	 */
	private int turnState = 0;
	/**
	 * Per hand the low total in [0] and the high total in [1]; they differ only while an ace can
	 * count two ways, so an ace and 5 gives 15 and 16.
	 */
	private int[][] handValues = new int[2][2];
	/**
	 * State 43 waits dealDelayMillis after pauseStart, a random 100 to 399 ms, before moving the
	 * dealer's second card.
	 */
	private long dealDelayMillis = 0L;
	/**
	 * Time of the last deal; the opening deal spaces its cards 500 ms apart and the dealer's draws
	 * 800 ms.
	 */
	private long lastDealMillis = 0L;
	/**
	 * When the last result was settled; Long.MAX_VALUE means no result is waiting.
	 */
	private long resultMillis = Long.MAX_VALUE;
	private long pauseStart = 0L;
	/**
	 * All chips in pool order, filled by createChips: the first ten belong to pool 0, the next ten
	 * to pool 1 and so on, the last five to pool 5.
	 */
	private Chip[] chips = new Chip[chipCount];

	Context context2;
	SharedPreferences prefs2;

	private DismissListener dismissListener;
	/**
	 * Milliseconds a result stays up before states 7 to 9 move on by themselves.
	 */
	private long nextHandDelay;

	private int backgroundMode;
	private boolean showSpecialHands;
	private boolean vibrateOnPlayerBust;
	private boolean vibrateOnDealerBust;
	private boolean vibrateOnDealerBlackjack;
	private boolean vibrateOnPlayerBlackjack;
	private boolean vibrateOnHit;
	private boolean vibrateOnStand;
	private boolean vibrateOnBet;
	private boolean autoBet;
	private boolean showHandValue;
	private boolean useTurnGesture;

	private int cardSoundType;
	private boolean bjSoundEnabled;
	private boolean bjDealerSoundEnabled;
	private Paint cyanPaint;
	private Paint whitePaint2;
	private Paint greenPaint2;

	private Dialog levelDialog;
	private TextView levelText;
	private TextView charNameText;
	private ImageView avatarImage;
	private TextView casinoText;
	private Dialog dragonDialog;

	/**
	 * Reads the settings from the default shared preferences, builds the level table and hand
	 * names, and shows the level dialog. That dialog can't be closed until initGame reveals its OK
	 * button, because closing it starts play on the hands, shoe and chips built there.
	 */
	BlackjackGame(Context context) {
		super(context);

		instance = this;

		// 30 is the waiting state before the first round: updatePhysics does nothing for it and
		// doTouch only keeps the shoe at full depth.
		gameState = 30;
		context2 = context;
		shakePending = false;

		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

		prefs2 = PreferenceManager.getDefaultSharedPreferences(context);
		dismissListener = new DismissListener();

		// 0 turns automatic advance off; any other n waits n + 1 seconds, so 2 gives 3000 ms.
		int nextHand = Integer.parseInt(prefs2.getString("nextHand", "0"));
		if (nextHand == 0) {
			nextHandDelay = Long.MAX_VALUE;
		} else {
			nextHandDelay = nextHand * 1000 + 1000;
		}

		backgroundMode = Integer.parseInt(prefs2.getString("backgroundGame",
				"0"));
		showSpecialHands = prefs2.getBoolean("spHandVal", true);
		vibrateOnPlayerBust = prefs2.getBoolean("vibBustPlayer", false);
		vibrateOnDealerBust = prefs2.getBoolean("vibBustDealer", false);
		vibrateOnDealerBlackjack = prefs2.getBoolean("vibBJDealer", false);
		vibrateOnPlayerBlackjack = prefs2.getBoolean("vibBJPlayer", false);
		vibrateOnHit = prefs2.getBoolean("vibHit", false);
		vibrateOnStand = prefs2.getBoolean("vibStand", false);
		vibrateOnBet = prefs2.getBoolean("vibBet", true);
		confirmBet = prefs2.getBoolean("confirm", true);
		gestureColor = prefs2.getInt("gestureColor", 0xFFFFFF00);
		gestureWidth = Integer.parseInt(prefs2.getString("gestureWidth", "1"));
		// This reduces to three times the stored width, so "1" gives 3.
		gestureWidth = 1.0F + (3.0F * gestureWidth - 1.0F);
		autoBet = prefs2.getBoolean("autobet", true);
		showHandValue = prefs2.getBoolean("handValue", true);
		useTurnGesture = prefs2.getBoolean("useTurn", true);
		cardSoundType = Integer.parseInt(prefs2.getString("cardSound", "3"));
		bjSoundEnabled = prefs2.getBoolean("bjSound", true);
		bjDealerSoundEnabled = prefs2.getBoolean("bjSoundDealer", true);

		GameState.turnSense = prefs2.getInt("turnSense", 40);
		GameState.startCount = prefs2.getInt("starts", 0);
		// Index 0 stays null. handType 0 means no special hand, and showHandName never looks that
		// up.
		handNames = new String[8];
		handNames[1] = context2.getResources().getString(R.string.bjbanban);
		handNames[2] = context2.getResources().getString(R.string.bjbanluck);
		handNames[3] = context2.getResources().getString(R.string.bjescape);
		handNames[4] = context2.getResources().getString(R.string.bjpair);
		handNames[5] = context2.getResources().getString(R.string.bj777);
		handNames[6] = context2.getResources().getString(R.string.bjdragon);
		handNames[7] = context2.getResources().getString(R.string.bjdragon21);

		// Only rule mode 0 reads the rules and deck count from preferences; setDecks then uses
		// deckCount.
		switch (rulesMode) {
		case 0:
			readRulesPref(prefs2);
			break;
		default:
			break;
		}

		setDecks(deckCount, 52);

		cyanPaint = new Paint();
		cyanPaint.setTextSize(16f);
		cyanPaint.setAntiAlias(true);
		cyanPaint.setARGB(0xff, 0, 0xff, 0xff);
		cyanPaint.setFakeBoldText(true);

		whitePaint2 = new Paint();
		whitePaint2.setTextSize(16f);
		whitePaint2.setAntiAlias(true);
		whitePaint2.setARGB(0xff, 0xff, 0xff, 0xff);
		whitePaint2.setFakeBoldText(true);

		greenPaint2 = new Paint();
		greenPaint2.setTextSize(24f);
		greenPaint2.setAntiAlias(true);
		greenPaint2.setARGB(0xff, 0x20, 0xff, 0x55);

		cameraOffset.x = 0.0F;
		cameraOffset.y = -1.987F;

		if (GameState.shuffleSource == 1)
			getRandomListAsync(cardCount);

		// The four chances of each level drive the dealer's draw in state 14. standOn15Chance is
		// the chance to stop on a low total of 15, and each hitOn value is the chance to keep
		// drawing on a high total of 16, 17 or 18. They run from drawing on every total up to 18
		// at level 0 to stopping on 15 and above at the last level.
		if (levels == null) {
			levels = new Level[20];
			levels[0] = new Level("", 1, 5, 1);
			levels[0].standOn15Chance = 0;
			levels[0].hitOn16Chance = 100;
			levels[0].hitOn17Chance = 100;
			levels[0].hitOn18Chance = 100;
			levels[0].enabled = true;
			levels[1] = new Level("", 2, 10, 2);
			levels[1].standOn15Chance = 5;
			levels[1].hitOn16Chance = 100;
			levels[1].hitOn17Chance = 100;
			levels[1].hitOn18Chance = 95;
			levels[1].enabled = true;
			levels[2] = new Level("", 3, 100, 10);
			levels[2].standOn15Chance = 10;
			levels[2].hitOn16Chance = 99;
			levels[2].hitOn17Chance = 98;
			levels[2].hitOn18Chance = 90;
			levels[2].enabled = true;
			levels[3] = new Level("", 4, 200, 20);
			levels[3].standOn15Chance = 12;
			levels[3].hitOn16Chance = 95;
			levels[3].hitOn17Chance = 96;
			levels[3].hitOn18Chance = 88;
			levels[3].enabled = true;
			levels[4] = new Level("", 5, 400, 15);
			levels[4].standOn15Chance = 15;
			levels[4].hitOn16Chance = 92;
			levels[4].hitOn17Chance = 92;
			levels[4].hitOn18Chance = 80;
			levels[4].enabled = true;

			levels[5] = new Level("", 6, 1000, 20);
			levels[5].standOn15Chance = 20;
			levels[5].hitOn16Chance = 90;
			levels[5].hitOn17Chance = 85;
			levels[5].hitOn18Chance = 75;
			levels[5].enabled = true;
			levels[6] = new Level("", 7, 1200, 50);
			levels[6].standOn15Chance = 25;
			levels[6].hitOn16Chance = 80;
			levels[6].hitOn17Chance = 75;
			levels[6].hitOn18Chance = 70;
			levels[6].enabled = true;

			levels[7] = new Level("", 8, 1400, 70);
			levels[7].standOn15Chance = 30;
			levels[7].hitOn16Chance = 75;
			levels[7].hitOn17Chance = 70;
			levels[7].hitOn18Chance = 65;
			levels[7].enabled = true;

			levels[8] = new Level("", 9, 1500, 100);
			levels[8].standOn15Chance = 40;
			levels[8].hitOn16Chance = 68;
			levels[8].hitOn17Chance = 65;
			levels[8].hitOn18Chance = 50;
			levels[8].enabled = true;

			levels[9] = new Level("", 10, 1800, 120);
			levels[9].standOn15Chance = 50;
			levels[9].hitOn16Chance = 55;
			levels[9].hitOn17Chance = 50;
			levels[9].hitOn18Chance = 40;
			levels[9].enabled = true;

			levels[10] = new Level("", 11, 2000, 150);
			levels[10].standOn15Chance = 55;
			levels[10].hitOn16Chance = 52;
			levels[10].hitOn17Chance = 47;
			levels[10].hitOn18Chance = 35;
			levels[10].enabled = true;

			levels[11] = new Level("", 12, 3000, 200);
			levels[11].standOn15Chance = 60;
			levels[11].hitOn16Chance = 50;
			levels[11].hitOn17Chance = 45;
			levels[11].hitOn18Chance = 30;
			levels[11].enabled = true;

			levels[12] = new Level("", 13, 4000, 250);
			levels[12].standOn15Chance = 70;
			levels[12].hitOn16Chance = 48;
			levels[12].hitOn17Chance = 30;
			levels[12].hitOn18Chance = 5;
			levels[12].enabled = true;

			levels[13] = new Level("", 14, 5000, 300);
			levels[13].standOn15Chance = 72;
			levels[13].hitOn16Chance = 35;
			levels[13].hitOn17Chance = 20;
			levels[13].hitOn18Chance = 3;
			levels[13].enabled = true;

			levels[14] = new Level("", 15, 6000, 400);
			levels[14].standOn15Chance = 75;
			levels[14].hitOn16Chance = 30;
			levels[14].hitOn17Chance = 15;
			levels[14].hitOn18Chance = 1;
			levels[14].enabled = true;

			levels[15] = new Level("", 16, 8000, 500);
			levels[15].standOn15Chance = 85;
			levels[15].hitOn16Chance = 15;
			levels[15].hitOn17Chance = 5;
			levels[15].hitOn18Chance = 0;
			levels[15].enabled = true;
			levels[16] = new Level("", 17, 12000, 600);
			levels[16].standOn15Chance = 95;
			levels[16].hitOn16Chance = 9;
			levels[16].hitOn17Chance = 1;
			levels[16].hitOn18Chance = 0;
			levels[16].enabled = true;
			levels[17] = new Level("", 18, 25000, 800);
			levels[17].standOn15Chance = 97;
			levels[17].hitOn16Chance = 6;
			levels[17].hitOn17Chance = 0;
			levels[17].hitOn18Chance = 0;
			levels[17].enabled = false;
			levels[18] = new Level("", 19, 50000, 1500);
			levels[18].standOn15Chance = 99;
			levels[18].hitOn16Chance = 5;
			levels[18].hitOn17Chance = 0;
			levels[18].hitOn18Chance = 0;
			levels[18].enabled = false;
			levels[19] = new Level("", 20, 100000, 2000);
			levels[19].standOn15Chance = 100;
			levels[19].hitOn16Chance = 0;
			levels[19].hitOn17Chance = 0;
			levels[19].hitOn18Chance = 0;
			levels[19].enabled = false;
		}

		MainActivity.loadPlayer();
		MainActivity.loadPlayerAchievments();
		MainActivity.secretAchievementsShow();
		// Not cancelable and with its OK button hidden; initGame enables both, because closing it
		// runs DismissListener, which needs the objects initGame builds.
		levelDialog = new Dialog(context2);
		levelDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		levelDialog.getWindow().setWindowAnimations(
				android.R.style.Animation_Toast);
		levelDialog.setContentView(R.layout.testdialog);
		levelDialog.setCancelable(false);
		levelDialog.setOnDismissListener(dismissListener);
		levelText = (TextView) levelDialog.findViewById(R.id.txtLevel);
		levelText.setText(context2.getResources().getString(R.string.lvl) + " "
				+ (MainActivity.player.level + 1));
		charNameText = (TextView) levelDialog.findViewById(R.id.txtCharName);
		charNameText.setText(levels[MainActivity.player.level].name);

		avatarImage = (ImageView) levelDialog.findViewById(R.id.imgChar);
		avatarImage.setImageResource(getAvatarID(context2));

		String casinoStats = context2.getResources().getString(R.string.skill)
				+ " "
				+ levels[MainActivity.player.level].skill
				+ "\nCOINS: "
				+ levels[MainActivity.player.level].coins
				+ "\nMAX. BET: "
				+ levels[MainActivity.player.level].maxBet;
		casinoText = (TextView) levelDialog.findViewById(R.id.txtCasino);
		casinoText.setText(casinoStats);
		okButton = (Button) levelDialog.findViewById(R.id.Button01);
		okButton.setOnClickListener(this);
		okButton.setVisibility(View.INVISIBLE);

		dragonDialog = new Dialog(context2);
		dragonDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dragonDialog.getWindow().setWindowAnimations(
				android.R.style.Animation_Toast);
		dragonDialog.setContentView(R.layout.dragon);
		dragonDialog.setCancelable(true);

		((Activity) context2).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// Runs on the UI thread, where Android requires dialogs to be shown.
				shakePending = false;
				musicStarted = false;
				levelDialog.show();
				if (GameState.soundMuted == false)
					SoundManager.playSound(31);
			}
		});

		GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
	}

	/**
	 * Handles both dialogs. Closing the level dialog starts play: it resets the cards, refills the
	 * shoe, places the opening bet and brings the bet table in. Closing the end dialog leads back
	 * to the level dialog for the current level.
	 */
	private final class DismissListener implements
			DialogInterface.OnDismissListener {

		public DismissListener() {}

		@Override
		public final void onDismiss(final DialogInterface dialogInterface) {
			if (dialogInterface == levelDialog) {
				shakePending = false;
				GLMainActivity.setImage(getAvatarID(context2), GLMainActivity.avatarIcon);
				// Every card is marked out of play before prepareShoe rebuilds the shoe around the
				// hands.
				for (int i = 0; i < cardCount; i++) {
					cards[i].pileState = 0;
				}

				prepareShoe(GameState.shuffleSource);
				// 22 only animates, so no touch acts until the bet table lands and hands on state
				// 21.
				gameState = 22;

				// place the automatic opening bet
				if (autoBet == true) {
					if (MainActivity.player.money > 0) {
						// Opening bet of one unit: the remainder picks a pool by tiers, and the
						// inner loop moves chips from that pool onto the bet spot, each raising
						// the bet, lowering the bank and lowering the remainder by its value.
						int moneyLeft = 1;

						while (moneyLeft > 0) {
							int stackIndex;
							if (moneyLeft < 5)
								stackIndex = 0;
							else if (moneyLeft < 25)
								stackIndex = 1;
							else if (moneyLeft < 100)
								stackIndex = 2;
							else if (moneyLeft <= 500)
								stackIndex = 3;
							else
								stackIndex = 4;

							for (int i = 0; i < moneyLeft / Chip.BET_VALUES[stackIndex]; moneyLeft -= Chip.BET_VALUES[stackIndex], i++) {
								Chip chip = (Chip) GameState.stackPool[stackIndex].peek();
								chip.posX = 0.5F + jitter(0.1F, true);
								chip.posY = -2.8F - Chip.cellSize * 1.3F
										+ jitter(0.1F, true);
								// Each new chip sits one cellScale above the chips already on the
								// bet stack.
								chip.posZ = Chip.cellScale
										* (GameState.undoStack.size() + 1);

								chip.state = Chip.STATE_MOVING;
								betUnits += Chip.BET_VALUES[chip.stack];
								currentBet += Chip.BET_VALUES[chip.stack];
								GLMainActivity.setText((int) inBet(),
										GLMainActivity.betAmount);
								MainActivity.player.money -= Chip.BET_VALUES[chip.stack];
								GLMainActivity.setText(
										formatNumber(MainActivity.player.money),
										GLMainActivity.bankBalance);
								GameState.undoStack.push(chip);
								GameState.stackPool[chip.stack].pop();
							}
						}
					}
					GLMainActivity.setText(formatNumber(inBet()),
							GLMainActivity.betAmount);
				}

				// Brings the table and chips up; the bet table hands on state 21 when it lands.
				prepareNewRound();
				shakePending = false;
				GLMainActivity.setText(formatNumber(inBet()),
						GLMainActivity.betAmount);
			}

			if (dialogInterface == infoDialog) {

				// Reasons 0 (all levels done) and 1 (broke) are handled as 4, so every end dialog
				// leads to the level dialog with the casino's coins refilled.
				if (dialogResult == 1 || dialogResult == 0) {
					GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
					dialogResult = 4;
				}

				if (dialogResult == 4) {

					levelText.setText(context2.getResources().getString(R.string.lvl) + " "
							+ (MainActivity.player.level + 1));
					charNameText.setText(levels[MainActivity.player.level].name);

					String casinoStats = context2.getResources().getString(R.string.skill)
							+ " "
							+ levels[MainActivity.player.level].skill
							+ "\nCOINS: "
							+ levels[MainActivity.player.level].coins
							+ "\nMAX. BET: "
							+ levels[MainActivity.player.level].maxBet;
					casinoText.setText(casinoStats);
					avatarImage.setImageResource(getAvatarID(context2));
					// The casino's coins are reset to the level's amount whenever the level dialog
					// comes up from here.
					MainActivity.player.casinoMoney = levels[MainActivity.player.level].coins;
					GLMainActivity.setText(formatNumber(MainActivity.player.casinoMoney), GLMainActivity.casinoMoneyText);
					levelDialog.show();
					if (GameState.soundMuted == false)
						SoundManager.playSound(31);
				}
				dialogResult = 0;
			}
		}
	}

	/**
	 * Returns a random value smaller than intensity, negative half the time when signed:
	 * jitter(0.1F, true) lies between -0.1 and 0.1, jitter(0.1F, false) between 0 and 0.1.
	 */
	private float jitter(float intensity, boolean signed) {
		int sign;
		if (signed == true && rng.nextInt(100) < 50) {
			sign = -1;
		} else {
			sign = 1;
		}

		return sign * (rng.nextFloat() * intensity);

	}

	/**
	 * Plays the clip for a special hand when it is turned up, with the music ducked to a tenth of
	 * its volume; doTouch restores the volume when the player touches a result. The player's clips
	 * need bjSoundEnabled and the dealer's bjDealerSoundEnabled; types 0 and 5 stay silent.
	 */
	private void playSpecialHandSound(int handIndex) {

		if ((handIndex != 1 || bjSoundEnabled)
				&& (handIndex != 0 || bjDealerSoundEnabled)) {

			switch (handType[handIndex]) {
			case 1:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(37);
				break;
			case 2:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(36);
				break;
			case 3:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(38);
				break;
			case 4:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(33);
				break;
			case 6:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(39);
				break;
			case 7:
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.setVolume(0.1F, 0.1F);
				if (GameState.soundMuted == false)
					SoundManager.playSound(40);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Sends every card of a hand off the table toward (-2, 2) and marks it pileState 4, so
	 * animateCards clears its holdFlag on arrival. A nextState of 0 or above is left on the hand's
	 * last card; callers set the count to 0 afterwards.
	 */
	private void clearHand(int handIndex, int nextState) {

		handFinished[handIndex] = false;

		for (int i = 0; i < hands[handIndex].count; i++) {

			cards[hands[handIndex].cardIndices[i]].stopAnimation(false, true);
			cards[hands[handIndex].cardIndices[i]].addAnimation(-2.000000F, 2.000000F,
					0.000000F, 0.010000F);

			cards[hands[handIndex].cardIndices[i]].pileState = 4;
			animatingCount++;
		}

		if (nextState >= 0)
			cards[hands[handIndex].cardIndices[hands[handIndex].count - 1]].nextState = nextState;
	}
	
	/**
	 * Animates one of the dealer's opening cards to x = 0.5 + baseSpread * cardSpacing, 0.1 above
	 * the dealer's base y and z = 1.2 - cardPosition * cardDepth. It tilts the card 100 degrees
	 * about x and turns it back from its current z angle, and for baseSpread 1 by a further 2 to 3
	 * degrees. velocity sets speedScale, and animateCards takes up nextState when the card lands.
	 */
	private void animateDealerCard(int cardIndex, int cardPosition, float velocity,
			int baseSpread, int nextState) {

		if (GameState.soundMuted == false)
			SoundManager.playSound(5, 0, 0.3000000F);
		cards[cardIndex].soundId = -1;
		cards[cardIndex].rateX = 0.3000000F;
		cards[cardIndex].addAnimation(0.500000F + baseSpread
				* cardSpacing, hands[0].baseY + 0.100000F,
				1.200000F - cardPosition * cardDepth, 0.005000F);
		cards[cardIndex].currentAnim.modeX = 2;
		cards[cardIndex].signX = -1;
		cards[cardIndex].setFixedAngleX(100.000000F);
		cards[cardIndex].currentAnim.modeZ = 7;
		cards[cardIndex].setFixedAngleZ(
				-cards[cardIndex].angleZ + baseSpread
						* (2.000000F + jitter(1.000000F, false)));
		cards[cardIndex].speedScale = velocity;
		cards[cardIndex].addAnimation(0.150000F, 2, 0.005000F);
		cards[cardIndex].nextState = nextState;
	}

	/**
	 * Lifts one of the player's cards for viewing, first to x = -1 + baseSpread * cardSpacing, 0.6
	 * below the player's base y and z = 1.5 + cardPosition * cardDepth, then queues a second move
	 * tilted 145 degrees about x. States 13 and 38 use it so the first opening card ends one step
	 * right and one depth above the second; state 14 uses it for each hit card.
	 */
	private void animatePlayerCard(int cardIndex, int cardPosition, int baseSpread,
			float velocity, int nextState) {
		if (GameState.soundMuted == false)
			SoundManager.playSound(5, 0, 0.5000000F);
		cards[cardIndex].soundId = -1;
		cards[cardIndex].addAnimation(-1.000000F + baseSpread
				* cardSpacing, hands[1].baseY - 0.600000F,
				1.500000F + cardPosition * cardDepth,
				0.003750F);
		cards[cardIndex].currentAnim.modeZ = 5;
		cards[cardIndex].setFixedAngleZ(-cards[cardIndex].angleZ - baseSpread
				* (2.000000F + jitter(1.000000F, false)));
		cards[cardIndex].addAnimation(cards[cardIndex].posX - 0.500000F,
				hands[1].baseY - 0.600000F, 1.500000F + cardPosition
						* cardDepth, 0.003750F);
		cards[cardIndex].currentAnim.modeX = 2;
		cards[cardIndex].rateX = 0.3000000F;
		cards[cardIndex].setFixedAngleX(145.000000F);
		cards[cardIndex].signX = 1;
		cards[cardIndex].speedScale = velocity;
		cards[cardIndex].nextState = nextState;
	}

	/**
	 * Posts an empty message after the delay; on delivery the dragon dialog is cancelled, which
	 * closes it after showDragonDialog's two seconds.
	 */
	final class CountDownHandler extends Handler {

		public final void startCountDown(long delay) {
			sendMessageDelayed(Message.obtain(), delay);
		}

		@Override
		public final void handleMessage(Message msg) {
			if (dragonDialog != null)
				dragonDialog.cancel();
		}
	}

	/**
	 * Cards of one hand: the first count entries of cardIndices are in play, and baseX and baseY
	 * anchor where dealCard lays them. The arrays are sized slotCount.
	 */
	private final class Hand {

		private float baseX;
		private float baseY;
		private int count;
		private int[] cardIndices = new int[slotCount];
		private float[] spreads = new float[slotCount];
		private float[] depths = new float[slotCount];
		private float[] tilts = new float[slotCount];

		private Hand() {}
	}

	/**
	 * Shows a message only while no toast is held; cancelToast and doTouch's three-second reset
	 * drop the reference so the next message can show. Toast.makeText runs on the UI thread.
	 */
	private void showToast(final String message, final int duration) {
		if (toast == null) {
			((Activity) context2).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					toast = Toast.makeText(context2, message, duration);
					toast.show();
				}
			});
		}
	}

	/**
	 * Plays the pattern once, since repeat index -1 means no repeat; any failure of the vibrator
	 * is ignored.
	 */
	private static void vibratePattern(long pattern[]) {
		try {
			if (vibrator != null)
				vibrator.vibrate(pattern, -1);
		} catch (Exception e) {
		}
	}
	
	/**
	 * Whole values print without a decimal part, so 120.0 gives "120" and 12.5 gives "12.5".
	 */
	private static String formatNumber(double value) {
		if (value == (int) value)
			return Integer.toString((int) value);
		return Double.toString(value);
	}
	
	/**
	 * Animates the bet and money labels and shows the change: a win prints a green + and a loss a
	 * red - before the amount, whole amounts print without decimals, and 0 (a push) prints without
	 * a sign.
	 */
	private static void showBetResult(float betMoney, boolean win) {
		int negIndex;
		if (win == true)
			negIndex = 0;
		else
			negIndex = 1;
		
		String bet;
		if (betMoney == (int) betMoney)
			bet = String.valueOf((int) betMoney);
		else
			bet = String.valueOf(betMoney);

		GLMainActivity.startTextAnimation(GLMainActivity.betResultAnim, GLMainActivity.betAmount);
		GLMainActivity.startTextAnimation(GLMainActivity.moneyResultAnim, GLMainActivity.moneyAmount);
		GLMainActivity.startImageAnimation(GLMainActivity.betIconResultAnim, GLMainActivity.betIcon);
		GLMainActivity.startImageAnimation(GLMainActivity.moneyIconResultAnim, GLMainActivity.moneyIcon);

		if (betMoney == 0.000000F) {
			GLMainActivity.setText(bet, betColors[negIndex], GLMainActivity.moneyAmount);
		} else {
			GLMainActivity.setText(betSigns[negIndex] + bet, betColors[negIndex], GLMainActivity.moneyAmount);
		}
	}

	/**
	 * Shows a hand's special name once per round, in the lower box for the player and the upper
	 * box for the dealer. It first runs the five-card check with showMessages false, which only
	 * tags types 6 or 7 without settling and may show the dragon dialog, so five-card hands get a
	 * name too.
	 */
	private void showHandName(int handIndex) {
		if (messageShown[handIndex] == false) {

			if (handIndex == 0)
				settleDealerHand(false);

			if (handIndex == 1)
				settlePlayerHand(false);

			if (handType[handIndex] != 0) {

				messageShown[handIndex] = true;

				if (handIndex == 1) {
					GLMainActivity.setText(handNames[handType[handIndex]], GLMainActivity.lowerBox);
				} else {
					GLMainActivity.setText(handNames[handType[handIndex]], GLMainActivity.upperBox);
				}
			}
		}
	}

	// shows the dragon dialog for two seconds
	private void showDragonDialog() {
		((Activity) context2).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Any failure to show is ignored, and the countdown is then not started.
				try {
					dragonDialog.show();
					countDownHandler.startCountDown(2000L);
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * Speaks a hand's total when sound and showSpecialHands are on. A bust on both totals plays
	 * one clip first. Only hands of two or more cards with no tag or the 15 tag get a total clip,
	 * whose id is the total plus 98. The dealer uses the high total unless it is bust and stays
	 * quiet on a two-card 21. The player gets 21 when reached, a fixed clip for each soft pair of
	 * totals listed, and otherwise the low total.
	 */
	private void playHandSounds(int handIndex) {
		if (GameState.soundMuted == false && showSpecialHands) {
			if (handValues[handIndex][0] > 21 && handValues[handIndex][1] > 21)
				SoundManager.playSound(13);
			if (handValues[handIndex][0] >= 2
					&& hands[handIndex].count >= 2
					&& (handType[handIndex] <= 0 || handType[handIndex] == 3))
				if (handIndex == 0) {
					if ((hands[0].count == 2)
							& (handValues[0][0] == 21 || handValues[0][1] == 21))
						return;
					if (handValues[0][1] < 22)
						SoundManager.playSound(handValues[0][1] + 100 - 2);
					else
						SoundManager.playSound(handValues[0][0] + 100 - 2);
				} else if (handValues[1][1] == 21)
					SoundManager.playSound(handValues[1][1] + 100 - 2);
				else if (handValues[1][0] != handValues[1][1]
						&& handValues[1][1] < 22) {
					if (handValues[1][0] == 12 && handValues[1][1] == 13)
						SoundManager.playSound(300);
					if (handValues[1][0] == 13 && handValues[1][1] == 14)
						SoundManager.playSound(301);
					if (handValues[1][0] == 14 && handValues[1][1] == 15)
						SoundManager.playSound(302);
					if (handValues[1][0] == 15 && handValues[1][1] == 16)
						SoundManager.playSound(303);
					if (handValues[1][0] == 16 && handValues[1][1] == 17)
						SoundManager.playSound(304);
					if (handValues[1][0] == 17 && handValues[1][1] == 18)
						SoundManager.playSound(305);
					if (handValues[1][0] == 18 && handValues[1][1] == 19)
						SoundManager.playSound(306);
					if (handValues[1][0] == 19 && handValues[1][1] == 20)
						SoundManager.playSound(307);
					if (handValues[1][0] == 4 && handValues[1][1] == 13)
						SoundManager.playSound(406);
					if (handValues[1][0] == 5 && handValues[1][1] == 14)
						SoundManager.playSound(407);
					if (handValues[1][0] == 6 && handValues[1][1] == 15)
						SoundManager.playSound(400);
					if (handValues[1][0] == 7 && handValues[1][1] == 16)
						SoundManager.playSound(401);
					if (handValues[1][0] == 8 && handValues[1][1] == 17)
						SoundManager.playSound(402);
					if (handValues[1][0] == 9 && handValues[1][1] == 18)
						SoundManager.playSound(403);
					if (handValues[1][0] == 10 && handValues[1][1] == 19)
						SoundManager.playSound(404);
					if (handValues[1][0] == 11 && handValues[1][1] == 20)
						SoundManager.playSound(405);
				} else
					SoundManager.playSound(handValues[1][0] + 100 - 2);
		}
	}

	/**
	 * Scores a hand into handValues, tags handType and returns the total. With two cards an ace
	 * counts 11 in the high total and 10 in the low one. With three cards each ace starts at 10
	 * and drops to 1 while the total is over 21. With four or more every card counts its face
	 * value. Totals of 16 or 17 on the player's hand set hitSixteen and hitSeventeen for
	 * revealPlayerHand.
	 */
	private int evaluateHand(int handIndex) {
		handType[handIndex] = 0;

		int cardSum;
		if (hands[handIndex].count == 2) {
			cardSum = 0;
			int aceCount = 0;
			for (int i = 0; i < 2; i++) {
				if (cards[hands[handIndex].cardIndices[i]].values[0] == 1) {
					cardSum += 11;
					aceCount++;
				} else {
					cardSum += cards[hands[handIndex].cardIndices[i]].values[0];
				}
			}

			// Two aces make 22 and an ace with a 10 makes 21; both are scored as 21.
			if (cardSum >= 21) {
				if (aceCount == 2) {
					handType[handIndex] = 1;
				} else {
					handType[handIndex] = 2;
				}

				handValues[handIndex][0] = 21;
				handValues[handIndex][1] = 21;
				cardSum = 21;
			} else {
				// A pair is tagged only for the player, and is matched by rank rather than value.
				if (handIndex == 1
						&& cards[hands[handIndex].cardIndices[0]].rank == cards[hands[handIndex].cardIndices[1]].rank) {
					handType[handIndex] = 4;
				}

				handValues[handIndex][0] = cardSum;
				handValues[handIndex][1] = cardSum;

				// Ace and 5: high 16, low 15, and the 15 then tags the hand as type 3.
				if (aceCount > 0) {
					handValues[handIndex][0]--;
				}

				// Set after the pair check, so 15 replaces a pair tag.
				if (handValues[handIndex][0] == 15
						|| handValues[handIndex][1] == 15) {
					handType[handIndex] = 3;
				}

				if (handIndex == 1) {
					if (handValues[1][0] == 16 || handValues[1][1] == 16) {
						hitSixteen = true;
					}
					if (handValues[1][0] == 17 || handValues[1][1] == 17) {
						hitSeventeen = true;
					}
				}
			}
		} else if (hands[handIndex].count == 3) {
			cardSum = 0;
			int sevenCount = 0;
			int excessAces = 0;

			// Each ace starts at 10 here; three sevens on the player's hand tag type 5.
			for (int i = 0; i < 3; i++) {
				if (cards[hands[handIndex].cardIndices[i]].values[0] == 1) {
					cardSum += 10;
					excessAces++;
				} else {
					if (cards[hands[handIndex].cardIndices[i]].values[0] == 7)
						sevenCount++;
					cardSum += cards[hands[handIndex].cardIndices[i]].values[0];
				}

				if (sevenCount == 3 && handIndex == 1) {
					handType[handIndex] = 5;
				}
			}

			// Each pass turns one ace from 10 into 1 while the total is over 21: ace, 9 and 8
			// start at 27 and drop to 18.
			for (int i = 0; cardSum > 21 && excessAces > 0; i++) {
				cardSum -= 9;
				excessAces--;
				if (i > 20)
					break;
			}

			handValues[handIndex][0] = cardSum;
			handValues[handIndex][1] = cardSum;

			// An ace still counted as 10 gives a low total 9 less: ace, 2 and 3 give 15 high and 6
			// low, which the next check tags as 15.
			if (cardSum != 21 && excessAces > 0) {
				handValues[handIndex][0] = cardSum - 9;
			}

			// Either total at 15 tags a three-card hand as type 3.
			if (handValues[handIndex][0] == 15
					|| handValues[handIndex][1] == 15
					&& hands[handIndex].count < 5) {
				handType[handIndex] = 3;
			}

			if (handIndex == 1) {
				if (handValues[1][0] == 16 || handValues[1][1] == 16) {
					hitSixteen = true;
				}
				if (handValues[1][0] == 17 || handValues[1][1] == 17) {
					hitSeventeen = true;
				}
			}
		} else {
			cardSum = 0;

			for (int i = 0; i < hands[handIndex].count; i++) {
				cardSum += cards[hands[handIndex].cardIndices[i]].values[0];
			}

			// Exactly five cards are tagged 7 at 21 and 6 under 21; a bust five-card hand keeps 0.
			if (hands[handIndex].count == 5) {
				if (cardSum == 21) {
					handType[handIndex] = 7;
				} else if (cardSum < 21) {
					handType[handIndex] = 6;
				}
			}

			handValues[handIndex][0] = cardSum;
			handValues[handIndex][1] = cardSum;

			if ((handValues[handIndex][0] == 15
					|| handValues[handIndex][1] == 15)
					&& hands[handIndex].count < 5) {
				handType[handIndex] = 3;
			}

			if (handIndex == 1) {
				if (handValues[1][0] == 16 || handValues[1][1] == 16) {
					hitSixteen = true;
				}
				if (handValues[1][0] == 17 || handValues[1][1] == 17) {
					hitSeventeen = true;
				}
			}
		}

		return cardSum;
	}

	/**
	 * nextInt(100) + 1 lies between 1 and 100, so the result is true with probability percent: 0
	 * never, 100 always, 30 about three times in ten.
	 */
	private boolean rollChance(int probability) {
		return rng.nextInt(100) + 1 <= probability;
	}

	/**
	 * While the dealt count is below lastSlot, lowers the cards still in the shoe and shrinks the
	 * shoe box to the cards left, then sets holdFlag on the new top card.
	 */
	private void updateShoePosition() {
		if (cardsDealt < lastSlot) {
			for (int i = shoeIndex; i < slotCount; i++) {
				if (drawOrder[i] >= 0
						&& cards[drawOrder[i]].pileState != 3) {
					cards[drawOrder[i]].posZ = cardDepth
							* (slotCount - cardsDealt - 1);
				}
			}
			shoe.setWHD(shoe.sizeW, shoe.sizeH, TextureGrid.depth
					* (slotCount - cardsDealt - 1));
			cards[drawOrder[shoeIndex]].holdFlag = true;
		}
	}
	
	/**
	 * Handles a dealer hand of five cards before any total comparison, and returns true for it
	 * whether or not it settles. At 21 it tags 7 and, with showMessages, settles a push against a
	 * player 15 or else a dealer win at three times. Under 21 it tags 6 with a push or a dealer
	 * win at double. Bust pays the player double.
	 */
	private boolean settleDealerHand(boolean showMessages) {
		if (hands[0].count == 5) {
			if (handValues[0][1] == 21) {
				handType[0] = 7;
				if (showMessages) {
					if (handType[1] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(0, 3);
					}
				}
				showDragonDialog();
			} else if (handValues[0][1] < 21) {
				handType[0] = 6;
				if (showMessages) {
					if (handType[1] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(0, 2);
					}
				}
				showDragonDialog();
			} else if (showMessages) {
				settleRound(1, 2);
			}
			return true;
		} else {
			return false;
		}
	}


	/**
	 * Books a round: result 1 is a player win, 0 a dealer win and any other value (99 here) a
	 * push, and multiplier scales the bet. It records statistics and achievements, shows the
	 * dealer's total, moves money between the bank and the casino, and sets gameState 8, 7 or 9.
	 * resultMillis is stamped so those states can advance after nextHandDelay.
	 */
	private void settleRound(int result, int multiplier) {
		pendingRounds--;
		// Stops turn timing, so state 3 starts a fresh timer next round.
		turnStartMillis = 0L;
		// Captured before the loss and push paths clear currentBet; a push returns it to the bank.
		float stake = currentBet;
		resultMillis = System.currentTimeMillis();

		MainActivity.player.handsPlayed++;
		if (MainActivity.player.handsPlayed >= 100)
			unlockAchievement(1);
		if (MainActivity.player.handsPlayed >= 200)
			unlockAchievement(11);
		if (MainActivity.player.handsPlayed >= 500)
			unlockAchievement(21);
		if (MainActivity.player.handsPlayed >= 1000)
			unlockAchievement(23);
		if (MainActivity.player.handsPlayed >= 2000)
			unlockAchievement(31);
		if (MainActivity.player.handsPlayed >= 5000)
			unlockAchievement(33);
		if (MainActivity.player.handsPlayed >= 10000)
			unlockAchievement(41);
		if (MainActivity.player.handsPlayed >= 50000)
			unlockAchievement(50);

		// Bonus points follow the player's special hand whatever the result.
		switch (handType[1]) {
		case 1:
			MainActivity.player.bonusPoints += 3L;
			break;
		case 2:
			MainActivity.player.bonusPoints += 2L;
			break;
		case 4:
			MainActivity.player.bonusPoints += 1L;
			break;
		case 5:
			MainActivity.player.bonusPoints += 20L;
			break;
		case 6:
			MainActivity.player.bonusPoints += 4L;
			break;
		case 7:
			MainActivity.player.bonusPoints += 7L;
			break;
		default:
			break;
		}

		if (handValues[0][0] > 21 || handValues[0][1] > 21)
			MainActivity.player.dealerBusts++;
		if (handValues[1][0] > 21 || handValues[1][1] > 21)
			MainActivity.player.playerBusts++;

		// Mean turn time in seconds, to one decimal: 12,340 ms over 4 turns is 3.085 s, which
		// rounds to 3.1. Before the first timed turn there is no mean, and no fast-turn achievement.
		float avgTurnTime = MainActivity.player.turnCount == 0 ? Float.MAX_VALUE : (float) (Math.round(MainActivity.player.totalTurnTime / 1000.0
				/ MainActivity.player.turnCount * 10.0) / 10.0);

		// Each fast-turn achievement needs a lower mean: under 5, 3 and 2 seconds.
		if (MainActivity.achievementStates[8].unlocked == 0
				&& MainActivity.achievementDefs[8].hidden == 0 && avgTurnTime < 5F)
			unlockAchievement(8);
		if (MainActivity.achievementStates[36].unlocked == 0
				&& MainActivity.achievementDefs[36].hidden == 0 && avgTurnTime < 3F)
			unlockAchievement(36);
		if (MainActivity.achievementStates[47].unlocked == 0
				&& MainActivity.achievementDefs[47].hidden == 0 && avgTurnTime < 2F)
			unlockAchievement(47);

		if (showSpecialHands)
			playHandSounds(0);

		// Two lines when the ace gives the dealer two totals.
		if (showHandValue == true)
			if (handValues[0][0] == handValues[0][1])
				GLMainActivity.setText(handValues[0][0], GLMainActivity.dealerValueText);
			else
				GLMainActivity.setText(handValues[0][0] + "\n"
						+ handValues[0][1], GLMainActivity.dealerValueText);

		if (result == 1) {
			if (vibrateOnPlayerBlackjack == true && handType[1] > 0) {
				vibratePattern(blackjackVibratePattern);
			} else if (vibrateOnDealerBust == true && (handValues[0][0] > 21 || handValues[0][1] > 21)) {
				vibratePattern(bustVibratePattern);
			}
			gameState = 8;
			GLMainActivity.setText(
					context2.getResources().getString(R.string.youwon),
					GLMainActivity.centerBox);
			dealerWinStreak = 0;
			pushStreak = 0;
			playerWinStreak++;
			roundCount++;
			MainActivity.player.wins++;

			if (playerWinStreak > MainActivity.player.maxWinStreak)
				MainActivity.player.maxWinStreak = playerWinStreak;

			if (playerWinStreak == 3)
				unlockAchievement(0);
			if (playerWinStreak == 6)
				unlockAchievement(17);
			if (playerWinStreak == 9)
				unlockAchievement(34);
			if (playerWinStreak == 12)
				unlockAchievement(37);
			if (playerWinStreak == 15)
				unlockAchievement(43);

			if (handType[1] == 4) {
				MainActivity.player.pairWins++;
				if (MainActivity.player.pairWins >= 20)
					unlockAchievement(4);
				if (MainActivity.player.pairWins >= 150)
					unlockAchievement(25);
				if (MainActivity.player.pairWins >= 1000)
					unlockAchievement(38);
			}

			if (handType[1] == 2) {
				MainActivity.player.banluckWins++;
				if (MainActivity.player.banluckWins >= 20)
					unlockAchievement(5);
				if (MainActivity.player.banluckWins >= 150)
					unlockAchievement(26);
			}

			if (handType[1] == 1)
				MainActivity.player.banbanWins++;

			if (handType[0] == 2)
				unlockAchievement(39);

			if (handType[0] == 1)
				unlockAchievement(42);

			// The stake left the bank when it was bet, so a win returns it with the winnings: a
			// 10-unit bet at multiplier 2 adds 30 to the bank and takes 20 from the casino.
			float winnings = betUnits * multiplier;
			MainActivity.player.money += betUnits + winnings;
			MainActivity.player.casinoMoney -= winnings;

			// Emptying the casino clears the level; advanceLevel acts on levelCleared once the
			// result is dismissed.
			if (MainActivity.player.casinoMoney <= 0) {
				MainActivity.player.casinoMoney = 0;
				levelCleared = true;
				if (MainActivity.player.level > 4)
					unlockAchievement(16);
				if (MainActivity.player.level > 12)
					unlockAchievement(35);
				if (MainActivity.player.level > 18)
					unlockAchievement(49);
			}

			GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
			GLMainActivity.setText(formatNumber(MainActivity.player.casinoMoney), GLMainActivity.casinoMoneyText);

			// A new high balance swaps in the record icon; resetTable puts the plain one back
			// while newRecord is set.
			if (MainActivity.player.money > MainActivity.player.maxMoney) {
				GLMainActivity.setImage(R.drawable.tresor2, GLMainActivity.tresorIcon);
				GLMainActivity.startImageAnimation(GLMainActivity.zoomInZoomOutAnim, GLMainActivity.recordIcon);
				if (GameState.soundMuted == false)
					SoundManager.playSound(22);
				MainActivity.player.maxMoney = MainActivity.player.money;

				newRecord = true;
			}

			if (MainActivity.player.money >= 2000)
				unlockAchievement(2);
			if (MainActivity.player.money >= 5000)
				unlockAchievement(12);
			if (MainActivity.player.money >= 12000)
				unlockAchievement(22);
			if (MainActivity.player.money >= 35000)
				unlockAchievement(32);
			if (MainActivity.player.money >= 150000)
				unlockAchievement(51);

			if (winnings >= 9000.000000F) {
				if (MainActivity.achievementStates[48].unlocked == 0
						&& MainActivity.achievementDefs[48].hidden == 0) {
					unlockAchievement(48);
				}
			}

			if (winnings >= 1000.000000F) {
				if (MainActivity.achievementStates[27].unlocked == 0
						&& MainActivity.achievementDefs[27].hidden == 0) {
					unlockAchievement(27);
				}
			}

			if (winnings >= 50.000000F) {
				if (MainActivity.achievementStates[6].unlocked == 0) {
					unlockAchievement(6);
				}
			}

			if (MainActivity.achievementStates[14].unlocked == 0) {
				if (roundCount > 11) {
					unlockAchievement(14);
				}
			}

			if (MainActivity.achievementStates[24].unlocked == 0) {
				if (roundCount > 17) {
					unlockAchievement(24);
				}
			}

			if (MainActivity.achievementStates[44].unlocked == 0) {
				if (roundCount > 24) {
					unlockAchievement(44);
				}
			}

			showBetResult(winnings, true);

		} else if (result == 0) {
			gameState = 7;
			if (vibrateOnDealerBlackjack == true && handType[0] > 0) {
				vibratePattern(blackjackVibratePattern);
			} else if (vibrateOnPlayerBust == true && (handValues[1][0] > 21 || handValues[1][1] > 21)) {
				vibratePattern(bustVibratePattern);
			}
			playerWinStreak = 0;
			pushStreak = 0;
			dealerWinStreak++;

			if (dealerWinStreak > MainActivity.player.maxLossStreak)
				MainActivity.player.maxLossStreak = dealerWinStreak;

			currentBet = 0.000000F;
			// The stake already left the bank, so only the rest is taken: a 10-unit bet lost at
			// multiplier 2 takes 10 more, 20 in all, and the casino gains 20.
			int loss = betUnits * multiplier;
			MainActivity.player.money = MainActivity.player.money - loss + betUnits;
			MainActivity.player.casinoMoney = MainActivity.player.casinoMoney + loss;
			GLMainActivity.setText(
					context2.getResources().getString(R.string.dealerwon),
					GLMainActivity.centerBox);
			GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
			GLMainActivity.setText(formatNumber(MainActivity.player.casinoMoney), GLMainActivity.casinoMoneyText);
			MainActivity.player.losses++;

			if (!playerStood[1]) {
				roundCount++;
			}

			if (handType[0] == 2) {
				MainActivity.player.dealerBanluckWins++;
			}

			if (handType[0] == 1) {
				MainActivity.player.dealerBanbanWins++;
			}

			showBetResult(loss, false);
		} else {

			gameState = 9;
			MainActivity.player.pushes++;
			playerWinStreak = 0;
			dealerWinStreak = 0;
			pushStreak++;

			if (pushStreak > MainActivity.player.maxPushStreak)
				MainActivity.player.maxPushStreak = pushStreak;

			currentBet = 0.000000F;
			MainActivity.player.money += stake;
			GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
			GLMainActivity.setText(context2.getResources()
					.getString(R.string.push), GLMainActivity.centerBox);
			showBetResult(0.0F, true);
		}
	}

	/**
	 * Leaves a result screen. A bank at or below zero restarts at level 0 with 1000 and the loss
	 * dialog. A cleared level moves to the next level, or at the last (19) refills the casino to
	 * 100000 and shows the final dialog. Otherwise resetTable(0) lets the dealer's last card hand
	 * on state 0, which starts the next betting round; the first two paths pass -1 and stay in
	 * state 10 until the dialog is closed.
	 */
	private void advanceLevel() {

		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.centerBox);

		if (MainActivity.player.money <= 0) {
			gameState = 10;
			resetTable(-1);
			MainActivity.player.level = 0;
			MainActivity.player.money = 1000;
			MainActivity.player.casinoMoney = levels[0].coins;

			if (MainActivity.musicMuted == false && GameState.soundMuted == false)
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.pause();
			if (GameState.soundMuted == false)
				SoundManager.playSound(32);

			showEndDialog(1);

		} else if (levelCleared == true) {
			resetTable(-1);
			gameState = 10;

			if (MainActivity.musicMuted == false && GameState.soundMuted == false)
				if (MainActivity.musicPlayer != null)
					MainActivity.musicPlayer.pause();
			if (GameState.soundMuted == false)
				SoundManager.playSound(30);
			levelCleared = false;

			if (MainActivity.player.level == 19) {
				MainActivity.player.casinoMoney = 100000;
				showEndDialog(0);
			} else {

				MainActivity.player.level++;
				MainActivity.player.casinoMoney = levels[MainActivity.player.level].coins;

				showEndDialog(4);
			}
		} else {
			resetTable(0);
			gameState = 10;
		}

	}

	/**
	 * Turns all dealer cards up in place, 0.1 plus a little jitter lower, with card 1 highest,
	 * card 0 next and later cards lower by position: with three cards, card 1 is at 3 depths, card
	 * 0 at 2 and card 2 at 1. The last card hands on nextState, then the dealer's special-hand
	 * clip plays.
	 */
	private void revealDealerCards(int nextState) {
		handResolved[0] = true;

		for (int i = 0; i < hands[0].count; i++) {

			cards[hands[0].cardIndices[i]].soundId = -1;
			cards[hands[0].cardIndices[i]].rateX = 0.3000000F;

			float stackOffset;
			if (i == 1) {
				stackOffset = hands[0].count * cardDepth;
			} else {
				if (i == 0) {
					stackOffset = (hands[0].count - 1) * cardDepth;
				} else {
					stackOffset = (hands[0].count - i) * cardDepth;
				}
			}

			cards[hands[0].cardIndices[i]].addAnimation(
					cards[hands[0].cardIndices[i]].posX,
					cards[hands[0].cardIndices[i]].posY - 0.100000F
							- jitter(0.1f, false), stackOffset, 0.008000F);

			cards[hands[0].cardIndices[i]].currentAnim.modeX = 2;
			cards[hands[0].cardIndices[i]].signX = -1;
			cards[hands[0].cardIndices[i]].setFixedAngleX(80.000000F);
			cards[hands[0].cardIndices[i]].speedScale = 1.000000F;
			
			if (i == hands[0].count - 1)
				cards[hands[0].cardIndices[i]].nextState = nextState;
		}

		playSpecialHandSound(0);
	}
	
	/**
	 * Returns every bet chip to its pool at the off-table row, zeroes the bet and clears the pool
	 * highlights.
	 */
	private void clearBets() {
		while (GameState.undoStack.size() > 0)
			returnChip(true);

		betUnits = 0;
		currentBet = 0.000000F;
		GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);
		clearChipHighlights();
	}

	/**
	 * Turns the player's cards up along the base line, each stepped upward by a small random
	 * amount, then books achievements and counters for the final hand. The first two cards stack
	 * at 2 and 1 depths and card i beyond them at i + 2 depths, so hit cards rest on top.
	 */
	private void revealPlayerHand(int nextState) {
		handResolved[1] = true;

		// The last card of a hit hand, or the first of a two-card hand, gets a further random lift
		// of up to 0.2.
		int selectedIndex;
		if (hands[1].count > 2) {
			selectedIndex = hands[1].count - 1;
		} else {
			selectedIndex = 0;
		}

		float stackOffset = 0.0F;

		for (int i = 0; i < hands[1].count; i++) {
			cards[hands[1].cardIndices[i]].soundId = -1;
			cards[hands[1].cardIndices[i]].rateX = 0.3000000F;

			float zPosition;
			if (i < 2) {
				zPosition = (-i * cardDepth) + cardDepth * 2.000000F;
			} else {
				zPosition = (i * cardDepth) + cardDepth * 2.000000F;
			}

			if (i != 1) {
				stackOffset += jitter(0.1f, false);
			}

			if (i == selectedIndex) {
				stackOffset += jitter(0.2f, false);
			}

			cards[hands[1].cardIndices[i]].addAnimation(
					cards[hands[1].cardIndices[i]].posX,
					hands[1].baseY + stackOffset, zPosition,
					0.008000F);

			cards[hands[1].cardIndices[i]].currentAnim.modeX = 2;
			cards[hands[1].cardIndices[i]].signX = 1;
			cards[hands[1].cardIndices[i]].setFixedAngleX(35.000000F);
			cards[hands[1].cardIndices[i]].speedScale = 2.000000F;

			if (i == hands[1].count - 1) {
				cards[hands[1].cardIndices[i]].nextState = nextState;
			}
		}

		playSpecialHandSound(1);

		// evaluateHand runs again here, so a hand that passed 16 or 17 and ends at 21 unlocks
		// achievement 3 or 13.
		if (hitSixteen == true
				&& evaluateHand(1) == 21) {
			unlockAchievement(3);
		}

		if (hitSeventeen == true
				&& evaluateHand(1) == 21) {
			unlockAchievement(13);
		}

		if (handType[1] == 5) {
			unlockAchievement(46);
		}

		// lastPair, lastBanluck and lastEscape carry over between rounds to reward two in a row.
		if (handType[1] == 4) {
			if (lastPair == true) {
				unlockAchievement(7);
			}
			lastPair = true;
		} else {
			lastPair = false;
		}
			
		if (handType[1] == 2) {
			if (lastBanluck == true) {
				unlockAchievement(18);
			}
			lastBanluck = true;
		} else {
			lastBanluck = false;
		}

		if (handType[1] == 3) {
			MainActivity.player.escapes++;
			if (MainActivity.player.escapes >= 5)
				unlockAchievement(9);
			if (MainActivity.player.escapes >= 20)
				unlockAchievement(29);
			if (MainActivity.player.escapes >= 200)
				unlockAchievement(40);

			if (handType[0] == 2) {
				unlockAchievement(10);
			}
			
			if (lastEscape == true) {
				unlockAchievement(19);
			}

			lastEscape = true;
		} else {
			lastEscape = false;
		}

		if (handType[1] == 7) {
			unlockAchievement(15);
		}

		if (handType[1] == 7 || handType[1] == 6) {
			MainActivity.player.dragonHands++;
			if (MainActivity.player.dragonHands >= 10)
				unlockAchievement(20);
			if (MainActivity.player.dragonHands >= 100)
				unlockAchievement(30);
			if (MainActivity.player.dragonHands >= 500)
				unlockAchievement(45);
		}

		if (handType[0] == 7 || handType[0] == 6)
			MainActivity.player.dealerDragonHands++;
	}

	/**
	 * Fixed rule values plus two preferences; the deck count comes from the "decks" string,
	 * default 2.
	 */
	protected static void readRulesPref(SharedPreferences prefs) {
		shuffleThreshold = 80;
		useAltRules = false;
		triple7 = prefs.getBoolean("triple7", false);
		deckCount = Integer.parseInt(prefs.getString("decks", "2"));
	}

	/**
	 * Only flags the reshuffle once fewer than five cards are left; the current round keeps
	 * dealing and state 21 reshuffles.
	 */
	private void flagReshuffle() {
		if (cardsLeft() < 5)
			needsReshuffle = true;
	}

	/**
	 * Looks up the drawable named after the one-based level, so level 0 gives "level1".
	 */
	public static int getAvatarID(Context c) {
		return c.getResources().getIdentifier("level" + (MainActivity.player.level + 1), "drawable",
				"org.dk.banluck");
	}

	/**
	 * Clears holdFlag on every chip of each pool except its top one.
	 */
	private static void clearChipHighlights() {
		for (int i = 0; i < 6; i++)
			for (int j = 0; j < GameState.stackPool[i].size() - 1; j++)
				((Chip) GameState.stackPool[i].elementAt(j)).holdFlag = false;
	}

	/**
	 * 0 reports the level's bet limit, 1 an empty bet and 2 a bet above the casino's coins; every
	 * code plays the error sound.
	 */
	private void showBetError(int errCode) {
		if (GameState.soundMuted == false)
			SoundManager.playSound(2);
		switch (errCode) {
		case 0:
			showToast(
					context2.getResources().getString(R.string.betint) + " "
							+ levels[MainActivity.player.level].maxBet + "\n"
							+ context2.getResources().getString(R.string.maxbetdesc),
					Toast.LENGTH_LONG);
			break;
		case 1:
			showToast(context2.getResources()
					.getString(R.string.betmin),
					Toast.LENGTH_LONG);
			break;
		case 2:
			showToast(context2.getResources()
					.getString(R.string.dlrmin),
					Toast.LENGTH_LONG);
			break;
		default:
			break;
		}
	}

	private void cancelToast() {
		if (toast != null) {
			toast.cancel();
			toast = null;
		}
	}
	
	/**
	 * Starts dealing once the bet is above zero and no larger than the casino's coins. It saves
	 * the bet for the next round, slides the bet table to y -3.5 with all chips, and sets state 1.
	 */
	private void startRound() {

		if (betUnits <= 0) {
			showBetError(1);
			return;
		}

		if (betUnits > MainActivity.player.casinoMoney) {
			showBetError(2);
			return;
		}

		smudgeBoundingBoxes();

		if (vibrateOnHit)
			vibrator.vibrate(30L);
		lastBetUnits = betUnits;
		selectedChip = null;

		betTable.addAnimation(-3.500000F, 1, 0.015F);
		betTable.pauseOnDest = true;

		for (int i = 0; i < chipCount; i++) {
			chips[i].soundId = -1;
			chips[i].pauseOnDest = true;
			// Chips in the pools go back to their off-table row; chips on the bet go to one fixed
			// row.
			if (chips[i].state == Chip.STATE_IDLE)
				chips[i].addAnimation(chips[i].offTableY, 1, 0.015F);
			else
				chips[i].addAnimation(-2.800000F - Chip.cellSize
						* 1.300000F, 1, 0.015F);
		}

		if (MainActivity.gestureEnabled == true)
			GLMainActivity.setGestureViewVisibility(View.VISIBLE);

		gameState = 1;

		cancelToast();
	}

	/**
	 * Lays a chip in the pool grid and sets its home x, off-table y and on-table y.
	 * Row 1 sits 1.3*cellSize lower than row 0 in both y positions.
	 */
	private static void placeChip(Chip card, int row, int column, int targetIdx) {
		float z = Chip.cellSize * 1.300000F * row;
		card.init();
		card.posX = -2.000000F + Chip.cellSize * 1.400000F * column;
		card.homeX = card.posX;
		card.posY = -2.800000F - z;
		card.offTableY = card.posY;
		card.onTableY = 0.800000F - z;
		card.finished = true;
		card.state = Chip.STATE_IDLE;
		GameState.stackPool[targetIdx].push(card);
	}

	/**
	 * Makes each chip once and lays them in two columns of three pools: pools 0 to 2 in column 0
	 * and 3 to 5 in column 1, rows 0 to 2 going down. Chips already made are reset and pushed
	 * again.
	 */
	private void createChips() {
		int cardIdx = 0;

		for (int i = 0; i < chipsPerPool[0]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 0);
			placeChip(chips[cardIdx], 0, 0, 0);
			cardIdx++;
		}

		for (int i = 0; i < chipsPerPool[1]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 1);
			placeChip(chips[cardIdx], 1, 0, 1);
			cardIdx++;
		}

		for (int i = 0; i < chipsPerPool[2]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 2);
			placeChip(chips[cardIdx], 2, 0, 2);
			cardIdx++;
		}

		for (int i = 0; i < chipsPerPool[3]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 3);
			placeChip(chips[cardIdx], 0, 1, 3);
			cardIdx++;
		}

		for (int i = 0; i < chipsPerPool[4]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 4);
			placeChip(chips[cardIdx], 1, 1, 4);
			cardIdx++;
		}

		for (int i = 0; i < chipsPerPool[5]; i++) {
			if (chips[cardIdx] == null)
				chips[cardIdx] = new Chip(gl, 5);
			placeChip(chips[cardIdx], 2, 1, 5);
			cardIdx++;
		}

	}

	/**
	 * Clears the table between rounds: hides the labels, sends both hands off, resets the round's
	 * counters and flags, and restores the last bet. With autoBet and enough in both the bank and
	 * the casino, the bet is charged again and its chips stay on the bet spot; otherwise every bet
	 * chip goes back. Callers pass 0 to start a new round when the cards land, or -1 to stay put.
	 */
	private void resetTable(int nextState) {
		GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.dealerScore);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.playerScore);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.lowerBox);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.upperBox);
		GLMainActivity.stopTextAnimation(GLMainActivity.upperBox);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.dealerValueText);
		GLMainActivity.setTextVisibility(View.INVISIBLE, GLMainActivity.playerValueText);

		if (newRecord)
			GLMainActivity.setImage(R.drawable.tresor, GLMainActivity.tresorIcon);
		else
			GLMainActivity.setImageVisibility(View.INVISIBLE, GLMainActivity.recordIcon);

		GLMainActivity.startTextAnimation(GLMainActivity.betResetAnim, GLMainActivity.betAmount);
		GLMainActivity.startTextAnimation(GLMainActivity.moneyResetAnim, GLMainActivity.moneyAmount);
		GLMainActivity.startImageAnimation(GLMainActivity.betIconResetAnim, GLMainActivity.betIcon);
		GLMainActivity.startImageAnimation(GLMainActivity.moneyIconResetAnim, GLMainActivity.moneyIcon);

		GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);

		// The dealer's hand goes first, while its count still points at its last card; the
		// player's needs no state.
		clearHand(0, nextState);
		hands[0].count = 0;

		clearHand(1, -1);
		hands[1].count = 0;

		roundCardCount = 0;
		turnState = 1;
		for (int i = 0; i < 2; i++) {
			handValues[0][i] = 0;
			handValues[1][i] = 0;
			handResolved[i] = false;
			messageShown[i] = false;
		}

		roundOver = false;
		turnStartMillis = 0L;
		
		betUnits = lastBetUnits;

		hitSixteen = false;
		hitSeventeen = false;
		newRecord = false;
		selectedSlot = -1;
		pendingRounds = 1;

		if (autoBet == true) {
			if (MainActivity.player.money >= betUnits && MainActivity.player.casinoMoney >= betUnits) {
				MainActivity.player.money -= betUnits;
				GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
				currentBet = betUnits;
				GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);
			} else {
				clearBets();
			}
		} else {
			clearBets();
		}

		// useAltRules reshuffles every round; otherwise the shoe is renewed once the threshold is
		// passed.
		if (useAltRules || cardsDealt > shuffleThreshold * 104 / 100) {
			needsReshuffle = true;
		}

		resultMillis = Long.MAX_VALUE;
	}

	/**
	 * Puts the top bet chip back on its pool, at its home x and its off-table y (user stack) or
	 * on-table y.
	 */
	private static void returnChip(boolean targetUserStack) {
		if (GameState.undoStack.size() == 0) {
			return;
		}

		((Chip) GameState.undoStack.peek()).posX = ((Chip) GameState.undoStack.peek()).homeX;
		if (targetUserStack) {
			((Chip) GameState.undoStack.peek()).posY = ((Chip) GameState.undoStack.peek()).offTableY;
		} else {
			((Chip) GameState.undoStack.peek()).posY = ((Chip) GameState.undoStack.peek()).onTableY;
		}
		((Chip) GameState.undoStack.peek()).posZ = 0.0F;
		((Chip) GameState.undoStack.peek()).finished = true;
		((Chip) GameState.undoStack.peek()).state = Chip.STATE_IDLE;
		// lastStack lets state 21 clear the highlight of the chip now second on that pool.
		GameState.lastStack = ((Chip) GameState.undoStack.peek()).stack;
		GameState.stackPool[((Chip) GameState.undoStack.peek()).stack].push((Chip) GameState.undoStack
				.pop());
	}

	/**
	 * Shows the end dialog unless one is up: reason 0 when the last level is cleared, 1 when the
	 * bank is empty, 4 when a level is won. dialogResult keeps the reason for DismissListener. The
	 * dialog is built on first use, and a touch-down anywhere on its layout closes it.
	 */
	private void showEndDialog(final int reason) {

		if (infoDialog == null || !infoDialog.isShowing()) {
			dialogResult = reason;
			((Activity) context2).runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					if (infoDialog == null) {
						infoDialog = new Dialog(context2);
						infoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						infoDialog.setContentView(R.layout.infodialog);
						infoDialog.setCancelable(true);
						infoDialog.setOnDismissListener(dismissListener);
						endTitleText = (TextView) infoDialog
								.findViewById(R.id.txtText1);
						endTitleText.setText("");
						endMessageText = (TextView) infoDialog
								.findViewById(R.id.txtText2);
						endMessageText.setText("");
						resultImage = (ImageView) infoDialog
								.findViewById(R.id.imgWin);
						infoLayout = (RelativeLayout) infoDialog
								.findViewById(R.id.lytInfo);
						infoDialog.setCanceledOnTouchOutside(true);
						infoLayout.setOnTouchListener(new View.OnTouchListener() {
							@Override
							public boolean onTouch(View v, MotionEvent event) {
								if (event.getAction() == MotionEvent.ACTION_DOWN) {
									infoDialog.dismiss();
									return false;
								}
								return true;
							}
						});
					}

					switch (reason) {
					case 0:
						endTitleText.setText(context2.getResources()
								.getString(R.string.alldone));
						endMessageText.setText(context2.getResources()
								.getString(R.string.alldone2));
						resultImage.setImageResource(R.drawable.medalja);
						infoLayout.requestLayout();
						break;
					case 1:
						endTitleText.setText(context2.getResources()
								.getString(R.string.youlost));
						endMessageText.setText(context2.getResources()
								.getString(R.string.gameover1));
						resultImage.setImageResource(R.drawable.lost);
						infoLayout.requestLayout();
						break;
					case 4:
						endTitleText.setText(context2.getResources()
								.getString(R.string.youwon) + "!");
						endMessageText.setText(context2.getResources()
								.getString(R.string.leveldone));
						resultImage.setImageResource(R.drawable.won);
						infoLayout.requestLayout();
						break;
					default:
						break;
					}

					infoDialog.show();
				}
			});
		}
	}

	/**
	 * Cards left before lastSlot: with lastSlot 100 and 20 dealt, 80 remain.
	 */
	private int cardsLeft() {
		return lastSlot - cardsDealt;
	}

	/**
	 * Refills the shoe around the cards still held in the hands: it counts them as dealt, sets
	 * lastSlot so they are left out, and resets every other card's position and angles. It
	 * shuffles slotCount minus those cards, passing occasion on, and stacks the cards with
	 * pileState 1 at (2.3, 0.9), each one depth below the last.
	 */
	private void prepareShoe(int occasion) {

		cardsDealt = hands[0].count + hands[1].count;
		animatingCount = 0;
		roundStage = 0;
		shoeIndex = 0;
		lastSlot = slotCount - cardsDealt - 1;

		for (int i = 0; i < cardCount; i++) {
			drawOrder[i] = -1;
			if (cards[i].pileState != 3) {
				cards[i].init();
				cards[i].angleY = 180.000000F;
				cards[i].angleZ = 0.0F;
				cards[i].angleX = 0.0F;
				cards[i].rateY = 0.0F;
				cards[i].pileState = 0;
				cards[i].slotIndex = -1;
				cards[i].selectedIndex = -1;
			}
		}

		shuffle(slotCount - cardsDealt, false, occasion);

		if (GameState.shuffleSource == 1)
			getRandomListAsync(cardCount);

		int shoeCount = 0;
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].pileState == 1) {
				cards[drawOrder[shoeCount]].posX = 2.300000F;
				cards[drawOrder[shoeCount]].posY = 0.9F;
				cards[drawOrder[shoeCount]].posZ = -cardDepth * shoeCount;
				shoeCount++;
			}
		}

		smudgeBoundingBoxes();
		cards[drawOrder[shoeIndex]].holdFlag = true;

		shoe.setWHD(shoe.sizeW, shoe.sizeH, TextureGrid.depth
				* (slotCount - cardsDealt - 1));
		shoe.posZ = 0.0F;

		needsReshuffle = false;
	}

	/**
	 * Unlocks an achievement the first time only, with a toast and a sound; when the unlocked
	 * count reaches 52 a medal dialog is shown, unless one is already up.
	 */
	private void unlockAchievement(int code) {

		if (MainActivity.achievementStates[code].unlocked != 1) {
			customToast(
					MainActivity.achievementDefs[code].title + " ("
							+ MainActivity.achievementDefs[code].description + ")",
					2);
			MainActivity.achievementStates[code].unlocked = 1;
			if (GameState.soundMuted == false)
				SoundManager.playSound(21);

			MainActivity.secretAchievementsShow();
			if (MainActivity.achUnlocked() == 52 && (achievementDialog == null || achievementDialog.isShowing() == false)) {
				if (GameState.soundMuted == false)
					SoundManager.playSound(24);
				((Activity) context2).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						achievementDialog = new Dialog(context2);
						achievementDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
						achievementDialog.setContentView(R.layout.infodialog);
						achievementDialog.setCancelable(true);
						achievementDialog.setCanceledOnTouchOutside(true);
						((ImageView) achievementDialog.findViewById(R.id.imgWin))
								.setImageResource(R.drawable.medalja);
						achievementDialog.show();
					}
				});
			}
		}
	}

	/**
	 * nextState 21 enters betting once the table arrives.
	 */
	private void prepareNewRound() {
		betTable.holdFlag = true;
		betTable.pauseOnDest = false;
		betTable.addAnimation(0.000000F, 1, 0.015F);

		for (int i = 0; i < chipCount; i++) {

			chips[i].pauseOnDest = false;

			// Idle chips rise to their pool row on the table, bet chips to y 0, and any others to
			// y -1.1.
			if (chips[i].state == Chip.STATE_IDLE)
				chips[i].addAnimation(chips[i].onTableY, 1, 0.015F);
			else if (chips[i].state == Chip.STATE_MOVING)
				chips[i].addAnimation(0.0F, 1, 0.015F);
			else
				chips[i].addAnimation(-1.100000F, 1, 0.015F);
		}

		// The top chip of each pool and every bet chip get holdFlag set.
		for (int i = 0; i < 6; i++) {
			if (GameState.stackPool[i].size() > 0) {
				((Chip) GameState.stackPool[i].peek()).holdFlag = true;
			}
		}

		for (int i = 0; i < GameState.undoStack.size(); i++) {
			((Chip) GameState.undoStack.elementAt(i)).holdFlag = true;
		}

		betTable.nextState = 21;

		if (GameState.soundMuted == false)
			SoundManager.playSound(5, 0, 0.5000000F);
		shakePending = false;
	}

	/**
	 * With turnLimit 2 this flips turnState between 1 and 0.
	 */
	private void advanceTurn() {
		turnState += 1;

		if (turnState == turnLimit) {
			turnState = 0;
		}
	}

	/**
	 * Draws the next card from the shoe into a hand and animates it to the hand's next slot,
	 * reshuffling first when fewer than two cards remain. States 3 and 14 switch to 2 so only the
	 * animation runs. The card hands on 13 when it is the round's fourth and 14 after that.
	 */
	private void dealCard(int handIndex) {
		if (cardsLeft() < 2) {
			prepareShoe(2);
		}
		if (gameState == 3 || gameState == 14)
			gameState = 2;
		flagReshuffle();
		cardsDealt += 1;
		dealtIndex = drawOrder[shoeIndex];
		drawOrder[shoeIndex] = -1;

		cards[dealtIndex].pileState = 3;
		cards[dealtIndex].slotIndex = -1;
		cards[dealtIndex].selectedIndex = handIndex;

		// Cards of a hand step right by cardSpacing with jitter; the player's land 3 further
		// right.
		float targetX = hands[handIndex].baseX + hands[handIndex].count
				* cardSpacing + jitter(0.200000F, true);
		if (handIndex == 1) {
			targetX += 3F;
		}
		float targetY = hands[handIndex].baseY + jitter(0.080000F, true);

		cards[dealtIndex].soundId = -1;

		// The card starts at its own height in the shoe.
		cards[dealtIndex].posZ = cardDepth * (slotCount - cardsDealt - 1);

		cards[dealtIndex].addAnimation(targetX, targetY, cardDepthPadded
				* hands[handIndex].count, 0.008000F);

		cards[dealtIndex].setFixedAngleZ(jitter(8.000000F, true));
		cards[dealtIndex].currentAnim.modeZ = 5;
		cards[dealtIndex].addAnimation(cards[dealtIndex].posX - 0.500000F,
				cards[dealtIndex].posY - 0.500000F, 1.300000F, 0.003750F);
		hands[handIndex].cardIndices[hands[handIndex].count] = dealtIndex;
		hands[handIndex].count += 1;
		shoeIndex++;
		updateShoePosition();

		roundCardCount++;
		if (roundCardCount == 4) {
			cards[dealtIndex].nextState = 13;
		} else if (roundCardCount > 4) {
			cards[dealtIndex].nextState = 14;
		}
		playCardSound();
	}

	/**
	 * Types 1 to 3 choose one of three deal clips; other values are silent.
	 */
	private void playCardSound() {
		if (GameState.soundMuted == false) {
			switch (cardSoundType) {
			case 1:
				SoundManager.playSound(5, 0, 0.5000000F);
				break;
			case 2:
				SoundManager.playSound(6);
				break;
			case 3:
				SoundManager.playSound(9, 0, 0.3000000F);
				break;
			default:
				break;
			}
		}
	}

	// runs the finished animations and takes over the state they hand on
	private void animateCards() {
		// A card's nextState is the state to enter when its animation ends. The state moves on
		// only when no card still holds one, so with several cards in flight the last to land
		// decides.
		int pendingCards = 0;
		int nextState = -1;
		for (int i = 0; i < cardCount; i++) {
			if (cards[i].animate(deltaTime)) {
				if (cards[i].nextState >= 0) {
					nextState = cards[i].nextState;
					cards[i].nextState = -1;
				}
				// Cards sent off the table lose holdFlag once they arrive.
				if (cards[i].pileState == 4) {
					cards[i].holdFlag = false;
				}
			}
			if (cards[i].nextState >= 0) {
				pendingCards++;
			}
		}
		if (pendingCards == 0 && nextState >= 0) {
			gameState = nextState;
		}
		shoe.animate(deltaTime);
		tableMat.animate(deltaTime);
		// The bet table's arrival hands on its state and halts every chip animation with it.
		if (betTable.animate(deltaTime) && betTable.nextState >= 0) {
			gameState = betTable.nextState;
			betTable.nextState = -1;
			for (int i = 0; i < chipCount; i++) {
				chips[i].stopAnimation();
			}
		}
		for (int i = 0; i < chipCount; i++) {
			if (chips[i].animate(deltaTime) && chips[i].nextState >= 0) {
				gameState = chips[i].nextState;
				chips[i].nextState = -1;
			}
		}
	}

	/**
	 * False once the shoe is used up past lastSlot, so a touch there can't hit or start a round.
	 */
	protected final boolean pileSelected() {
		if (shoeIndex > lastSlot) {
			return false;
		} else
			return isTouchInPile();
	}

	/**
	 * Returns 1 when the touch lies outside the pile region bounded by
	 * MainActivity.pileMinX/pileMinY, else -1.
	 */
	protected final int handSelected() {
		if (isTouchInPile()) {
			return -1;
		} else
			return 1;
	}

	protected static float inBet() {
		return currentBet;
	}

	/**
	 * Consumes at most one pending touch per frame: a drag moves the camera while scrolling is on,
	 * and otherwise the touch acts by state.
	 */
	@Override
	protected final void doTouch(GL10 gl) {

		// Before the first round the shoe is kept at the depth of a full deck.
		if (gameState == 30 && shoe.posZ != -cardDepth * (slotCount - 1)) {
			shoe.setWHD(shoe.sizeW, shoe.sizeH, TextureGrid.depth
					* (slotCount - 1));
			shoe.posZ = 0.0F;
		}

		if (touchPending) {
			touchPending = false;

			if (System.currentTimeMillis() - lastTouchMillis > 3000L) {
				toast = null;
				lastTouchMillis = System.currentTimeMillis();
			}

			if (scrollEnabled) {
				if (touchAction == MotionEvent.ACTION_MOVE) {
					// A drag whose y grows raises cameraOffset.z by 0.01 per event, any other move
					// lowers it; 2000 marks no previous drag.
					if (lastDragY != 2000.0F && touchY > lastDragY)
						cameraOffset.z = (float) (cameraOffset.z + 0.01);
					else
						cameraOffset.z = (float) (cameraOffset.z - 0.01);
					lastDragY = touchY;
				}
			} else {
				switch (gameState) {
				case 3:
					doHit();
					break;
				// Touching a result restores the music volume ducked for special hands and skips
				// the wait.
				case 7:
				case 8:
				case 9:
					if (MainActivity.musicPlayer != null)
						MainActivity.musicPlayer.setVolume(
								MainActivity.gameVolume / 100F,
								MainActivity.gameVolume / 100F);
					advanceLevel();
					resultMillis = Long.MAX_VALUE;
					break;
				case 21:
					// No betting touch is taken while a reshuffle is due; state 21 reshuffles
					// first.
					if (needsReshuffle == false && cardsLeft() >= 5) {
						doHit();
					}
					break;
				default:
					break;
				}
			}
		}
	}

	private boolean isTouchInPile() {
		return touchX > MainActivity.pileMinX
				&& touchY > MainActivity.pileMinY;
	}

	private void showPlayerHandValue() {

		playHandSounds(1);

		if (showHandValue == true)
			if (handValues[1][0] == handValues[1][1])
				GLMainActivity.setText(handValues[1][0], GLMainActivity.playerValueText);
			else
				GLMainActivity.setText(handValues[1][0] + "\n"
						+ handValues[1][1], GLMainActivity.playerValueText);
	}

	/**
	 * Acts on a touch by state. In state 3 a gesture chooses hit or stand, or, without gestures, a
	 * touch on the shoe hits and one elsewhere stands. In state 21 the shoe starts the round, the
	 * top bet chip is taken back, a pool's top chip is added to the bet, and an empty bet table
	 * gives a hint.
	 */
	protected final void doHit() {
		calcEyeCoords(gl);

		switch (gameState) {

		case 3:
			if (MainActivity.gestureEnabled) {
				switch (GLMainActivity.gestureAction) {
				case 1:
					hit(false);
					break;
				case 2:
					stand(false);
					break;
				default:
					break;
				}
				GLMainActivity.gestureAction = 0;
			} else {
				if (pileSelected() == true) {
					hit(false);
				}

				if (handSelected() >= 0) {
					stand(false);
				}
			}
			break;

		case 21:
			if (pileSelected()) {
				startRound();
			} else if (betPileSelected()) {
				if (vibrateOnBet)
					vibrator.vibrate(30L);
				gameState = 22;
				selectedChip = (Chip) GameState.undoStack.peek();

				// The chip flies back to its pool row and hands on 21 so betting resumes when it
				// lands; the bet and bank change by its value at once.
				if (GameState.undoStack.size() != 0) {
					Chip topChip = (Chip) GameState.undoStack.peek();
					topChip.addAnimation(topChip.homeX, topChip.onTableY,
							0.000000F, 0.020000F);
					topChip.addAnimation(topChip.posZ + 0.600000F, 2,
							0.010000F);
					topChip.state = Chip.STATE_IDLE;
					topChip.soundId = 8;
					topChip.nextState = 21;
					betUnits -= Chip.BET_VALUES[topChip.stack];
					currentBet = betUnits;
					GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);
					MainActivity.player.money = Chip.BET_VALUES[topChip.stack] + MainActivity.player.money;
					GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
					GameState.lastStack = topChip.stack;
					GameState.stackPool[topChip.stack].push((Chip) GameState.undoStack
							.pop());
				}
				cancelToast();
			} else {
				Chip topPoolChip = null;

				// The first pool whose top chip lies under the touch is taken.
				for (int i = 0; i < 6; i++) {
					if (GameState.stackPool[i].size() > 0
							&& ((Chip) GameState.stackPool[i].peek()).intersect(cameraOffset, eyeOffset)) {
						topPoolChip = (Chip) GameState.stackPool[i].peek();
						break;
					}
				}

				selectedChip = topPoolChip;

				if (selectedChip != null) {
					// A chip that would take the bet past the level's maxBet, or that costs more
					// than the bank holds, is refused with a message.
					if (betUnits + Chip.BET_VALUES[selectedChip.stack] > levels[MainActivity.player.level].maxBet) {
						showBetError(0);
						break;
					}

					if (Chip.BET_VALUES[selectedChip.stack] > MainActivity.player.money) {
						if (GameState.soundMuted == false)
							SoundManager.playSound(2);
						showToast(
								context2.getResources().getString(R.string.err1), Toast.LENGTH_SHORT);
						break;
					}
					
					gameState = 22;
					
					if (vibrateOnBet)
						vibrator.vibrate(30L);

					Chip selectedCard = selectedChip;
					selectedCard.addAnimation(0.500000F + jitter(0.100000F, true), jitter(0.100000F, true),
							Chip.cellScale * (GameState.undoStack.size() + 1), 0.020000F);

					selectedCard.addAnimation(0.600000F, 2, 0.010000F);
					selectedCard.soundId = 8;
					selectedCard.state = Chip.STATE_MOVING;
					selectedCard.nextState = 21;

					GameState.undoStack.push(selectedCard);
					GameState.stackPool[selectedCard.stack].pop();

					// The chip now on top of that pool is highlighted.
					if (GameState.stackPool[selectedCard.stack].size() > 0) {
						((Chip) GameState.stackPool[selectedCard.stack].peek()).holdFlag = true;
					}

					betUnits += Chip.BET_VALUES[selectedCard.stack];
					currentBet = betUnits;
					GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);
					MainActivity.player.money -= Chip.BET_VALUES[selectedCard.stack];
					GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
					cancelToast();
				} else if (betTableSelected()) {
					showToast(
							context2.getResources().getString(
									R.string.touchtokens), Toast.LENGTH_SHORT);
				} else {
					if (MainActivity.gestureEnabled)
						startRound();
				}
			}
			break;
		default:
			break;
		}
	}

	protected final boolean betPileSelected() {
		if (GameState.undoStack.size() == 0)
			return false;
		else
			return ((Chip) GameState.undoStack.peek()).intersect(cameraOffset, eyeOffset);
	}

	protected final boolean betTableSelected() {
		if (GameState.undoStack.size() > 0)
			return false;
		else
			return betTable.intersect(cameraOffset, eyeOffset);
	}

	/**
	 * Acts only on the player's turn; noAnim marks automatic hits, which skip the vibration.
	 */
	private void hit(boolean noAnim) {
		if (turnState == 1) {
			recordTurnTime();

			if (vibrateOnHit && !noAnim)
				vibrator.vibrate(30L);
			dealCard(1);
		}
	}

	/**
	 * Adds the time since turnStartMillis to the player's totals, capped at 30 s, and stops the
	 * timer; does nothing while no turn is timed.
	 */
	private void recordTurnTime() {
		if (turnStartMillis != 0L) {
			turnElapsed = System.currentTimeMillis() - turnStartMillis;
			turnStartMillis = 0L;
			if (turnElapsed > 30000L)
				turnElapsed = 30000L;
			MainActivity.player.totalTurnTime += turnElapsed;
			MainActivity.player.turnCount++;
		}
	}

	/**
	 * A pair of sevens settles at once through the pair rules; any other hand passes to the
	 * dealer.
	 */
	private void stand(boolean noAnim) {
		if (turnState == 1) {
			recordTurnTime();

			if (vibrateOnStand && !noAnim) {
				vibrator.vibrate(30L);
			}

			if (handType[1] == 4
					&& cards[hands[1].cardIndices[0]].rank == 7) {
				followUpAction = 1;
				revealPlayerHand(42);
			} else {
				endPlayerTurn();
			}
		}
	}

	/**
	 * Hands the turn to the dealer. A player 15 skips the dealer's draws and settles as a push
	 * through followUpAction 4; otherwise state 14 runs the dealer.
	 */
	private void endPlayerTurn() {

		advanceTurn();

		if (handType[1] == 3) {
			gameState = 22;
			followUpAction = 4;
			revealPlayerHand(42);
		} else {
			gameState = 14;
		}
	}

	/**
	 * Runs once per frame: calibrates the camera on the first call, then advances the game by
	 * gameState.
	 */
	@Override
	protected final void updatePhysics(GL10 gl) {
		if (cameraReady == false) {
			// From z = 4 the camera steps in by 1 until a reference point projects left of the
			// viewport's edge, then backs off by 0.001 until it projects inside again, so that
			// point lands on the left edge; projectionTries caps the search at 10000 steps.
			float stepSize = 1.000000F;
			cameraOffset.z = 4F;
			cameraReady = true;
			projectedPoint[0] = 1.000000F;
			// step the camera until the projected reference point crosses the left edge
			while (((stepSize == 1.000000F && projectedPoint[0] > 0.000000F)
					|| (stepSize == -0.001000F && projectedPoint[0] < 0.000000F))
					&& projectionTries <= 10000) {
				cameraOffset.z -= stepSize;
				gl.glPushMatrix();
				gl.glLoadIdentity();
				GLU.gluLookAt(gl, 0.000000F, 0.000000F, cameraOffset.z,
						0.000000F, 0.000000F, 0.000000F, 0.000000F,
						1.000000F, 0.000000F);
				gl.glTranslatef(-2.400000F, -0.800000F, 0.000000F);
				matrices.getCurrentState(gl);
				GLU.gluProject(-0.500000F, -0.700000F, 0.0076293945F,
						matrices.modelView, 0, matrices.projection, 0, viewport, 0,
						projectedPoint, 0);
				gl.glPopMatrix();
				if (stepSize == 1.000000F && projectedPoint[0] < 0.000000F) {
					stepSize = -0.001000F;
				}
				if (stepSize == -0.001000F && projectedPoint[0] > 0.000000F) {
					// Pushing the count past the cap ends the loop once the fine pass crosses
					// back.
					projectionTries = 10001;
				}
				projectionTries++;
			}
		}

		// Each case animates and then moves gameState on. States 22 and 2
		// only animate, so a state set through nextState takes over when that animation ends.
		switch (gameState) {
		// Result cleared: bring the bet table and chips back, and the table's nextState 21 resumes
		// betting.
		case 0:
			animateCards();
			gameState = 22;
			prepareNewRound();
			cancelToast();
			if (MainActivity.gestureEnabled)
				GLMainActivity.setGestureViewVisibility(View.INVISIBLE);
			return;
		// Opening deal: four cards alternating player and dealer from turnState 1, the first at
		// once and the rest 500 ms apart; the fourth hands on state 13, and the player's turn is
		// then set.
		case 1:
			animateCards();
			if (roundCardCount >= 4) {
				turnState = 1;
			} else {
				if (roundCardCount == 0) {
					lastDealMillis = System.currentTimeMillis();
					dealCard(turnState);
					advanceTurn();
				} else {
					if (System.currentTimeMillis() - lastDealMillis > 500L) {
						lastDealMillis = System.currentTimeMillis();
						dealCard(turnState);
						advanceTurn();
					}
				}
			}
			return;
		case 2:
			animateCards();
			return;
		case 3:
			animateCards();
			if (MainActivity.gestureEnabled
					&& GLMainActivity.gestureViewVisibility == View.INVISIBLE)
				GLMainActivity.setGestureViewVisibility(View.VISIBLE);
			if (turnState == 1 && turnStartMillis == 0L)
				turnStartMillis = System.currentTimeMillis();
			return;
		// Second step of the opening reveal: lifts the player's first card, then waits a random
		// pause in state 43.
		case 38:
			animateCards();
			gameState = 43;
			dealDelayMillis = rng.nextInt(300) + 100;
			pauseStart = System.currentTimeMillis();
			animatePlayerCard(hands[1].cardIndices[0], 1, 1,
					1.800000F, -1);
			return;
		case 43:
			animateCards();
			if (System.currentTimeMillis() - pauseStart > dealDelayMillis) {
				gameState = 22;
				// Then the dealer's second card moves and hands on 39.
				animateDealerCard(hands[0].cardIndices[1], 0, 1.3f,
						1, 39);
			}
			return;
		// After a hit or during the dealer's turn. On the player's turn the new card is lifted and
		// state 37 follows. On the dealer's turn, every 800 ms the dealer either stops and its
		// cards are revealed, or draws a card that hands back to 14.
		case 14:
			animateCards();
			evaluateHand(0);
			evaluateHand(1);
			if (turnState == 1) {
				gameState = 22;

				animatePlayerCard(dealtIndex, hands[1].count,
						hands[1].count - 1, 2.0F, 37);

				return;
			} else {
				if (System.currentTimeMillis() - lastDealMillis > 800L) {
					lastDealMillis = System.currentTimeMillis();
					boolean stopDealing;
					if (hands[0].count != 5) {
						// A low 15 is tried first with the stand chance; high 16, 17 or 18 stop
						// with the chance the dealer would not hit, so hitOn17Chance 70 stops
						// about 30 times in 100. Other totals stop at 16 or more, and five cards
						// always stop.
						if (handValues[0][0] == 15) {
							stopDealing = rollChance(levels[MainActivity.player.level].standOn15Chance);
						} else if (handValues[0][1] == 16) {
							stopDealing = rollChance(100 - levels[MainActivity.player.level].hitOn16Chance);
						} else if (handValues[0][1] == 17) {
							stopDealing = rollChance(100 - levels[MainActivity.player.level].hitOn17Chance);
						} else if (handValues[0][1] == 18) {
							stopDealing = rollChance(100 - levels[MainActivity.player.level].hitOn18Chance);
						} else {
							if (handValues[0][0] >= 16
									|| handValues[0][1] >= 16) {
								stopDealing = true;
							} else {
								stopDealing = false;
							}
						}
					} else {
						stopDealing = true;
					}

					if (stopDealing) {
						gameState = 22;
						followUpAction = 2;
						revealDealerCards(41);
					} else {
						if (cardsLeft() < 2) {
							prepareShoe(2);
						}
						if (gameState == 3 || gameState == 14)
							gameState = 2;
						flagReshuffle();
						cardsDealt += 1;
						dealtIndex = drawOrder[shoeIndex];
						drawOrder[shoeIndex] = -1;

						cards[dealtIndex].pileState = 3;
						cards[dealtIndex].slotIndex = -1;
						cards[dealtIndex].selectedIndex = 0;
						cards[dealtIndex].posZ = cardDepth
								* (slotCount - cardsDealt - 1);
						// Dealer draws fan left of 0.5 by cardSpacing per card and sit lower in z
						// by cardDepth each.
						float xPos = 0.500000F - (hands[0].count - 1)
								* cardSpacing;
						cards[dealtIndex].soundId = -1;
						cards[dealtIndex].addAnimation(xPos,
								hands[0].baseY + 0.100000F, 1.200000F - hands[0].count
										* cardDepth, 0.007500F);
						cards[dealtIndex].setFixedAngleX(100.000000F);
						cards[dealtIndex].signX = -1;
						cards[dealtIndex].currentAnim.modeX = 2;
						cards[dealtIndex].speedScale = 1.800000F;
						cards[dealtIndex].rateX = 0.3000000F;

						cards[dealtIndex].addAnimation(
								cards[dealtIndex].posX - 0.500000F,
								cards[dealtIndex].posY - 0.500000F, 0.800000F, 0.003750F);
						cards[dealtIndex]
								.setFixedAngleZ(-hands[0].count * 3 + jitter(1.000000F, true));
						cards[dealtIndex].currentAnim.modeZ = 5;

						hands[0].cardIndices[hands[0].count] = dealtIndex;
						hands[0].count += 1;
						shoeIndex++;
						updateShoePosition();
						roundCardCount++;

						cards[dealtIndex].nextState = 14;

						playCardSound();
					}
				}
			}
			return;
		case 10:
			animateCards();
			return;
		case 11:
		case 12:
		case 22:
			animateCards();
			return;
		// After a shake: every bet chip goes back to its pool on the table, the bet returns to the
		// bank, and betting resumes.
		case 29:
			animateCards();

			while (GameState.undoStack.size() > 0) {
				returnChip(false);
			}

			MainActivity.player.money += inBet();
			GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
			currentBet = 0.000000F;
			GLMainActivity.setText((int) inBet(), GLMainActivity.betAmount);
			betUnits = 0;
			clearChipHighlights();
			gameState = 21;
			return;
		// A hit card has landed: the total is shown, a fifth card ends the player's turn through
		// the five-card settlement, under 15 draws again, 21 stands, and anything else waits for
		// the player.
		case 37:
			animateCards();
			gameState = 22;
			showPlayerHandValue();
			if (hands[1].count == 5) {
				followUpAction = 3;
				revealPlayerHand(42);
			} else {
				if (handValues[1][1] < 15) {
					hit(true);
				} else if (handValues[1][1] == 21) {
					stand(true);
				} else {
					gameState = 3;
				}
			}
			return;
		// Opening cards are in view: a pair other than sevens, or two aces or an ace with a 10 on
		// either side, settles at once through followUpAction 1, turning the player's cards up
		// first when the special is the player's. A player under 15 without a pair draws;
		// otherwise the player decides.
		case 35:
			animateCards();
			gameState = 22;
			evaluateHand(0);
			evaluateHand(1);
			if (((handType[1] == 4 && cards[hands[1].cardIndices[0]].rank != 7)
					|| handType[0] == 1 || handType[1] == 1 || handType[0] == 2 || handType[1] == 2)) {
				followUpAction = 1;
				if (handType[1] == 1 || handType[1] == 2 || handType[1] == 4) {
					revealPlayerHand(42);
				} else {
					revealDealerCards(41);
				}
			} else if (handValues[1][1] < 15
					&& handType[1] != 4) {
				gameState = 2;
				hit(true);
			} else {
				gameState = 3;
			}
			return;
		// Both hands are up: names are shown, then followUpAction picks the settlement, 2 after
		// the dealer stops, 1 for opening specials, 3 for a player's five cards and 4 for a
		// player's 15.
		case 34:
			animateCards();
			showHandName(0);
			showHandName(1);
			switch (followUpAction) {
			case 2:
				if (settleDealerHand(true) == true)
					return;
				// A player stopping under 16 loses whatever the dealer holds.
				if (handValues[1][1] < 16) {
					settleRound(0, 1);
					break;
				}
				// A dealer 15 is a push, as are a double bust and equal high totals.
				if (handValues[0][1] == 15
						|| handValues[0][0] == 15) {
					settleRound(99, 0);
					break;
				}
				if (((handValues[0][1] > 21 && handValues[1][1] > 21)
						|| handValues[0][1] == handValues[1][1])) {
					settleRound(99, 0);
					break;
				}
				if (handValues[0][1] > 21 && handValues[1][1] < 22) {
					settleRound(1, 1);
					break;
				}
				if (handValues[0][1] < 22 && handValues[1][1] > 21) {
					settleRound(0, 1);
					break;
				}
				// Otherwise the higher total wins at even money.
				if (handValues[0][1] > handValues[1][1]) {
					settleRound(0, 1);
				} else if (handValues[0][1] < handValues[1][1]) {
					settleRound(1, 1);
				}
				break;
			case 1:
				for (int i = 0; i < 2; i++) {
					evaluateHand(i);
				}

				// A 15 on either side makes a push. Two aces then beat everything but two aces at
				// three times, and an ace with a 10 or a player pair pays double.
				if (handType[0] == 3 || handType[1] == 3) {
					settleRound(99, 0);
					break;
				}

				if (handType[1] == 1) {
					if (handType[0] == 1 || handType[0] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(1, 3);
					}
				} else if (handType[0] == 1) {
					settleRound(0, 3);
				} else if (handType[1] == 2) {
					if (handType[0] == 2 || handType[0] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(1, 2);
					}
				} else if (handType[1] == 4) {
					if (handType[0] == 3) {
						settleRound(99, 0);
					} else if (handType[0] == 2) {
						settleRound(0, 2);
					} else {
						settleRound(1, 2);
					}
				} else if (handType[0] == 2) {
					settleRound(0, 2);
				}

				if (handType[0] == 3) {
					settleRound(99, 0);
				}
				break;
			case 3:
				settlePlayerHand(true);
				break;
			case 4:
				settleRound(99, 0);
				break;
			default:
				break;
			}
			return;
		case 18:
			animateCards();
			endPlayerTurn();
			return;
		// Betting: each frame clears the highlight below the last pool used, reshuffles when due,
		// handles a shake that sweeps the bet away, and starts the music once.
		case 21:
			animateCards();

			if (GameState.stackPool[GameState.lastStack].size() > 1)
				((Chip) GameState.stackPool[GameState.lastStack].elementAt(GameState.stackPool[GameState.lastStack]
						.size() - 2)).holdFlag = false;

			if (needsReshuffle || cardsLeft() < 5) {
				prepareShoe((GameState.shuffleSource == 0) ? 2 : 1);
			}

			if (shakePending == true && shakeEnabled == true) {
				shakePending = false;
				if (GameState.undoStack.size() > 0) {
					// The bet chips fly off to y 3, and the top one hands on 29, where the whole
					// bet is returned.
					gameState = 22;
					selectedChip = null;
					if (vibrateOnBet)
						vibrator.vibrate(30L);
					if (GameState.soundMuted == false)
						SoundManager.playSound(8);
					((Chip) GameState.undoStack.elementAt(GameState.undoStack.size() - 1)).nextState = 29;

					for (int i = 0; i < GameState.undoStack.size(); i++) {
						((Chip) GameState.undoStack.elementAt(i)).soundId = -1;
						((Chip) GameState.undoStack.elementAt(i)).addAnimation(
								3.000000F, 1, 0.015F);
					}

					if (GameState.soundMuted == false)
						SoundManager.playSound(5);
				}
			}

			if (musicStarted == false) {
				musicStarted = true;
				try {
					if (MainActivity.musicMuted == false && GameState.soundMuted == false
							&& MainActivity.musicPlayer != null) {
						MainActivity.musicPlayer.seekTo(0);
						MainActivity.musicPlayer.setVolume(
								MainActivity.gameVolume / 100F,
								MainActivity.gameVolume / 100F);
						MainActivity.musicPlayer.start();
					}
				} catch (Exception e) {
				}
			}
			return;
		// Deals one card to the player and waits for it to land.
		case 28:
			animateCards();
			gameState = 22;
			dealCard(1);
			return;
		case 40:
			animateCards();
			gameState = 22;
			animateDealerCard(
					hands[0].cardIndices[0],
					1, 2F, 0,
					35);
			return;
		// Player's cards are up: shows the player's name if already revealed and turns the
		// dealer's cards up, handing on 34.
		case 42:
			animateCards();
			gameState = 22;
			if (handResolved[1])
				showHandName(1);
			revealDealerCards(34);
			return;
		case 39:
			animateCards();
			gameState = 22;
			evaluateHand(1);
			showPlayerHandValue();
			animateDealerCard(
					hands[0].cardIndices[0],
					1, 2F, 0,
					35);
			return;
		// Dealer's cards are up: shows the dealer's name if already revealed and turns the
		// player's cards up, handing on 34.
		case 41:
			animateCards();
			gameState = 22;
			if (handResolved[0])
				showHandName(0);
			revealPlayerHand(34);
			return;
		// The opening reveal begins with the player's second card, handing on 38.
		case 13:
			animateCards();
			gameState = 22;
			dealerStartX = cards[hands[1].cardIndices[1]].posX;
			animatePlayerCard(hands[1].cardIndices[1], 0, 0,
					1.300000F, 38);
			return;
		// Result shown: after nextHandDelay, or at once on a touch, advanceLevel moves on.
		case 7:
		case 8:
		case 9:
			animateCards();
			if (resultMillis == Long.MAX_VALUE)
				resultMillis = System.currentTimeMillis();
			if (System.currentTimeMillis() - resultMillis > nextHandDelay) {
				advanceLevel();
				resultMillis = Long.MAX_VALUE;
			}
			return;
		default:
			return;
		}
	}

	/**
	 * Settles a player hand of five cards: a bust pays the dealer double, 21 is tagged 7 and pays
	 * three times, and under 21 is tagged 6 and pays double, with a dealer 15 turning either win
	 * into a push. Returns true only for the two wins; with showMessages false it only tags and
	 * may show the dragon dialog.
	 */
	private boolean settlePlayerHand(boolean showMessages) {
		boolean settled = false;
		if (hands[1].count == 5) {
			if (handValues[1][1] > 21) {
				if (showMessages) {
					settleRound(0, 2);
				}
			} else if (handValues[1][1] == 21) {
				handType[1] = 7;
				if (showMessages) {
					if (handType[0] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(1, 3);
					}
				}
				showDragonDialog();
				settled = true;
			} else {
				handType[1] = 6;
				if (showMessages) {
					if (handType[0] == 3) {
						settleRound(99, 0);
					} else {
						settleRound(1, 2);
					}
				}
				showDragonDialog();
				settled = true;
			}
		}
		return settled;
	}

	/**
	 * Frees the textures and the GL objects; any failure while disposing is ignored.
	 */
	@Override
	protected final void dispose() {
		super.freeTextures();
		try {
			if (shoe != null) {
				shoe.dispose();
				shoe = null;
			}

			if (tableMat != null) {
				tableMat.dispose();
				tableMat = null;
			}

			if (betTable != null) {
				betTable.dispose();
				betTable = null;
			}
			for (int i = 0; i < cardCount; i++) {
				if (cards[i] != null) {
					cards[i].dispose();
					cards[i] = null;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds or resets the GL-side objects, namely empty chip stacks, the shoe, the bet table and
	 * mat, the two hands and all chips, and resets the round counters. It ends by revealing the
	 * level dialog's OK button so the player can start.
	 */
	@Override
	protected final void initGame(GL10 gl) {
		if (hands == null) {
			hands = new Hand[2];
		}

		for (int i = 0; i < 6; i++)
			if (GameState.stackPool[i] == null)
				GameState.stackPool[i] = new Stack<Chip>();
			else
				GameState.stackPool[i].clear();

		if (GameState.undoStack == null)
			GameState.undoStack = new Stack<Chip>();
		else
			GameState.undoStack.clear();

		if (GameState.redoStack == null)
			GameState.redoStack = new Stack<Chip>();
		else
			GameState.redoStack.clear();

		if (shoe == null) {
			shoe = new AnimatedBox(gl, 1, 16, cardBack,
					TextureGrid.halfSize, TextureGrid.scaledSize,
					TextureGrid.depth * (slotCount - 1), 5);
		}

		shoe.init();
		shoe.finished = true;
		shoe.holdFlag = true;
		shoe.posX = 2.300000F;
		shoe.posY = 0.900000F;
		shoe.posZ = 0.000000F;
		shoe.angleY = 180.000000F;

		if (betTable == null) {
			betTable = new AnimatedBox(gl, 0, 7,
					(int) (Chip.boardWidth * 1.500000F),
					(int) (Chip.boardWidth * 1.500000F), TextureGrid.halfSize / 1000,
					3);
		}

		betTable.init();
		betTable.finished = true;
		betTable.posX = 0.500000F;
		betTable.posY = -3.500000F;
		betTable.posZ = 0.000000F;

		if (tableMat == null) {
			tableMat = new AnimatedBox(gl, 0, 7,
					(int) (TextureGrid.halfSize * 6.500000D),
					(int) (TextureGrid.halfSize * 3.800000D),
					TextureGrid.halfSize / 1000, 3);
		}

		tableMat.init();
		tableMat.finished = true;
		tableMat.posX = 0.000000F;
		tableMat.posY = 0.000000F;
		tableMat.posZ = -1.0F * cardDepth;
		tableMat.holdFlag = true;

		handFinished[0] = false;
		handFinished[1] = false;
		frameCount = 0;
		roundCardCount = 0;
		roundStage = 0;
		needsReshuffle = false;
		selectedChip = null;
		selectedSlot = -1;
		pendingRounds = 1;
		playerWinStreak = 0;
		dealerWinStreak = 0;
		pushStreak = 0;
		reserved = 0;
		roundCount = 0;
		currentBet = 0.000000F;
		// A casino with no coins left is refilled from the current level.
		if (MainActivity.player.casinoMoney == 0)
			MainActivity.player.casinoMoney = levels[MainActivity.player.level].coins;

		lastDragY = 2000f;

		cardsDealt = 0;
		animatingCount = 0;
		turnLimit = 2;
		turnState = 1;
		betUnits = 0;

		scrollEnabled = false;

		if (actionLabels == null) {
			actionLabels = new String[5];
			actionLabels[0] = context2.getResources().getString(R.string.stand);
			actionLabels[1] = context2.getResources().getString(R.string.hit);
			actionLabels[4] = context2.getResources().getString(
					R.string.surrender);
		}

		if (actionKeys == null) {
			actionKeys = new String[5];
			actionKeys[0] = "S";
			actionKeys[1] = "H";
			actionKeys[4] = "R";
		}

		for (int i = 0; i < turnLimit; i++) {
			if (hands[i] == null) {
				hands[i] = new Hand();
			}

			hands[i].count = 0;

			// Both hands start at x -2.4; the dealer's is moved 1.8 right, and dealCard shifts the
			// player's cards 3 right.
			hands[i].baseX = -2.400000F;
		}
		hands[0].baseX += 1.800000F;
		hands[0].baseY = 1.1F;
		hands[1].baseY = -0.90000004F;

		for (int i = 0; i < 2; i++) {
			for (int j = 0; j < 2; j++) {
				handValues[i][j] = 0;
			}
		}

		createChips();
		GLMainActivity.setText(formatNumber(MainActivity.player.money), GLMainActivity.bankBalance);
		GLMainActivity.setText(formatNumber(MainActivity.player.casinoMoney), GLMainActivity.casinoMoneyText);
		GLMainActivity.setText(formatNumber(inBet()), GLMainActivity.betAmount);
		initialized = true;
		((Activity) context2).runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				levelDialog.setCancelable(true);
				okButton.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Draws a frame in this order: the table mat, the hand cards (player's second, first, then
	 * hits; dealer's hits from the last down, then first and second), all cards, the shoe, the bet
	 * table, the bet chips, the top two chips of each pool, and the selected chip last. Any
	 * exception skips the rest of the frame.
	 */
	@Override
	protected final void updateGraphics(GL10 gl) {
		try {

			gl.glClear(GL10.GL_COLOR_BUFFER_BIT | GL10.GL_DEPTH_BUFFER_BIT);

			// glClearColor sets the colour for later clears, so the dark green shows from the next
			// frame on.
			if (backgroundMode == 1)
				gl.glClearColor(0.0f, 0.15f, 0.0f, 0.5f);
			gl.glMatrixMode(GL10.GL_MODELVIEW);
			gl.glLoadIdentity();
			GLU.gluLookAt(gl, cameraOffset.x, cameraOffset.y, cameraOffset.z,
					cameraBase.x, cameraBase.y, cameraBase.z, 0.000000F,
					1.000000F, 0.000000F);
			playtableTexture.bind();
			updateObject(gl, tableMat);
			atlasTexture.bind();

			updateObject(gl, cards[hands[1].cardIndices[1]]);
			cards[hands[1].cardIndices[1]].holdFlag = false;
			updateObject(gl, cards[hands[1].cardIndices[0]]);
			cards[hands[1].cardIndices[0]].holdFlag = false;
			for (int i = 2; i < hands[1].count; i++) {
				updateObject(gl, cards[hands[1].cardIndices[i]]);
				cards[hands[1].cardIndices[i]].holdFlag = false;
			}
			for (int i = hands[0].count - 1; i >= 2; i--) {
				updateObject(gl, cards[hands[0].cardIndices[i]]);
				cards[hands[0].cardIndices[i]].holdFlag = false;
			}

			updateObject(gl, cards[hands[0].cardIndices[0]]);
			cards[hands[0].cardIndices[0]].holdFlag = false;
			updateObject(gl, cards[hands[0].cardIndices[1]]);
			cards[hands[0].cardIndices[1]].holdFlag = false;

			for (int i = 0; i < cardCount; i++)
				updateObject(gl, cards[i]);

			for (int i = 0; i < hands[1].count; i++)
				cards[hands[1].cardIndices[i]].holdFlag = true;

			for (int i = 0; i < hands[0].count; i++)
				cards[hands[0].cardIndices[i]].holdFlag = true;
			updateObject(gl, shoe);
			bettableTexture.bind();
			updateObject(gl, betTable);
			tokenTexture.bind();

			for (int i = 0; i < GameState.undoStack.size(); i++) {
				if (GameState.undoStack.elementAt(i) != selectedChip)
					updateObject(gl, (AnimatedBox) GameState.undoStack.elementAt(i));
			}

			for (int i = 0; i < 6; i++) {
				if (GameState.stackPool[i].size() > 0
						&& GameState.stackPool[i].peek() != selectedChip)
					updateObject(gl, (AnimatedBox) GameState.stackPool[i].peek());
				if (GameState.stackPool[i].size() > 1)
					updateObject(
							gl,
							(AnimatedBox) GameState.stackPool[i].elementAt(GameState.stackPool[i]
									.size() - 2));
			}

			if (selectedChip != null)
				updateObject(gl, selectedChip);
		} catch (Exception e) {
		}
	}

	@Override
	protected final void updateText(GL10 gl) {}

	/**
	 * The OK button closes the level dialog, which DismissListener turns into the start of play.
	 */
	@Override
	public final void onClick(View v) {
		if (v == okButton) {
			levelDialog.dismiss();
		}
	}
}
