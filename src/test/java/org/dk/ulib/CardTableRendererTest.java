/*
 * Drives the Banluck renderer with WrappedGL over NullGL as the GL thread would: table creates the
 * surface at 480x800 and draws one frame. The touch test projects a chip's position to screen
 * pixels through the same camera and a 45-degree perspective. It checks that a touch at that pixel
 * hits the chip and a touch one chip-width to the right misses it. The shuffle test feeds
 * sequences to randomHandler as the HTTP task would and checks that only a full permutation of the
 * cards sets the draw order.
 */
package org.dk.ulib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.opengl.GLU;
import android.opengl.Matrix;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import org.dk.banluck.TableRenderers;
import org.dk.gpu.NullGL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTableRendererTest {
	private static final int W = 480, H = 800;
	/**
	 * One GL wrapper shared by every call in a test, so the matrices it tracks carry from frame to
	 * touch.
	 */
	private final GL10 gl = new WrappedGL(new NullGL());

	/** The Banluck table's renderer, driven as GLSurfaceView's thread drives it. */
	private CardTableRenderer table() {
		CardTableRenderer r = TableRenderers.blackjack();
		r.onSurfaceCreated(gl, null);
		r.onSurfaceChanged(gl, W, H);
		r.onDrawFrame(gl);
		return r;
	}

	/** A touch as GameSurfaceView hands it to the render thread, picked as doHit picks. */
	private boolean touchHits(CardTableRenderer r, float x, float y, AnimatedBox box) {
		r.touchX = x;
		r.touchY = y;
		r.calcEyeCoords(gl);
		// intersect is given the camera position and the eyeOffset that calcEyeCoords has just
		// derived from touchX and touchY.
		return box.intersect(CardTableRenderer.cameraOffset, r.eyeOffset);
	}

	@Test
	public void touchOnADrawnBoxHitsIt() {
		CardTableRenderer r = table();
		// the top chip of the first pool, shown as a new round shows it
		AnimatedBox chip = (AnimatedBox) GameState.stackPool[0].peek();
		chip.holdFlag = true;
		r.onDrawFrame(gl);
		// where the chip's centre, and a point a chip's width to its right, are on the screen,
		// through the table's camera
		Vector3 eye = CardTableRenderer.cameraOffset, at = CardTableRenderer.cameraBase;
		float[] view = new float[16], projection = new float[16], win = new float[3];
		Matrix.setLookAtM(view, 0, eye.x, eye.y, eye.z, at.x, at.y, at.z, 0f, 1f, 0f);
		// A 45-degree field of view, the screen's aspect, and near 1 and far 100. These must match
		// the renderer's projection, or the projected pixel would not be the one the renderer
		// turns back into a ray.
		Matrix.perspectiveM(projection, 0, 45f, (float) W / H, 1f, 100f);
		int[] viewport = { 0, 0, W, H };
		GLU.gluProject(chip.posX, chip.posY, chip.posZ, view, 0, projection, 0, viewport, 0, win, 0);
		// gluProject counts y from the bottom and a touch counts from the top, hence H - win[1].
		assertTrue(touchHits(r, win[0], H - win[1], chip));
		// Moving x by the box's width (maxX - minX) from its centre puts the point outside the
		// box.
		GLU.gluProject(chip.posX + chip.maxX - chip.minX, chip.posY, chip.posZ, view, 0, projection,
				0, viewport, 0, win, 0);
		assertFalse(touchHits(r, win[0], H - win[1], chip));
	}

	/** The sequence as HttpRequestTask hands it to the renderer's handler. */
	private static void handOn(CardTableRenderer r, String sequence) {
		// what 2 carries a sequence. HttpRequestTaskTest shows that a failure comes as what 1.
		Message.obtain(r.randomHandler, 2, sequence).sendToTarget();
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void wholePermutationOrdersTheShoeElseItIsShuffledLocally() throws Exception {
		// The renderer asks the sequence service at once; a queue that starts nothing keeps
		// that request from leaving.
		Field instance = TaskQueue.class.getDeclaredField("instance");
		// The old queue is kept and put back in finally. With instance null, getInstance builds a
		// new queue, and its runningTasks list is then filled with five placeholders.
		Field running = TaskQueue.class.getDeclaredField("runningTasks");
		instance.setAccessible(true);
		running.setAccessible(true);
		Object queue = instance.get(null);
		instance.set(null, null);
		List busy = (List) running.get(TaskQueue.getInstance());
		for (int i = 0; i < 5; i++)
			busy.add(new Object());
		// rng "1" selects the sequence source. GameState.shuffleSource is reset to 0 in finally.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("rng", "1").commit();
		try {
			CardTableRenderer r = table();
			int n = CardTableRenderer.cardCount;
			int[] reversed = new int[n];
			StringBuilder sequence = new StringBuilder();
			for (int i = 0; i < n; i++) {
				// The cards in reverse order, e.g. n = 4 gives "3;2;1;0;". This is a valid
				// permutation that a local shuffle is unlikely to produce.
				reversed[i] = n - 1 - i;
				sequence.append(reversed[i]).append(';');
			}
			handOn(r, sequence.toString());
			r.shuffle(0, false, 1);
			// A whole permutation must become the draw order as given, and the toast must show the
			// imgRNG view.
			assertArrayEquals(reversed, Arrays.copyOf(r.drawOrder, n));
			assertSame(r.centerToast, ShadowToast.getLatestToast());
			assertNotNull(r.centerToast.getView().findViewById(ResourceIds.Id.imgRNG));

			// The 0 at the end becomes n, which is out of range. For n = 4, "3;2;1;0;" becomes
			// "3;2;1;4;".
			String outOfRange = sequence.toString().replace(";0;", ";" + n + ";");
			// A short sequence and one with an out-of-range entry must both be refused. No toast
			// is added, and drawOrder is a local shuffle: a permutation of 0..n-1 other than the
			// reversed one.
			for (String bad : new String[] { "0;1;2;", outOfRange }) {
				int shown = ShadowToast.shownToastCount();
				handOn(r, bad);
				r.shuffle(0, false, 1);
				assertEquals(shown, ShadowToast.shownToastCount());
				int[] order = Arrays.copyOf(r.drawOrder, n);
				assertFalse(Arrays.equals(reversed, order));
				// After sorting, index i must hold i, so each card appears exactly once.
				Arrays.sort(order);
				for (int i = 0; i < n; i++)
					assertEquals(i, order[i]);
			}
		} finally {
			instance.set(null, queue);
			GameState.shuffleSource = 0;
		}
	}
}
