/*
 * Drives the achievement screen end to end. open() builds the main activity offline, seeds the
 * player record and two unlocked achievements, clicks cmdSpoting, builds GLMainActivity from the
 * started intent, and then calls the renderer's surface callbacks by hand. frames() stands in for
 * the GL thread by advancing the main looper 20 ms before each onDrawFrame. Tests read
 * CardTableRenderer's static gameState and, by reflection, its cards array. Touches and shakes go
 * through GameSurfaceView, which queues them for its render thread, so renderThreadDone must run
 * before a frame can see them. speechOff clears the static speech fields that open() sets.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.database.Cursor;
import android.opengl.GLU;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.khronos.opengles.GL10;

import org.dk.gpu.NullGL;
import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.MatrixState;
import org.dk.ulib.TextureGrid;
import org.dk.ulib.WrappedGL;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The achievement screen (mode 0) opened from the main screen's cmdSpoting, its renderer driven as
 * GLSurfaceView's thread would. org.dk is instrumented so the renderer's System.currentTimeMillis
 * follows Robolectric's clock.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"org.dk."})
public class AchievementScreenTest {
	// WrappedGL over NullGL lets the renderer run without a GPU while its matrix calls are kept,
	// and touchCard reads those matrices back.
	private final GL10 gl = new WrappedGL(new NullGL());
	private AchievementSolitaire r;
	private GameSurfaceView view;

	/**
	 * Main screen with a record of 37 hands and achievements 0 and 21 (play 500 hands) unlocked
	 * and unseen, then cmdSpoting.
	 */
	private void open() throws Exception {
		// Every media source reports a 1000 ms duration, so the players created on opening can
		// prepare.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// These static flags outlive a test, so they are cleared here to keep a leftover touch or
		// shake out of the first frame.
		CardTableRenderer.touchPending = false;
		CardTableRenderer.shakePending = false;
		// offline: no server the code names is contacted
		shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class))
				.setActiveNetworkInfo(null);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The record is loaded, its hand count changed, and the result written through db before
		// the achievement screen reads it.
		MainActivity.loadPlayer();
		MainActivity.player.handsPlayed = 37;
		MainActivity.db.open();
		MainActivity.db.updatePlayer();
		MainActivity.db.insertPLAYER_ACHIEVMENT(0, 0, 1, 0);
		MainActivity.db.insertPLAYER_ACHIEVMENT(21, 0, 1, 0);
		MainActivity.db.close();
		// A shadowed TextToSpeech marked ready, so the test can later check the spoken description
		// with getLastSpokenText.
		MainActivity.tts = new TextToSpeech(main, null);
		MainActivity.ttsReady = true;
		main.findViewById(R.id.cmdSpoting).performClick();
		// Five seconds of main-looper time lets the click's delayed work start the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		Intent next = shadowOf(main).getNextStartedActivity();
		GLMainActivity g = Robolectric.buildActivity(GLMainActivity.class, next).setup().get();
		r = AchievementSolitaire.instance;
		// gameView is private, so reflection fetches it; touches and queueEvent must go through
		// that view.
		Field f = GLMainActivity.class.getDeclaredField("gameView");
		f.setAccessible(true);
		view = (GameSurfaceView) f.get(g);
		// Called in the order GLSurfaceView uses, created and then changed to the screen size,
		// before any frame is drawn.
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, MainActivity.screenWidth, MainActivity.screenHeight);
	}

	@After
	public void speechOff() {
		MainActivity.ttsReady = false;
		MainActivity.tts = null;
	}

	private void frames(int n) {
		for (int i = 0; i < n; i++) {
			// Each frame moves the clock 20 ms first, so 50 frames equal 1000 ms of renderer time.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			r.onDrawFrame(gl);
		}
	}

	private void framesUntilState(int state) {
		// At most 400 frames (8 s of clock), so a state that never comes fails the assertion
		// instead of hanging.
		for (int i = 0; i < 400 && CardTableRenderer.gameState != state; i++)
			frames(1);
		assertEquals(state, CardTableRenderer.gameState);
	}

	private TextureGrid card(int i) throws Exception {
		Field f = CardTableRenderer.class.getDeclaredField("cards");
		f.setAccessible(true);
		return ((TextureGrid[]) f.get(r))[i];
	}

	/** Waits until the render thread has run what the view queued before. */
	private void renderThreadDone() throws Exception {
		CountDownLatch done = new CountDownLatch(1);
		// The latch task runs after every event queued before it, so its countdown means all of
		// those events have run.
		view.queueEvent(done::countDown);
		assertTrue(done.await(5, TimeUnit.SECONDS));
	}

	/** Touches the screen where the card lies, then lifts it and waits for its dialog. */
	private void touchCard(int i) throws Exception {
		TextureGrid c = card(i);
		MatrixState m = new MatrixState();
		// Reads the projection and modelview now set in gl, so the card is projected with the same
		// matrices the last frame used.
		m.getCurrentState(gl);
		float[] win = new float[3];
		// Projects the card's centre to window coordinates. GL counts y upward from the bottom, so
		// the touch uses the viewport height minus win[1].
		GLU.gluProject(c.posX, c.posY, c.posZ, m.modelView, 0, m.projection, 0,
				CardTableRenderer.viewport, 0, win, 0);
		view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, win[0],
				CardTableRenderer.viewport[3] - win[1], 0));
		renderThreadDone();
		// Gives the card up to 200 frames (4 s) to come forward and its dialog to show.
		for (int k = 0; k < 200 && !r.achDialog.isShowing(); k++)
			frames(1);
		assertTrue(r.achDialog.isShowing());
		// The touched card has moved forward to z 5.
		assertEquals(5f, c.posZ, 0f);
	}

	private static int imageRes(ImageView v) {
		// The drawable's source resource id is what tells the lock and unlock icons apart.
		return shadowOf(v.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void zoomWaitRevealAndUnseenMarkedSeen() throws Exception {
		open();
		frames(1);
		// The first frame is already in state 8, with the camera moved in below z 50.
		assertEquals(8, CardTableRenderer.gameState);
		assertTrue(CardTableRenderer.cameraOffset.z < 50f);
		frames(45);
		assertEquals(8, CardTableRenderer.gameState); // 900 ms: still waiting
		// 46 frames (920 ms) still wait, and after 52 frames (1040 ms) the state is 5, so the wait
		// ends in between.
		frames(6);
		assertEquals(5, CardTableRenderer.gameState);
		framesUntilState(9);
		assertEquals(0f, card(0).angleY, 0f); // achievement 0, unlocked: face up
		assertEquals(180f, card(13).angleY, 0f); // achievement 1, locked: turned away
		// Reaching state 9 marks the unseen achievement 0 as seen in memory.
		assertEquals(1, MainActivity.achievementStates[0].seen);
		// The stored rows are updated too: both rows in table Y have column 4 set to 1.
		Cursor y = MainActivity.db.open().getRows("Y", "");
		assertEquals(2, y.getCount());
		while (y.moveToNext())
			assertEquals(1, y.getInt(4)); // AN
		y.close();
		MainActivity.db.close();
		frames(5);
		assertNotEquals(0f, card(0).angleY, 0f); // the newly unlocked one spins
		assertNotEquals(0f, card(2).angleX, 0f); // locked secret achievement 8 shimmers
		assertEquals(0f, card(13).angleX, 0f);
		assertEquals(180f, card(13).angleY, 0f);
	}

	@Test
	public void countedCardShowsProgressOnlyWhileLockedAndReturnsWhenDialogTouched() throws Exception {
		open();
		framesUntilState(9);
		TextureGrid c = card(13); // achievement 1: play 100 hands
		// The card's home position is kept to check that it returns there.
		float x = c.posX, y = c.posY;
		touchCard(13);
		assertEquals(MainActivity.achievementDefs[1].title, r.titleView.getText().toString());
		assertEquals(MainActivity.achievementDefs[1].description, r.textView.getText().toString());
		// 37 of the 100 hands needed, shown as 37%.
		assertEquals("37%", r.progressView.getText().toString());
		assertEquals(R.drawable.lock, imageRes(r.lockIcon));
		// The locked card stays turned away even while enlarged.
		assertEquals(180f, c.angleY, 0f);
		assertEquals(MainActivity.achievementDefs[1].description,
				shadowOf(MainActivity.tts).getLastSpokenText());

		// A touch on the dialog's main layout dismisses it and puts the renderer in state 10,
		// which sends the card back.
		MotionEvent down = MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0);
		r.achDialog.findViewById(R.id.lytMain).dispatchTouchEvent(down);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(r.achDialog.isShowing());
		assertEquals(10, CardTableRenderer.gameState);
		// Back in state 9, the card is at its old x and y, with z 0 again.
		framesUntilState(9);
		assertEquals(x, c.posX, 0f);
		assertEquals(y, c.posY, 0f);
		assertEquals(0f, c.posZ, 0f);

		touchCard(18); // achievement 21, counted but unlocked: no progress
		assertEquals(MainActivity.achievementDefs[21].title, r.titleView.getText().toString());
		assertEquals("", r.progressView.getText().toString());
		// The unlocked card shows unlocked2 in lockIcon2 instead of using lockIcon.
		assertEquals(R.drawable.unlocked2, imageRes(r.lockIcon2));
		assertEquals(0f, card(18).angleY, 0f);
	}

	@Test
	public void secretCardShowsSecretTextsAndShakeSendsItBack() throws Exception {
		open();
		framesUntilState(9);
		TextureGrid c = card(2); // achievement 8, secret and locked
		float x = c.posX, y = c.posY;
		touchCard(2);
		// A secret locked achievement shows the secret strings instead of its definition's title
		// and text.
		assertEquals(view.getContext().getString(R.string.secret), r.titleView.getText().toString());
		assertEquals(view.getContext().getString(R.string.secret2), r.textView.getText().toString());
		assertEquals("", r.progressView.getText().toString());
		assertEquals(180f, c.angleY, 0f);

		// A shake of force 2 is queued on the render thread like a touch. One frame reads it, and
		// idling the looper runs the dismissal it posts.
		view.onShake(2f);
		renderThreadDone();
		frames(1);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(r.achDialog.isShowing());
		framesUntilState(9);
		assertEquals(x, c.posX, 0f);
		assertEquals(y, c.posY, 0f);
		assertEquals(0f, c.posZ, 0f);
		frames(5);
		assertNotEquals(0f, c.angleX, 0f); // the shimmer resumes
	}
}
