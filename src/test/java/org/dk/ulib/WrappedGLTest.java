/*
 * Checks that WrappedGL tracks the fixed-function matrix calls. It replays on a WrappedGL over
 * NullGL the projection and model-view calls the table makes, builds the same matrices with
 * android.opengl.Matrix, and compares them with what MatrixState reads back, within 1e-5. It then
 * checks that a push, some changes and a pop leave the model-view as it was.
 */
package org.dk.ulib;

import static org.junit.Assert.*;

import android.opengl.GLU;
import android.opengl.Matrix;

import javax.microedition.khronos.opengles.GL10;

import org.dk.gpu.NullGL;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WrappedGLTest {
	@Test
	public void keepsTheMatricesAsMatrixComputesThem() {
		WrappedGL gl = new WrappedGL(new NullGL());
		// the calls onSurfaceChanged and a frame of the table make
		gl.glMatrixMode(GL10.GL_PROJECTION);
		gl.glLoadIdentity();
		GLU.gluPerspective(gl, 45f, 800f / 480f, 1f, 100f);
		gl.glMatrixMode(GL10.GL_MODELVIEW);
		gl.glLoadIdentity();
		gl.glRotatef(90f, 0f, 0f, 1f); // so that the look-at is multiplied on the right
		GLU.gluLookAt(gl, 0f, -1.987f, 4.2f, 0f, 0f, 0f, 0f, 1f, 0f);
		gl.glTranslatef(2.3f, 0.9f, -0.1f);
		gl.glRotatef(180f, 0f, 1f, 0f);
		gl.glRotatef(-100f, 1f, 0f, 0f);

		float[] lookAt = new float[16], turn = new float[16], modelView = new float[16];
		Matrix.setLookAtM(lookAt, 0, 0f, -1.987f, 4.2f, 0f, 0f, 0f, 0f, 1f, 0f);
		Matrix.setRotateM(turn, 0, 90f, 0f, 0f, 1f);
		// multiplyMM(turn, lookAt) puts the look-at on the right of the rotation, as the GL call
		// order does. The translate and rotates that follow are right-multiplied in the same way.
		Matrix.multiplyMM(modelView, 0, turn, 0, lookAt, 0);
		Matrix.translateM(modelView, 0, 2.3f, 0.9f, -0.1f);
		Matrix.rotateM(modelView, 0, 180f, 0f, 1f, 0f);
		Matrix.rotateM(modelView, 0, -100f, 1f, 0f, 0f);
		float[] projection = new float[16];
		// gluPerspective with fovy 45 and aspect 800/480 must equal Matrix.perspectiveM with the
		// same arguments.
		Matrix.perspectiveM(projection, 0, 45f, 800f / 480f, 1f, 100f);

		MatrixState state = new MatrixState();
		state.getCurrentState(gl);
		assertArrayEquals(modelView, state.modelView, 1e-5f);
		assertArrayEquals(projection, state.projection, 1e-5f);

		gl.glPushMatrix();
		gl.glTranslatef(1f, 2f, 3f);
		gl.glRotatef(30f, 0f, 0f, 1f);
		// The pop must undo the translate and rotate made since the push.
		gl.glPopMatrix();
		state.getCurrentModelView(gl);
		assertArrayEquals(modelView, state.modelView, 1e-5f);
	}
}
