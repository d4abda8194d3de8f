/*
 * Callers run initialize first, then any number of add passes (beginAdding, then endAdding) and
 * draw passes (beginDrawing, then endDrawing), and shutdown at the end.
 */
package org.dk.ulib;

import javax.microedition.khronos.opengles.GL10;

/**
 * A text layer drawn over the table in screen coordinates. Labels are added between beginAdding
 * and endAdding and drawn between beginDrawing and endDrawing. All calls run on the GL thread.
 */
public interface Hud {
	/** Creates the GL objects; called again after shutdown. */
	void initialize(GL10 gl);

	void beginAdding(GL10 gl);

	/** Uploads what was added. */
	void endAdding(GL10 gl);

	/** Sets up a pixel projection over the view; endDrawing restores the caller's one. */
	void beginDrawing(GL10 gl, float viewWidth, float viewHeight);

	/**
	 * Must close each beginDrawing, or the pixel projection stays in place for the caller's later
	 * drawing.
	 */
	void endDrawing(GL10 gl);

	/** Releases the GL objects. */
	void shutdown(GL10 gl);
}
