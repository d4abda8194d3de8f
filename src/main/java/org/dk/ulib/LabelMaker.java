/*
 * The label bitmap exists only between beginAdding and endAdding: beginAdding makes a new one, and
 * endAdding uploads it into the texture from initialize and frees it. Drawing binds that texture
 * and saves the caller's matrices on the GL stacks so endDrawing can restore them. initialize must
 * run before the other calls, since they use textureId.
 */
package org.dk.ulib;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

/**
 * Keeps the labels on one bitmap (the strike) and uploads it as a texture on endAdding.
 */
public final class LabelMaker implements Hud {
	private final boolean fullColor;
	private final int strikeWidth;
	private final int strikeHeight;
	private Bitmap strike;
	private int textureId;
	private final int[] tmpIds = new int[1];

	/**
	 * @param fullColor ARGB labels if true, alpha only otherwise
	 * @param strikeWidth width of the label bitmap in pixels
	 * @param strikeHeight height of the label bitmap in pixels
	 */
	public LabelMaker(boolean fullColor, int strikeWidth, int strikeHeight) {
		this.fullColor = fullColor;
		this.strikeWidth = strikeWidth;
		this.strikeHeight = strikeHeight;
	}

	public void initialize(GL10 gl) {
		gl.glGenTextures(1, tmpIds, 0);
		textureId = tmpIds[0];
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Only level 0 is uploaded and no mipmaps are made, so the min filter must not use
		// mipmaps, or the texture would be incomplete.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, GL10.GL_NEAREST);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, GL10.GL_LINEAR);
		// Clamping keeps samples at the bitmap's edges from wrapping to the opposite side.
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S, GL10.GL_CLAMP_TO_EDGE);
		gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T, GL10.GL_CLAMP_TO_EDGE);
	}

	public void beginAdding(GL10 gl) {
		// A new bitmap is clear (all transparent).
		strike = Bitmap.createBitmap(strikeWidth, strikeHeight,
				fullColor ? Bitmap.Config.ARGB_8888 : Bitmap.Config.ALPHA_8);
	}

	public void endAdding(GL10 gl) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		// Needs beginAdding first, since strike is null otherwise.
		GLUtils.texImage2D(GL10.GL_TEXTURE_2D, 0, strike, 0);
		// GL keeps its own copy after texImage2D, so the bitmap's memory can be freed at once.
		strike.recycle();
		strike = null;
	}

	public void beginDrawing(GL10 gl, float viewWidth, float viewHeight) {
		gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPushMatrix();
		gl.glLoadIdentity();
		// One unit per pixel with y pointing up: in a 480 by 320 view, (0, 0) is the bottom-left
		// corner and (480, 320) the top-right.
		gl.glOrthof(0.0f, viewWidth, 0.0f, viewHeight, 0.0f, 1.0f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPushMatrix();
		gl.glLoadIdentity();
	}

	/** Leaves the matrix mode at GL_MODELVIEW. */
	public void endDrawing(GL10 gl) {
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glPopMatrix();
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glPopMatrix();
	}

	public void shutdown(GL10 gl) {
		if (strike != null) {
			strike.recycle();
			strike = null;
		}
		// Setting textureId back to 0 makes a second shutdown skip the delete.
		if (textureId != 0) {
			tmpIds[0] = textureId;
			gl.glDeleteTextures(1, tmpIds, 0);
			textureId = 0;
		}
	}
}
