package org.dk.banluck;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import org.dk.ulib.CardTableRenderer;
import org.dk.ulib.ShakeDetector;
import org.dk.ulib.ShakeListener;
import org.dk.ulib.TiltSensor;
import org.dk.ulib.VerticalListener;

/**
 * Translates touch and sensor events to events for the card table renderer.
 * 
 */
final class GameSurfaceView extends GLSurfaceView implements ShakeListener, VerticalListener {

	private float[] touchXs = new float[50];
	private float[] touchYs = new float[50];
	private Context context;
	private CardTableRenderer game;


	/**
	 * Attach our rendering class to this view.
	 * 
	 * @param context
	 *            the activity context for this view
	 */
	public GameSurfaceView(Context context) {
		super(context);
		this.context = context;
		// Mode 0 opens the achievement screen and 1 opens blackjack.
		switch (MainActivity.selectedMode){
			case 0:
				game = new AchievementSolitaire(context);
				break;
			case 1:
				game = new BlackjackGame(context);
				break;
		}
		setRenderer(game);
		setFocusable(true);
		setFocusableInTouchMode(true);
	}

	/**
	 * Callback for accelerometer events.
	 * 
	 * @param x
	 * @param y
	 * @param z
	 */
	@Override
	public final void onAccelerationChanged(final float x, final float y,
			final float z) {
		// Passed through queueEvent so the renderer fields are written on the render thread that
		// reads them.
		queueEvent(new Runnable() {
			// This method will be called on the rendering
			// thread:
			public void run() {
				game.accelX = x;
				game.accelY = y;
				game.accelZ = z;
			}
		});
	}

	@Override
	public final boolean onKeyDown(final int keyCode, KeyEvent event) {
		queueEvent(new Runnable() {
			// This method will be called on the rendering
			// thread:
			public void run() {
				game.keyCode = keyCode;
			}
		});
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public final void onPause() {
		super.onPause();
		if (TiltSensor.isListening()) {
			TiltSensor.stopListening();
		}
		if (ShakeDetector.isListening()) {
			ShakeDetector.stopListening();
		}
	}

	@Override
	public final void onResume() {
		super.onResume();
		if (ShakeDetector.isSupported(context)) {
			ShakeDetector.startListening(this, context);
		}
		if (TiltSensor.isSupported(context)) {
			TiltSensor.startListening(this, context);
		}
	}

	/**
	 * Callback for shake events.
	 * 
	 * @param strength
	 */
	@Override
	public final void onShake(float strength) {
		// The achievement screen reads this flag to close its dialog on a shake.
		queueEvent(new Runnable() {
			// This method will be called on the rendering
			// thread:
			public void run() {
				CardTableRenderer.shakePending = true;
			}
		});
	}

	/**
	 * Pass touches on to the renderer.
	 */
	@Override
	public final boolean onTouchEvent(final MotionEvent event) {
		boolean response = true;
		/* Pause a tiny bit to get more control */
		try {
			// Blocks the UI thread 18 ms on every touch event. If interrupted, the event is
			// reported as handled and not forwarded.
			Thread.sleep(18);
		} catch (InterruptedException e) {
			return response;
		}
		// The framework recycles the event once this returns, so the render thread gets copies.
		final int action = event.getAction();
		final float x = event.getX();
		final float y = event.getY();
		/* A drag while scrolling is passed to the renderer. */
		if (event.getAction() == MotionEvent.ACTION_MOVE && BlackjackGame.scrollEnabled) {
			queueEvent(new Runnable() {
				// This method will be called on the rendering
				// thread:
				public void run() {
					game.touchAction = action;
					game.touchY = y;
					CardTableRenderer.touchPending = true;
				}
			});
		}
		/* User has pressed the screen, so we will bind to process click. */
		if (event.getAction() != MotionEvent.ACTION_DOWN) {
			response = super.onTouchEvent(event);
		} else {
			queueEvent(new Runnable() {
				// This method will be called on the rendering
				// thread:
				public void run() {
					game.touchX = x;
					game.touchY = y;
					CardTableRenderer.touchPending = true;
					game.lastDragY = 2000f;
				}
			});
		}
		return response;
	}

	/**
	 * Queue an event to shut down the renderer thread when the surface is
	 * destroyed.
	 * 
	 * @param holder
	 *            The surface holder
	 */
	@Override
	public final void surfaceDestroyed(SurfaceHolder holder) {
		queueEvent(new Runnable() {
			// This method will be called on the rendering
			// thread:
			public void run() {
				// Whichever renderer exists is disposed on the render thread. Its static is
				// cleared so a later destroy does not dispose it twice.
				CardTableRenderer.state = 1;
				if (BlackjackGame.instance != null) {
					BlackjackGame.instance.dispose();
					BlackjackGame.instance = null;
				}
				if (AchievementSolitaire.instance != null) {
					AchievementSolitaire.instance.dispose();
					AchievementSolitaire.instance = null;
				}
			}
		});
		super.surfaceDestroyed(holder);

	}
	@Override
	public void vertical() {
		queueEvent(new Runnable() {
			// This method will be called on the rendering
			// thread:
			public void run() {
				game.ready = true;
			}
		});		
	}
}
