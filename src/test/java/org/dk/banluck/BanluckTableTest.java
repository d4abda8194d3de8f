/*
 * Plays the Banluck table through GLMainActivity and the BlackjackGame renderer. setUp builds the
 * main activity offline, and open() drives the surface callbacks and frames by hand. frame()
 * advances the main looper 20 ms, draws, then drains the looper so that dialogs and toasts posted
 * by the frame exist before any assertion. Touches pass through the real GLSurfaceView, which
 * queues them, so touch() waits on renderThread before drawing the frame that reads touchPending.
 * Private state such as shoe order, hands and scores is reached by reflection through get and set,
 * and settle() stages a finished round in state 34 to check payouts.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.opengl.GLSurfaceView;
import android.opengl.GLU;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.dk.gpu.NullGL;
import org.dk.ulib.AnimatedBox;
import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.Chip;
import org.dk.ulib.GameState;
import org.dk.ulib.MatrixGl;
import org.dk.ulib.ShakeDetector;
import org.dk.ulib.TextureGrid;
import org.dk.ulib.WrappedGL;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

/**
 * The Banluck table: GLMainActivity in mode 1 with the BlackjackGame renderer driven as
 * GLSurfaceView's thread would drive it. App classes are instrumented so that their
 * System.currentTimeMillis follows Robolectric's clock, which each frame advances.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = { "org.dk." })
public class BanluckTableTest {
	private MainActivity main;
	private ActivityController<GLMainActivity> controller;
	private GLMainActivity table;
	private BlackjackGame r;
	private View view;
	// WrappedGL over NullGL runs the renderer without a GPU, and it can be cast to MatrixGl to
	// read back its current matrices.
	private final GL10 gl = new WrappedGL(new NullGL());
	private int w, h;

	@Before
	public void setUp() {
		// The music player needs a media source, as on a device.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo());
		// offline: no server the code names is contacted
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		// The main activity is built first, so statics the table reads, such as player and the
		// screen size, exist before any table opens.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private void open(Intent intent) {
		// levelCleared is static and is reset here, so a value from an earlier test does not carry
		// into this one.
		BlackjackGame.levelCleared = false;
		controller = Robolectric.buildActivity(GLMainActivity.class, intent).setup();
		table = controller.get();
		r = BlackjackGame.instance;
		// The content view's first child is the game's surface view, which is later cast to
		// GLSurfaceView for queueEvent.
		view = ((ViewGroup) table.findViewById(android.R.id.content)).getChildAt(0);
		w = MainActivity.screenWidth;
		h = MainActivity.screenHeight;
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, w, h);
		// A first frame runs before any test touches the table.
		frame();
	}

	/** Opens the table straight away and plays from the level dialog to betting. */
	private void openAtBetting() {
		MainActivity.selectedMode = 1;
		open(new Intent(main, GLMainActivity.class));
		// okButton closes the level dialog, and play then moves on to betting, which is state 21.
		BlackjackGame.okButton.performClick();
		until(21);
	}

	private void frame() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		r.onDrawFrame(gl);
		// Idling after drawing runs the work the frame posted to the UI thread, such as toasts and
		// dialogs.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void until(int state) {
		// At most 3000 frames (60 s of clock), so a state that never comes fails instead of
		// hanging.
		for (int i = 0; i < 3000 && CardTableRenderer.gameState != state; i++)
			frame();
		assertEquals(state, CardTableRenderer.gameState);
	}

	/** A touch as GameSurfaceView hands it to the render thread, then the frame that reads it. */
	private void touch(float x, float y) throws InterruptedException {
		// Cleared first, so the assertion below proves this touch is the one that set the flag.
		CardTableRenderer.touchPending = false;
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		renderThread();
		assertTrue(CardTableRenderer.touchPending);
		frame();
	}

	/** Waits until the render thread has run the events queued so far. */
	private void renderThread() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		((GLSurfaceView) view).queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** Touches the screen point where the box's centre is drawn. */
	private void touch(AnimatedBox box) throws InterruptedException {
		// Reads the projection and modelview from gl and projects the box with a full-screen
		// viewport. y is flipped because GL counts from the bottom.
		float[] mv = new float[16], proj = new float[16], win = new float[3];
		((MatrixGl) gl).glMatrixMode(GL10.GL_PROJECTION);
		((MatrixGl) gl).getMatrix(proj, 0);
		((MatrixGl) gl).glMatrixMode(GL10.GL_MODELVIEW);
		((MatrixGl) gl).getMatrix(mv, 0);
		GLU.gluProject(box.posX, box.posY, box.posZ, mv, 0, proj, 0, new int[] { 0, 0, w, h }, 0, win, 0);
		touch(win[0], h - win[1]);
	}

	private void touchShoe() throws InterruptedException {
		// A point in the shoe area, 90% across and 20% down.
		touch(w * 0.9F, h * 0.2F);
	}

	private void touchTable() throws InterruptedException {
		// A point on the table, 20% across and 90% down.
		touch(w * 0.2F, h * 0.9F);
	}

	private void back() {
		// Back needs both a down and an up event, and the idle runs whatever they post, such as
		// the confirm dialog.
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		table.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Touches the info dialog's layout, which dismisses it and opens what follows. */
	private static void touchInfo(Dialog info) {
		info.findViewById(R.id.lytInfo).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static Chip pool(int stack) {
		// The chip on top of the given stack in GameState.stackPool.
		return (Chip) GameState.stackPool[stack].peek();
	}

	private static Object get(Object o, String name) throws Exception {
		// Tries the object's class first and then each superclass in turn, so fields declared
		// higher up are found. A name found on no class ends with c null and a
		// NullPointerException.
		Class<?> c = o.getClass();
		while (true) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				c = c.getSuperclass();
			}
		}
	}

	private static void set(Object o, String name, Object value) throws Exception {
		// Unlike get, this looks only at the object's own class.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		f.set(o, value);
	}

	private TextureGrid[] cards() throws Exception {
		return (TextureGrid[]) get(r, "cards");
	}

	/** Puts cards of these ranks (2..14, 14 the ace) next in the shoe. */
	private void stackShoe(int... ranks) throws Exception {
		// drawOrder maps shoe positions to card indices, and shoeIndex is the next position to
		// deal. For each wanted rank, the first position from here on holding that rank is swapped
		// into place. For example, ranks 10, 10, 9 from shoeIndex 0 put a ten at position 0,
		// another ten at 1 and a nine at 2.
		int[] order = (int[]) get(r, "drawOrder");
		TextureGrid[] cards = cards();
		int at = (Integer) get(r, "shoeIndex");
		for (int rank : ranks) {
			int j = at;
			while (cards[order[j]].rank != rank)
				j++;
			int t = order[at];
			order[at] = order[j];
			order[j] = t;
			at++;
		}
	}

	/** Gives hand 0 (dealer) or 1 (player) cards of these ranks and scores it. */
	private int[] hand(int handIndex, int... ranks) throws Exception {
		Object hand = ((Object[]) get(r, "hands"))[handIndex];
		int[] indices = (int[]) get(hand, "cardIndices");
		TextureGrid[] cards = cards();
		for (int i = 0; i < ranks.length; i++) {
			// suit by position, so a pair is two suits of one rank
			indices[i] = 52 * handIndex + 13 * (i % 4) + ranks[i] - 2;
			assertEquals(ranks[i], cards[indices[i]].rank);
		}
		set(hand, "count", ranks.length);
		Method m = BlackjackGame.class.getDeclaredMethod("evaluateHand", int.class);
		m.setAccessible(true);
		m.invoke(r, handIndex);
		int[][] values = (int[][]) get(r, "handValues");
		// Returns { type, handValues[0], handValues[1] } for that hand.
		return new int[] { ((int[]) get(r, "handType"))[handIndex], values[handIndex][0], values[handIndex][1] };
	}

	/**
	 * Settles a round of these hands with a bet of 10 already off the bank, by the rules that
	 * followUpAction picks. Returns { bank change, casino change, result state }.
	 */
	private int[] settle(int followUp, int[] dealer, int[] player) throws Exception {
		// Both hands are placed and scored, and messageShown is reset, before the frame settles
		// them. followUpAction 1 applies the opening-special rules and 2 the rules after the
		// dealer stands, as the tests use them.
		hand(0, dealer);
		hand(1, player);
		set(r, "messageShown", new boolean[2]);
		set(r, "followUpAction", followUp);
		set(r, "betUnits", 10);
		BlackjackGame.currentBet = 10;
		int money = MainActivity.player.money, casino = MainActivity.player.casinoMoney;
		// In state 34 the next frame settles the round, so one frame yields the bank and casino
		// differences and the result state.
		CardTableRenderer.gameState = 34;
		frame();
		return new int[] { MainActivity.player.money - money, MainActivity.player.casinoMoney - casino,
				CardTableRenderer.gameState };
	}

	private static int[] of(int... v) {
		// Varargs return the array, so expected triples can be written inline.
		return v;
	}

	private static String text(Dialog d, int id) {
		return ((TextView) d.findViewById(id)).getText().toString();
	}

	@Test
	public void wholeRoundFromTheMainScreenByTouches() throws Exception {
		// The main screen's button starts GLMainActivity through delayed work, which 3 s of looper
		// time lets run.
		main.findViewById(R.id.cmdBlackJack).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		open(shadowOf(main).getNextStartedActivity());
		int played = MainActivity.player.handsPlayed, casino = MainActivity.player.casinoMoney;
		assertEquals(1000, MainActivity.player.money);

		Dialog level = ShadowDialog.getLatestDialog();
		assertTrue(level.isShowing());
		assertEquals("Level 1", text(level, R.id.txtLevel));
		// Level index 0 is shown as Level 1, with its skill, casino coins and maximum bet.
		assertEquals("SKILL: 1\nCOINS: 5\nMAX. BET: 1", text(level, R.id.txtCasino));
		BlackjackGame.okButton.performClick();
		until(21);
		// the opening bet of 1 left the bank; take it back, then bet the 1 chip by touch
		assertEquals(999, MainActivity.player.money);
		// The top of undoStack is the chip just bet, and touching it takes the chip back.
		touch((Chip) GameState.undoStack.peek());
		until(21);
		assertEquals(0, (int) BlackjackGame.inBet());
		assertEquals(1000, MainActivity.player.money);
		touch(pool(0));
		until(21);
		assertEquals(1, (int) BlackjackGame.inBet());
		assertEquals(999, MainActivity.player.money);

		// player 10+9, dealer 10+6; at level 0 the dealer draws on 16 and busts on a 10
		stackShoe(10, 10, 9, 6, 10);
		touchShoe();
		// After the deal the state is 3, where the player's total of 19 is shown.
		until(3);
		assertEquals("19", GLMainActivity.playerValueText.getText().toString());
		// Back with chips on the bet asks first
		back();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertTrue(confirm.isShowing());
		confirm.findViewById(R.id.btnNo).performClick();
		assertFalse(table.isFinishing());
		// A table touch ends the player's turn. The dealer draws, reaches 26 and busts, and state
		// 8 is a win.
		touchTable();
		until(8);
		assertEquals("You won", GLMainActivity.centerBox.getText().toString());
		// The bet of 1 is paid even money: 999 + 2 = 1001, and the casino loses 1.
		assertEquals(1001, MainActivity.player.money);
		assertEquals(casino - 1, MainActivity.player.casinoMoney);
		assertEquals(played + 1, MainActivity.player.handsPlayed);

		// a touch starts the next round, which repeats the bet of 1
		touchTable();
		until(21);
		// The repeated bet of 1 leaves 1000 in the bank.
		assertEquals(1000, MainActivity.player.money);
		// the menu's help and statistics
		shadowOf(table).clickMenuItem(R.id.help);
		assertEquals(table.getString(R.string.help1_1), text(ShadowDialog.getLatestDialog(), R.id.txtText1));
		shadowOf(table).clickMenuItem(R.id.stat);
		assertEquals("1", text(ShadowDialog.getLatestDialog(), R.id.txtWins));
		// Button01 closes the statistics dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.Button01).performClick();
		// leaving saves the record, the bet back in the bank
		back();
		assertTrue(table.isFinishing());
		// pause saves the record. Zeroing the fields in memory afterwards shows that loadPlayer
		// really reads them back.
		controller.pause();
		MainActivity.player.money = 0;
		MainActivity.player.handsPlayed = 0;
		assertTrue(MainActivity.loadPlayer());
		// 1001, because the repeated bet went back to the bank on leaving.
		assertEquals(1001, MainActivity.player.money);
		assertEquals(casino - 1, MainActivity.player.casinoMoney);
		assertEquals(played + 1, MainActivity.player.handsPlayed);
	}

	@Test
	public void automaticDrawsAndTheDealersDrawsByLevel() throws Exception {
		openAtBetting();
		// hands[0] is the dealer's hand and hands[1] the player's.
		Object[] hands = (Object[]) get(r, "hands");
		// player 10+2 draws by itself under 15 and stands by itself on 21; at level 0 the
		// dealer draws on 17 and busts
		stackShoe(10, 10, 2, 7, 9, 10);
		touchShoe();
		until(8);
		assertEquals(3, get(hands[1], "count"));
		assertEquals(3, get(hands[0], "count"));
		// One chip won again: 1001.
		assertEquals(1001, MainActivity.player.money);
		// at level 17 the dealer never draws on 17
		MainActivity.player.level = 17;
		touchTable();
		until(21);
		// Player 10 and 9, dealer 10 and 7. The touchTable below stands on 19.
		stackShoe(10, 10, 9, 7, 10);
		touchShoe();
		until(3);
		touchTable();
		until(8);
		// The dealer stood on 17 with two cards, and 19 beats it: 1002.
		assertEquals(2, get(hands[0], "count"));
		assertEquals(1002, MainActivity.player.money);
	}

	@Test
	public void evaluateHandScoresSpecialsAndAces() throws Exception {
		openAtBetting();
		// { type, lower count, higher count }; two cards: an ace is 10 or 11
		assertArrayEquals(of(1, 21, 21), hand(1, 14, 14)); // ban-ban
		assertArrayEquals(of(2, 21, 21), hand(0, 14, 12)); // ban-luck
		// Ace and 6: the ace as 10 gives 16, as 11 gives 17.
		assertArrayEquals(of(0, 16, 17), hand(1, 14, 6));
		assertArrayEquals(of(4, 16, 16), hand(1, 8, 8)); // pair, the player's only
		assertArrayEquals(of(0, 16, 16), hand(0, 8, 8));
		assertArrayEquals(of(3, 15, 15), hand(1, 9, 6)); // escape
		// The dealer's ace and 4 give 14 or 15, and the hand still counts as type 3.
		assertArrayEquals(of(3, 14, 15), hand(0, 14, 4));
		// three cards: an ace is 1 or 10
		assertArrayEquals(of(5, 21, 21), hand(1, 7, 7, 7)); // 777, the player's only
		assertArrayEquals(of(0, 21, 21), hand(0, 7, 7, 7));
		// Ace, 3 and 5: 1 + 8 = 9, or 10 + 8 = 18.
		assertArrayEquals(of(0, 9, 18), hand(1, 14, 3, 5));
		// Two aces and a 9: 11 with both aces as 1, or 20 with one ace as 10. Two tens would
		// exceed 21, so only one ace counts as 10.
		assertArrayEquals(of(0, 11, 20), hand(1, 14, 14, 9));
		// four and more: an ace is 1; five cards not bust are a dragon, 21 the higher one
		assertArrayEquals(of(0, 10, 10), hand(1, 14, 2, 3, 4));
		// 2 + 2 + 3 + 3 + 4 = 14 over five cards makes the type 6 dragon.
		assertArrayEquals(of(6, 14, 14), hand(1, 2, 2, 3, 3, 4));
		// The ace counts as 1 here: 1 + 2 + 3 + 4 + 5 = 15.
		assertArrayEquals(of(6, 15, 15), hand(1, 14, 2, 3, 4, 5));
		// 2 + 3 + 4 + 5 + 7 = 21 over five cards gives type 7.
		assertArrayEquals(of(7, 21, 21), hand(0, 2, 3, 4, 5, 7));
		// 29 is bust, so the hand is type 0 even with five cards.
		assertArrayEquals(of(0, 29, 29), hand(1, 10, 10, 2, 3, 4));
	}

	@Test
	public void settlementOfTheOpeningSpecials() throws Exception {
		openAtBetting();
		// no turn is timed before an opening special, so no fast-turn achievement comes of it
		MainActivity.player.turnCount = 0;
		MainActivity.player.totalTurnTime = 0;
		// Achievements 8, 36 and 47 are made visible and locked, so any unlock by an opening
		// special would show.
		for (int a : new int[] { 8, 36, 47 }) {
			MainActivity.achievementDefs[a].hidden = 0;
			MainActivity.achievementStates[a].unlocked = 0;
		}
		// Player ban-ban against dealer 18: the bank gets 40 (the stake of 10 back plus 3 × 10),
		// and the casino loses 30.
		assertArrayEquals(of(40, -30, 8), settle(1, of(10, 8), of(14, 14)));
		for (int a : new int[] { 8, 36, 47 })
			assertEquals(0, MainActivity.achievementStates[a].unlocked);
		// { bank, casino, state } for a bet of 10 already taken: 8 won, 7 lost, 9 push
		assertArrayEquals(of(10, 0, 9), settle(1, of(14, 14), of(14, 14)));
		// Dealer ban-ban beats the player's 18: the bank loses 20 more after the stake, 30 in all,
		// which goes to the casino.
		assertArrayEquals(of(-20, 30, 7), settle(1, of(14, 14), of(10, 8)));
		assertArrayEquals(of(30, -20, 8), settle(1, of(10, 8), of(14, 13)));
		// Both hands ban-luck: a push, with the stake returned.
		assertArrayEquals(of(10, 0, 9), settle(1, of(14, 11), of(14, 13)));
		// The player's pair against 18 pays 2 × 10, plus the stake back.
		assertArrayEquals(of(30, -20, 8), settle(1, of(10, 8), of(8, 8)));
		// Dealer ace and 10 beats the player's pair: a 2× loss, 10 beyond the stake.
		assertArrayEquals(of(-10, 20, 7), settle(1, of(14, 10), of(8, 8)));
		assertArrayEquals(of(-10, 20, 7), settle(1, of(14, 10), of(10, 8)));
		// The player's 9 and 6 escape against a dealer ban-luck is a push.
		assertArrayEquals(of(10, 0, 9), settle(1, of(14, 10), of(9, 6)));
	}

	@Test
	public void settlementAfterTheDealerStands() throws Exception {
		openAtBetting();
		// the 50000th hand unlocks achievement 50
		MainActivity.player.handsPlayed = 49999;
		MainActivity.achievementStates[50].unlocked = 0;
		MainActivity.achievementStates[51].unlocked = 0;
		// Dealer 25 and player 24 both bust, which is a push. Settling this round makes the
		// 50000th hand, but does not unlock achievement 51.
		assertArrayEquals(of(10, 0, 9), settle(2, of(10, 10, 5), of(10, 10, 4))); // both bust
		assertEquals(1, MainActivity.achievementStates[50].unlocked);
		assertEquals(0, MainActivity.achievementStates[51].unlocked);
		assertArrayEquals(of(10, 0, 9), settle(2, of(10, 9), of(10, 9))); // equal
		assertArrayEquals(of(10, 0, 9), settle(2, of(10, 3, 2), of(10, 9))); // dealer 15
		// The player's 15 is under 16, so it loses even against a busted dealer.
		assertArrayEquals(of(0, 10, 7), settle(2, of(10, 10, 5), of(10, 3, 2))); // player under 16
		// 19 against a busted dealer is paid even money.
		assertArrayEquals(of(20, -10, 8), settle(2, of(10, 10, 5), of(10, 9)));
		assertArrayEquals(of(0, 10, 7), settle(2, of(10, 9), of(10, 10, 4)));
		// The dealer's 20 beats the player's 19.
		assertArrayEquals(of(0, 10, 7), settle(2, of(10, 10), of(10, 9)));
		assertArrayEquals(of(20, -10, 8), settle(2, of(10, 8), of(10, 9)));
		// a dealer dragon wins 2x, 3x with 21
		assertArrayEquals(of(-10, 20, 7), settle(2, of(2, 2, 3, 3, 4), of(10, 9)));
		assertArrayEquals(of(-20, 30, 7), settle(2, of(2, 3, 4, 5, 7), of(10, 9)));
	}

	@Test
	public void betsAreRefusedOverTheLimitsAndWithoutAStake() throws Exception {
		openAtBetting();
		// level 0: max bet 1, and the opening bet of 1 is on
		set(r, "toast", null);
		// Before each refusal toast is set to null, and each check reads the newest toast. Here, a
		// second chip over the maximum bet of 1 is refused, and bank and bet stay as they were.
		touch(pool(0));
		assertEquals(1, (int) BlackjackGame.inBet());
		assertEquals(999, MainActivity.player.money);
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The highest bet at this casino is 1"));

		// With no casino coins, touching the shoe deals nothing and the state stays 21.
		MainActivity.player.casinoMoney = 0;
		set(r, "toast", null);
		touchShoe();
		assertEquals(21, CardTableRenderer.gameState);
		assertEquals(table.getString(R.string.dlrmin), ShadowToast.getTextOfLatestToast());
		MainActivity.player.casinoMoney = 5;

		// After the bet is taken back, a deal with nothing bet is refused with betmin.
		touch((Chip) GameState.undoStack.peek());
		until(21);
		set(r, "toast", null);
		touchShoe();
		assertEquals(21, CardTableRenderer.gameState);
		assertEquals(table.getString(R.string.betmin), ShadowToast.getTextOfLatestToast());

		// An empty bank refuses any chip with err1.
		MainActivity.player.money = 0;
		set(r, "toast", null);
		touch(pool(0));
		assertEquals(0, (int) BlackjackGame.inBet());
		assertEquals(0, MainActivity.player.money);
		assertEquals(table.getString(R.string.err1), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aClearedLevelOpensTheNextLevelsDialog() throws Exception {
		openAtBetting();
		// The casino's 10 coins go on an even-money win of 10, which empties it and clears the
		// level.
		MainActivity.player.casinoMoney = 10;
		assertArrayEquals(of(20, -10, 8), settle(2, of(10, 8), of(10, 9)));
		assertTrue(BlackjackGame.levelCleared);
		// The next touch raises the level and refills the casino to 10 coins, then shows the info
		// dialog.
		touchTable();
		assertEquals(1, MainActivity.player.level);
		assertEquals(10, MainActivity.player.casinoMoney);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(table.getString(R.string.leveldone), text(info, R.id.txtText2));
		// Touching the info dialog opens the dialog for level index 1, shown as Level 2.
		touchInfo(info);
		Dialog level = ShadowDialog.getLatestDialog();
		assertTrue(level.isShowing());
		assertEquals("Level 2", text(level, R.id.txtLevel));
		assertEquals("SKILL: 2\nCOINS: 10\nMAX. BET: 2", text(level, R.id.txtCasino));
	}

	@Test
	public void anEmptyBankRestartsAtLevelZero() throws Exception {
		openAtBetting();
		MainActivity.player.level = 3;
		MainActivity.player.money = 0;
		// The player's 18 loses to 19 while the bank is at 0.
		assertArrayEquals(of(0, 10, 7), settle(2, of(10, 9), of(10, 8)));
		// The touch restarts the game: level 0, bank 1000, casino 5 coins.
		touchTable();
		assertEquals(0, MainActivity.player.level);
		assertEquals(1000, MainActivity.player.money);
		assertEquals(5, MainActivity.player.casinoMoney);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(table.getString(R.string.youlost), text(info, R.id.txtText1));
		touchInfo(info);
		assertEquals("Level 1", text(ShadowDialog.getLatestDialog(), R.id.txtLevel));
	}

	@Test
	public void leavingWhileBettingTheWholeBankKeepsTheBetAndTheLevel() throws Exception {
		openAtBetting();
		MainActivity.player.level = 3;
		MainActivity.player.money = 0; // the whole bank is in the bet of 1
		// Pausing with the bet of 1 still on the table saves a bank of 1, so the bet comes back
		// and level 3 is kept.
		controller.pause();
		assertTrue(MainActivity.loadPlayer());
		assertEquals(1, MainActivity.player.money);
		assertEquals(3, MainActivity.player.level);
	}

	@Test
	public void aTouchIsReadAsItWasWhenTheRenderThreadComesToIt() throws Exception {
		openAtBetting();
		// The queued task blocks the render thread, so the touch waits in its queue until busy is
		// counted down.
		CountDownLatch busy = new CountDownLatch(1);
		((GLSurfaceView) view).queueEvent(() -> {
			try {
				busy.await();
			} catch (InterruptedException e) {
			}
		});
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 100, 200, 0);
		view.dispatchTouchEvent(down);
		// once handled, the framework recycles the event and hands the same object out again
		down.recycle();
		// obtain hands back the recycled object with new values, so a kept reference would now
		// read 7 and 9.
		assertSame(down, MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 7, 9, 0));
		busy.countDown();
		renderThread();
		// The render thread read the values as they were when the touch was dispatched, 100 and
		// 200.
		assertEquals(100, r.touchX, 0);
		assertEquals(200, r.touchY, 0);
	}

	@Test
	public void aShakeWhileBettingReturnsTheBetToTheBank() throws Exception {
		SensorManager sensors = (SensorManager) main.getSystemService(Context.SENSOR_SERVICE);
		// A shadow accelerometer is registered so that ShakeDetector has a sensor to find.
		Sensor accel = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accel);
		// ShakeDetector keeps its answer and listener in statics, from earlier tests too
		ShakeDetector.stopListening();
		Field supported = ShakeDetector.class.getDeclaredField("supported");
		supported.setAccessible(true);
		// supported is nulled so it is worked out again with this sensor present.
		supported.set(null, null);
		openAtBetting();
		assertEquals(1, (int) BlackjackGame.inBet());
		assertEquals(999, MainActivity.player.money);

		CardTableRenderer.shakePending = false;
		long t = System.nanoTime();
		// Two resting readings, then a jump of 20 on x and 15 on y, 110 ms after the second.
		// Timestamps are in nanoseconds from now.
		float[][] readings = { { 0, 0, 9.8F }, { 0, 0, 9.8F }, { 20, 15, 9.8F } };
		long[] times = { 0, 100, 210 };
		for (int i = 0; i < 3; i++)
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accel)
					.setTimestamp(t + times[i] * 1000000L).setValues(readings[i]).build());
		// The listener queues the shake on the render thread, and waiting for that thread makes
		// shakePending visible.
		renderThread();
		assertTrue(CardTableRenderer.shakePending);
		frame();
		// State 22 takes the bet back, then play returns to 21 with the bank at 1000 and nothing
		// left to undo.
		assertEquals(22, CardTableRenderer.gameState);
		until(21);
		assertEquals(0, (int) BlackjackGame.inBet());
		assertEquals(1000, MainActivity.player.money);
		assertTrue(GameState.undoStack.isEmpty());
	}
}
