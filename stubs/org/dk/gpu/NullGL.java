/*
 * Plays a GL ES 1.0 device that renders nothing: only glGenTextures keeps state, a counter, and
 * the getters return fixed values, so no pixel, matrix, binding or error a renderer produces can
 * be read back.
 */
package org.dk.gpu;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL10;

/**
 * A stand-in for the GPU (a device), used to run the renderers where no GL surface exists
 * (Robolectric). It draws nothing and keeps nothing but the texture names it has handed out:
 * glGenTextures gives increasing ids, glGetError reports GL_NO_ERROR, glGetString and
 * glGetIntegerv answer as a small GL ES 1.0 device without the VBO extension, and every other
 * call, matrix calls included, is accepted and ignored. Wrapped in org.dk.ulib.WrappedGL, as
 * GLMainActivity wraps the surface's GL, the matrices are kept, and a test drives a renderer as
 * GLSurfaceView's thread would:
 *
 *   GL10 gl = new WrappedGL(new NullGL());
 *   renderer.onSurfaceCreated(gl, null);
 *   renderer.onSurfaceChanged(gl, 480, 800);
 *   renderer.onDrawFrame(gl);
 */
public class NullGL implements GL10 {
	private int lastTexture;

	public void glGenTextures(int n, int[] textures, int offset) {
		for (int i = 0; i < n; i++)
			textures[offset + i] = ++lastTexture;
	}

	public void glGenTextures(int n, IntBuffer textures) {
		for (int i = 0; i < n; i++)
			textures.put(textures.position() + i, ++lastTexture);
	}

	/**
	 * Always GL_NO_ERROR here, even after an invalid enum or an out-of-range argument, where GL
	 * records the error and returns it once.
	 */
	public int glGetError() {
		return GL_NO_ERROR;
	}

	public String glGetString(int name) {
		switch (name) {
		case GL_VENDOR:
			return "org.dk.gpu";
		case GL_RENDERER:
			return "NullGL";
		case GL_VERSION:
			return "OpenGL ES-CM 1.0";
		case GL_EXTENSIONS:
			return "";
		}
		// GL also sets GL_INVALID_ENUM here; this stub records no error, so only the null result
		// shows it.
		return null; // GL_INVALID_ENUM
	}

	public void glGetIntegerv(int pname, int[] params, int offset) {
		int[] values = integers(pname);
		System.arraycopy(values, 0, params, offset, values.length);
	}

	public void glGetIntegerv(int pname, IntBuffer params) {
		int[] values = integers(pname);
		for (int i = 0; i < values.length; i++)
			params.put(params.position() + i, values[i]);
	}

	/** The limits of a small device; what is not listed reads as 0. */
	private static int[] integers(int pname) {
		switch (pname) {
		case GL_MAX_TEXTURE_SIZE:
			return new int[] { 2048 };
		case GL_MAX_VIEWPORT_DIMS:
			return new int[] { 2048, 2048 };
		case GL_MAX_TEXTURE_UNITS:
			return new int[] { 2 };
		case GL_MAX_LIGHTS:
			return new int[] { 8 };
		case GL_MAX_MODELVIEW_STACK_DEPTH:
			return new int[] { 16 };
		case GL_MAX_PROJECTION_STACK_DEPTH:
		case GL_MAX_TEXTURE_STACK_DEPTH:
			return new int[] { 2 };
		}
		// Unknown pnames read as 0 here, where GL flags GL_INVALID_ENUM instead of writing a
		// value.
		return new int[] { 0 };
	}

	// ---------------------------------------
	// everything else draws nothing

	public void glActiveTexture(int texture) { }
	public void glAlphaFunc(int func, float ref) { }
	public void glAlphaFuncx(int func, int ref) { }
	public void glBindTexture(int target, int texture) { }
	public void glBlendFunc(int sfactor, int dfactor) { }
	public void glClear(int mask) { }
	public void glClearColor(float red, float green, float blue, float alpha) { }
	public void glClearColorx(int red, int green, int blue, int alpha) { }
	public void glClearDepthf(float depth) { }
	public void glClearDepthx(int depth) { }
	public void glClearStencil(int s) { }
	public void glClientActiveTexture(int texture) { }
	public void glColor4f(float red, float green, float blue, float alpha) { }
	public void glColor4x(int red, int green, int blue, int alpha) { }
	public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) { }
	public void glColorPointer(int size, int type, int stride, Buffer pointer) { }
	public void glCompressedTexImage2D(int target, int level, int internalformat, int width,
			int height, int border, int imageSize, Buffer data) { }
	public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset,
			int width, int height, int format, int imageSize, Buffer data) { }
	public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
			int width, int height, int border) { }
	public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
			int width, int height) { }
	public void glCullFace(int mode) { }
	/**
	 * Frees nothing here, unlike GL, where deleted names become unused again and a later
	 * glGenTextures may return them; lastTexture only grows, so no id is handed out twice.
	 */
	public void glDeleteTextures(int n, int[] textures, int offset) { }
	public void glDeleteTextures(int n, IntBuffer textures) { }
	public void glDepthFunc(int func) { }
	public void glDepthMask(boolean flag) { }
	public void glDepthRangef(float zNear, float zFar) { }
	public void glDepthRangex(int zNear, int zFar) { }
	public void glDisable(int cap) { }
	public void glDisableClientState(int array) { }
	public void glDrawArrays(int mode, int first, int count) { }
	public void glDrawElements(int mode, int count, int type, Buffer indices) { }
	public void glEnable(int cap) { }
	public void glEnableClientState(int array) { }
	public void glFinish() { }
	public void glFlush() { }
	public void glFogf(int pname, float param) { }
	public void glFogfv(int pname, float[] params, int offset) { }
	public void glFogfv(int pname, FloatBuffer params) { }
	public void glFogx(int pname, int param) { }
	public void glFogxv(int pname, int[] params, int offset) { }
	public void glFogxv(int pname, IntBuffer params) { }
	public void glFrontFace(int mode) { }
	public void glFrustumf(float left, float right, float bottom, float top, float zNear,
			float zFar) { }
	public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) { }
	public void glHint(int target, int mode) { }
	public void glLightModelf(int pname, float param) { }
	public void glLightModelfv(int pname, float[] params, int offset) { }
	public void glLightModelfv(int pname, FloatBuffer params) { }
	public void glLightModelx(int pname, int param) { }
	public void glLightModelxv(int pname, int[] params, int offset) { }
	public void glLightModelxv(int pname, IntBuffer params) { }
	public void glLightf(int light, int pname, float param) { }
	public void glLightfv(int light, int pname, float[] params, int offset) { }
	public void glLightfv(int light, int pname, FloatBuffer params) { }
	public void glLightx(int light, int pname, int param) { }
	public void glLightxv(int light, int pname, int[] params, int offset) { }
	public void glLightxv(int light, int pname, IntBuffer params) { }
	public void glLineWidth(float width) { }
	public void glLineWidthx(int width) { }
	public void glLoadIdentity() { }
	public void glLoadMatrixf(float[] m, int offset) { }
	public void glLoadMatrixf(FloatBuffer m) { }
	public void glLoadMatrixx(int[] m, int offset) { }
	public void glLoadMatrixx(IntBuffer m) { }
	public void glLogicOp(int opcode) { }
	public void glMaterialf(int face, int pname, float param) { }
	public void glMaterialfv(int face, int pname, float[] params, int offset) { }
	public void glMaterialfv(int face, int pname, FloatBuffer params) { }
	public void glMaterialx(int face, int pname, int param) { }
	public void glMaterialxv(int face, int pname, int[] params, int offset) { }
	public void glMaterialxv(int face, int pname, IntBuffer params) { }
	public void glMatrixMode(int mode) { }
	public void glMultMatrixf(float[] m, int offset) { }
	public void glMultMatrixf(FloatBuffer m) { }
	public void glMultMatrixx(int[] m, int offset) { }
	public void glMultMatrixx(IntBuffer m) { }
	public void glMultiTexCoord4f(int target, float s, float t, float r, float q) { }
	public void glMultiTexCoord4x(int target, int s, int t, int r, int q) { }
	public void glNormal3f(float nx, float ny, float nz) { }
	public void glNormal3x(int nx, int ny, int nz) { }
	public void glNormalPointer(int type, int stride, Buffer pointer) { }
	public void glOrthof(float left, float right, float bottom, float top, float zNear,
			float zFar) { }
	public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) { }
	public void glPixelStorei(int pname, int param) { }
	public void glPointSize(float size) { }
	public void glPointSizex(int size) { }
	public void glPolygonOffset(float factor, float units) { }
	public void glPolygonOffsetx(int factor, int units) { }
	public void glPopMatrix() { }
	public void glPushMatrix() { }
	/**
	 * Leaves pixels untouched, where GL fills it with the framebuffer's contents, so a test that
	 * reads back sees whatever the buffer already held.
	 */
	public void glReadPixels(int x, int y, int width, int height, int format, int type,
			Buffer pixels) { }
	public void glRotatef(float angle, float x, float y, float z) { }
	public void glRotatex(int angle, int x, int y, int z) { }
	public void glSampleCoverage(float value, boolean invert) { }
	public void glSampleCoveragex(int value, boolean invert) { }
	public void glScalef(float x, float y, float z) { }
	public void glScalex(int x, int y, int z) { }
	public void glScissor(int x, int y, int width, int height) { }
	public void glShadeModel(int mode) { }
	public void glStencilFunc(int func, int ref, int mask) { }
	public void glStencilMask(int mask) { }
	public void glStencilOp(int fail, int zfail, int zpass) { }
	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) { }
	public void glTexEnvf(int target, int pname, float param) { }
	public void glTexEnvfv(int target, int pname, float[] params, int offset) { }
	public void glTexEnvfv(int target, int pname, FloatBuffer params) { }
	public void glTexEnvx(int target, int pname, int param) { }
	public void glTexEnvxv(int target, int pname, int[] params, int offset) { }
	public void glTexEnvxv(int target, int pname, IntBuffer params) { }
	public void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels) { }
	public void glTexParameterf(int target, int pname, float param) { }
	public void glTexParameterx(int target, int pname, int param) { }
	public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width,
			int height, int format, int type, Buffer pixels) { }
	public void glTranslatef(float x, float y, float z) { }
	public void glTranslatex(int x, int y, int z) { }
	public void glVertexPointer(int size, int type, int stride, Buffer pointer) { }
	public void glViewport(int x, int y, int width, int height) { }
}
