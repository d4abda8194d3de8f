/*
 * Mirrors every matrix-changing GL10 call onto float copies held here and answers getMatrix from
 * those copies, so nothing is read back from the driver. Each tracked method forwards to the
 * wrapped GL first, then applies the same change with android.opengl.Matrix to the top of the
 * stack chosen by the last glMatrixMode. Inputs that GL rejects are skipped on the copies too, so
 * after such an error both sides still agree. The copies stay right only while every matrix call
 * passes through this wrapper; the class implements GL10 and MatrixGl only, so an instanceof GL11
 * check on it is false.
 */
package org.dk.ulib;

import android.opengl.Matrix;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.nio.IntBuffer;

import javax.microedition.khronos.opengles.GL;
import javax.microedition.khronos.opengles.GL10;

/**
 * Hands every GL10 call on to the wrapped GL and keeps its own model-view, projection and texture
 * matrix stacks, so that MatrixState reads the real current matrices (picking in calcEyeCoords,
 * bounding boxes in updateObject, gluProject in the camera calibration). GLMainActivity installs
 * it as the surface's GLWrapper.
 */
public class WrappedGL implements GL10, MatrixGl {
	/** Matrices per stack; GL ES 1 asks for at least 16 model-view and 2 of the others. */
	private static final int DEPTH = 32;
	/**
	 * Every call ends up here, and the wrapper adds no checks of its own before forwarding.
	 */
	private final GL10 gl;
	/** Indexed by mode - GL_MODELVIEW: model-view, projection, texture. */
	private final float[][] stacks = new float[3][DEPTH * 16];
	/**
	 * Index of the top matrix in each stack, from 0 to DEPTH - 1; the top of stack s starts at
	 * float tops[s] * 16, so a top of 2 occupies floats 32 to 47.
	 */
	private final int[] tops = new int[3];
	/**
	 * Stack index for the current mode, 0 at first to match GL's initial GL_MODELVIEW mode;
	 * GL_MODELVIEW, GL_PROJECTION and GL_TEXTURE are consecutive constants, so GL_PROJECTION gives
	 * 1.
	 */
	private int current;
	/**
	 * Scratch matrix shared by the read helpers, frustum and ortho; each use overwrites the last,
	 * so a read result must be used before the next call that fills arg.
	 */
	private final float[] arg = new float[16];
	/**
	 * Kept apart from the stacks because multiplyMM's result is undefined when it overlaps an
	 * input, so the product is built here and then copied onto the top.
	 */
	private final float[] product = new float[16];

	public WrappedGL(GL gl) {
		// The cast needs a GL10; any other GL throws ClassCastException here.
		this.gl = (GL10) gl;
		// Only the bottom matrix of each stack is set to identity, as in GL; higher slots are
		// always filled by glPushMatrix before they become the top.
		for (int i = 0; i < stacks.length; i++)
			Matrix.setIdentityM(stacks[i], 0);
	}

	// ---------------------------------------
	// matrix tracking

	public void getMatrix(float[] m, int offset) {
		// Copies the top of the current stack; m needs room for 16 floats from offset, or
		// arraycopy throws.
		System.arraycopy(stacks[current], tops[current] * 16, m, offset, 16);
	}

	public void glMatrixMode(int mode) {
		// Forwarded before tracking here and in every tracked method, so GL sees the calls in the
		// caller's order.
		gl.glMatrixMode(mode);
		// Other values are GL_INVALID_ENUM and leave the mode as it is.
		if (mode >= GL_MODELVIEW && mode <= GL_TEXTURE)
			current = mode - GL_MODELVIEW;
	}

	public void glLoadIdentity() {
		gl.glLoadIdentity();
		// Resets only the top matrix; the saved matrices below it keep their values.
		Matrix.setIdentityM(stacks[current], tops[current] * 16);
	}

	public void glLoadMatrixf(float[] m, int offset) {
		gl.glLoadMatrixf(m, offset);
		// Replaces the top with the 16 given values, column-major as GL reads them.
		load(m, offset);
	}

	public void glLoadMatrixf(FloatBuffer m) {
		gl.glLoadMatrixf(m);
		// The buffer's values are copied through arg before load, so later changes to the buffer
		// do not reach the copy.
		load(read(m), 0);
	}

	public void glLoadMatrixx(int[] m, int offset) {
		gl.glLoadMatrixx(m, offset);
		// Fixed-point values are converted to floats by read before loading, so the copy holds the
		// same matrix GL does.
		load(read(m, offset), 0);
	}

	public void glLoadMatrixx(IntBuffer m) {
		gl.glLoadMatrixx(m);
		load(read(m), 0);
	}

	public void glMultMatrixf(float[] m, int offset) {
		gl.glMultMatrixf(m, offset);
		// Post-multiplies, so the given matrix acts on vertices before the transforms already on
		// the top.
		multiply(m, offset);
	}

	public void glMultMatrixf(FloatBuffer m) {
		gl.glMultMatrixf(m);
		// Same order as the array form: GL first, then the values read from the buffer multiply
		// the top.
		multiply(read(m), 0);
	}

	public void glMultMatrixx(int[] m, int offset) {
		gl.glMultMatrixx(m, offset);
		multiply(read(m, offset), 0);
	}

	public void glMultMatrixx(IntBuffer m) {
		gl.glMultMatrixx(m);
		multiply(read(m), 0);
	}

	public void glPushMatrix() {
		gl.glPushMatrix();
		int top = tops[current];
		// A full stack stays as it is (GL_STACK_OVERFLOW).
		if (top + 1 < DEPTH) {
			// For top 0 this copies floats 0 to 15 into 16 to 31, and top becomes 1; the new top
			// starts equal to the one below, as GL's push does.
			System.arraycopy(stacks[current], top * 16, stacks[current], (top + 1) * 16, 16);
			tops[current] = top + 1;
		}
	}

	public void glPopMatrix() {
		// After a pop, the matrix saved by the matching push is the top again, since pop only
		// lowers the index and the slot above is overwritten by the next push.
		gl.glPopMatrix();
		// Popping the last matrix is GL_STACK_UNDERFLOW and changes nothing.
		if (tops[current] > 0)
			tops[current]--;
	}

	public void glTranslatef(float x, float y, float z) {
		gl.glTranslatef(x, y, z);
		// translateM multiplies the top in place by a translation on its right, the same order
		// glTranslatef uses.
		Matrix.translateM(stacks[current], tops[current] * 16, x, y, z);
	}

	public void glTranslatex(int x, int y, int z) {
		gl.glTranslatex(x, y, z);
		// The fixed-point form converts each argument with fixed and then tracks the same way as
		// the float form.
		Matrix.translateM(stacks[current], tops[current] * 16, fixed(x), fixed(y), fixed(z));
	}

	public void glRotatef(float angle, float x, float y, float z) {
		gl.glRotatef(angle, x, y, z);
		// The angle is in degrees for both rotateM and glRotatef, and both normalise an axis that
		// is not unit length.
		Matrix.rotateM(stacks[current], tops[current] * 16, angle, x, y, z);
	}

	public void glRotatex(int angle, int x, int y, int z) {
		gl.glRotatex(angle, x, y, z);
		// The angle is fixed-point as well: 5898240 is 90 degrees.
		Matrix.rotateM(stacks[current], tops[current] * 16, fixed(angle), fixed(x), fixed(y),
				fixed(z));
	}

	public void glScalef(float x, float y, float z) {
		gl.glScalef(x, y, z);
		// Scaling is applied to the top in place, on the right, as glScalef does.
		Matrix.scaleM(stacks[current], tops[current] * 16, x, y, z);
	}

	public void glScalex(int x, int y, int z) {
		gl.glScalex(x, y, z);
		Matrix.scaleM(stacks[current], tops[current] * 16, fixed(x), fixed(y), fixed(z));
	}

	public void glFrustumf(float left, float right, float bottom, float top, float zNear,
			float zFar) {
		gl.glFrustumf(left, right, bottom, top, zNear, zFar);
		// Goes through frustum, which skips the arguments GL rejects.
		frustum(left, right, bottom, top, zNear, zFar);
	}

	public void glFrustumx(int left, int right, int bottom, int top, int zNear, int zFar) {
		gl.glFrustumx(left, right, bottom, top, zNear, zFar);
		frustum(fixed(left), fixed(right), fixed(bottom), fixed(top), fixed(zNear), fixed(zFar));
	}

	public void glOrthof(float left, float right, float bottom, float top, float zNear,
			float zFar) {
		gl.glOrthof(left, right, bottom, top, zNear, zFar);
		ortho(left, right, bottom, top, zNear, zFar);
	}

	public void glOrthox(int left, int right, int bottom, int top, int zNear, int zFar) {
		gl.glOrthox(left, right, bottom, top, zNear, zFar);
		ortho(fixed(left), fixed(right), fixed(bottom), fixed(top), fixed(zNear), fixed(zFar));
	}

	private static float fixed(int x) {
		// 16.16 fixed point: 65536 is 1.0, so 98304 becomes 1.5 and -32768 becomes -0.5.
		return x / 65536f;
	}

	private void load(float[] m, int offset) {
		// Overwrites the 16 floats of the current top; the caller's array is not kept.
		System.arraycopy(m, offset, stacks[current], tops[current] * 16, 16);
	}

	/** current = current * m, as glMultMatrix. */
	private void multiply(float[] m, int offset) {
		// Computes the stack top times m into product; the top can be read in place as the left
		// operand because product is a separate array.
		Matrix.multiplyMM(product, 0, stacks[current], tops[current] * 16, m, offset);
		load(product, 0);
	}

	private void frustum(float left, float right, float bottom, float top, float zNear,
			float zFar) {
		// The values GL rejects with GL_INVALID_VALUE change nothing (and frustumM throws on them).
		if (left == right || bottom == top || zNear == zFar || zNear <= 0 || zFar <= 0)
			return;
		// frustumM builds the projection into arg, which multiply then applies on the right of the
		// top.
		Matrix.frustumM(arg, 0, left, right, bottom, top, zNear, zFar);
		multiply(arg, 0);
	}

	private void ortho(float left, float right, float bottom, float top, float zNear, float zFar) {
		// Unlike frustum, a near or far value of 0 or below passes here, so LabelMaker's
		// glOrthof(0, width, 0, height, 0, 1) is tracked.
		if (left == right || bottom == top || zNear == zFar)
			return;
		Matrix.orthoM(arg, 0, left, right, bottom, top, zNear, zFar);
		multiply(arg, 0);
	}

	/** The 16 values from the buffer's position on; the position is left as it is. */
	private float[] read(FloatBuffer m) {
		// A buffer with fewer than 16 values from its position throws IndexOutOfBoundsException
		// here, after GL has already received the call.
		for (int i = 0; i < 16; i++)
			arg[i] = m.get(m.position() + i);
		return arg;
	}

	private float[] read(IntBuffer m) {
		// Each fixed-point entry is scaled by fixed, so a buffer with 65536 on the diagonal and 0
		// elsewhere reads as identity.
		for (int i = 0; i < 16; i++)
			arg[i] = fixed(m.get(m.position() + i));
		return arg;
	}

	private float[] read(int[] m, int offset) {
		// Reads m[offset] to m[offset + 15]; a shorter array throws ArrayIndexOutOfBoundsException
		// after GL has already received the call.
		for (int i = 0; i < 16; i++)
			arg[i] = fixed(m[offset + i]);
		return arg;
	}

	// ---------------------------------------
	// the other calls go straight through

	public void glActiveTexture(int texture) {
		// No call from here on changes a matrix stack, so forwarding alone keeps the copies
		// matching GL.
		gl.glActiveTexture(texture);
	}

	public void glAlphaFunc(int func, float ref) {
		gl.glAlphaFunc(func, ref);
	}

	public void glAlphaFuncx(int func, int ref) {
		gl.glAlphaFuncx(func, ref);
	}

	/**
	 * Only the texture matrix stack is tracked, not which texture is bound.
	 */
	public void glBindTexture(int target, int texture) {
		gl.glBindTexture(target, texture);
	}

	public void glBlendFunc(int sfactor, int dfactor) {
		gl.glBlendFunc(sfactor, dfactor);
	}

	public void glClear(int mask) {
		gl.glClear(mask);
	}

	public void glClearColor(float red, float green, float blue, float alpha) {
		gl.glClearColor(red, green, blue, alpha);
	}

	public void glClearColorx(int red, int green, int blue, int alpha) {
		gl.glClearColorx(red, green, blue, alpha);
	}

	public void glClearDepthf(float depth) {
		gl.glClearDepthf(depth);
	}

	public void glClearDepthx(int depth) {
		gl.glClearDepthx(depth);
	}

	public void glClearStencil(int s) {
		gl.glClearStencil(s);
	}

	public void glClientActiveTexture(int texture) {
		gl.glClientActiveTexture(texture);
	}

	public void glColor4f(float red, float green, float blue, float alpha) {
		gl.glColor4f(red, green, blue, alpha);
	}

	public void glColor4x(int red, int green, int blue, int alpha) {
		gl.glColor4x(red, green, blue, alpha);
	}

	public void glColorMask(boolean red, boolean green, boolean blue, boolean alpha) {
		gl.glColorMask(red, green, blue, alpha);
	}

	public void glColorPointer(int size, int type, int stride, Buffer pointer) {
		gl.glColorPointer(size, type, stride, pointer);
	}

	public void glCompressedTexImage2D(int target, int level, int internalformat, int width,
			int height, int border, int imageSize, Buffer data) {
		gl.glCompressedTexImage2D(target, level, internalformat, width, height, border,
				imageSize, data);
	}

	public void glCompressedTexSubImage2D(int target, int level, int xoffset, int yoffset,
			int width, int height, int format, int imageSize, Buffer data) {
		gl.glCompressedTexSubImage2D(target, level, xoffset, yoffset, width, height, format,
				imageSize, data);
	}

	public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y,
			int width, int height, int border) {
		gl.glCopyTexImage2D(target, level, internalformat, x, y, width, height, border);
	}

	public void glCopyTexSubImage2D(int target, int level, int xoffset, int yoffset, int x, int y,
			int width, int height) {
		gl.glCopyTexSubImage2D(target, level, xoffset, yoffset, x, y, width, height);
	}

	public void glCullFace(int mode) {
		gl.glCullFace(mode);
	}

	public void glDeleteTextures(int n, int[] textures, int offset) {
		gl.glDeleteTextures(n, textures, offset);
	}

	public void glDeleteTextures(int n, IntBuffer textures) {
		gl.glDeleteTextures(n, textures);
	}

	public void glDepthFunc(int func) {
		gl.glDepthFunc(func);
	}

	public void glDepthMask(boolean flag) {
		gl.glDepthMask(flag);
	}

	public void glDepthRangef(float zNear, float zFar) {
		gl.glDepthRangef(zNear, zFar);
	}

	public void glDepthRangex(int zNear, int zFar) {
		gl.glDepthRangex(zNear, zFar);
	}

	public void glDisable(int cap) {
		gl.glDisable(cap);
	}

	public void glDisableClientState(int array) {
		gl.glDisableClientState(array);
	}

	public void glDrawArrays(int mode, int first, int count) {
		gl.glDrawArrays(mode, first, count);
	}

	public void glDrawElements(int mode, int count, int type, Buffer indices) {
		gl.glDrawElements(mode, count, type, indices);
	}

	public void glEnable(int cap) {
		gl.glEnable(cap);
	}

	public void glEnableClientState(int array) {
		gl.glEnableClientState(array);
	}

	public void glFinish() {
		gl.glFinish();
	}

	public void glFlush() {
		gl.glFlush();
	}

	public void glFogf(int pname, float param) {
		gl.glFogf(pname, param);
	}

	public void glFogfv(int pname, float[] params, int offset) {
		gl.glFogfv(pname, params, offset);
	}

	public void glFogfv(int pname, FloatBuffer params) {
		gl.glFogfv(pname, params);
	}

	public void glFogx(int pname, int param) {
		gl.glFogx(pname, param);
	}

	public void glFogxv(int pname, int[] params, int offset) {
		gl.glFogxv(pname, params, offset);
	}

	public void glFogxv(int pname, IntBuffer params) {
		gl.glFogxv(pname, params);
	}

	public void glFrontFace(int mode) {
		gl.glFrontFace(mode);
	}

	public void glGenTextures(int n, int[] textures, int offset) {
		gl.glGenTextures(n, textures, offset);
	}

	public void glGenTextures(int n, IntBuffer textures) {
		gl.glGenTextures(n, textures);
	}

	/**
	 * Errors from the tracked calls reach the caller here from the wrapped GL; the copies skip the
	 * same invalid arguments, so they do not drift after an error.
	 */
	public int glGetError() {
		return gl.glGetError();
	}

	/**
	 * GL10 declares no float query, which is why matrices are read through getMatrix instead.
	 */
	public void glGetIntegerv(int pname, int[] params, int offset) {
		gl.glGetIntegerv(pname, params, offset);
	}

	public void glGetIntegerv(int pname, IntBuffer params) {
		gl.glGetIntegerv(pname, params);
	}

	public String glGetString(int name) {
		return gl.glGetString(name);
	}

	public void glHint(int target, int mode) {
		gl.glHint(target, mode);
	}

	public void glLightModelf(int pname, float param) {
		gl.glLightModelf(pname, param);
	}

	public void glLightModelfv(int pname, float[] params, int offset) {
		gl.glLightModelfv(pname, params, offset);
	}

	public void glLightModelfv(int pname, FloatBuffer params) {
		gl.glLightModelfv(pname, params);
	}

	public void glLightModelx(int pname, int param) {
		gl.glLightModelx(pname, param);
	}

	public void glLightModelxv(int pname, int[] params, int offset) {
		gl.glLightModelxv(pname, params, offset);
	}

	public void glLightModelxv(int pname, IntBuffer params) {
		gl.glLightModelxv(pname, params);
	}

	public void glLightf(int light, int pname, float param) {
		gl.glLightf(light, pname, param);
	}

	public void glLightfv(int light, int pname, float[] params, int offset) {
		gl.glLightfv(light, pname, params, offset);
	}

	public void glLightfv(int light, int pname, FloatBuffer params) {
		gl.glLightfv(light, pname, params);
	}

	public void glLightx(int light, int pname, int param) {
		gl.glLightx(light, pname, param);
	}

	public void glLightxv(int light, int pname, int[] params, int offset) {
		gl.glLightxv(light, pname, params, offset);
	}

	public void glLightxv(int light, int pname, IntBuffer params) {
		gl.glLightxv(light, pname, params);
	}

	public void glLineWidth(float width) {
		gl.glLineWidth(width);
	}

	public void glLineWidthx(int width) {
		gl.glLineWidthx(width);
	}

	public void glLogicOp(int opcode) {
		gl.glLogicOp(opcode);
	}

	public void glMaterialf(int face, int pname, float param) {
		gl.glMaterialf(face, pname, param);
	}

	public void glMaterialfv(int face, int pname, float[] params, int offset) {
		gl.glMaterialfv(face, pname, params, offset);
	}

	public void glMaterialfv(int face, int pname, FloatBuffer params) {
		gl.glMaterialfv(face, pname, params);
	}

	public void glMaterialx(int face, int pname, int param) {
		gl.glMaterialx(face, pname, param);
	}

	public void glMaterialxv(int face, int pname, int[] params, int offset) {
		gl.glMaterialxv(face, pname, params, offset);
	}

	public void glMaterialxv(int face, int pname, IntBuffer params) {
		gl.glMaterialxv(face, pname, params);
	}

	public void glMultiTexCoord4f(int target, float s, float t, float r, float q) {
		gl.glMultiTexCoord4f(target, s, t, r, q);
	}

	public void glMultiTexCoord4x(int target, int s, int t, int r, int q) {
		gl.glMultiTexCoord4x(target, s, t, r, q);
	}

	public void glNormal3f(float nx, float ny, float nz) {
		gl.glNormal3f(nx, ny, nz);
	}

	public void glNormal3x(int nx, int ny, int nz) {
		gl.glNormal3x(nx, ny, nz);
	}

	public void glNormalPointer(int type, int stride, Buffer pointer) {
		gl.glNormalPointer(type, stride, pointer);
	}

	public void glPixelStorei(int pname, int param) {
		gl.glPixelStorei(pname, param);
	}

	public void glPointSize(float size) {
		gl.glPointSize(size);
	}

	public void glPointSizex(int size) {
		gl.glPointSizex(size);
	}

	public void glPolygonOffset(float factor, float units) {
		gl.glPolygonOffset(factor, units);
	}

	public void glPolygonOffsetx(int factor, int units) {
		gl.glPolygonOffsetx(factor, units);
	}

	public void glReadPixels(int x, int y, int width, int height, int format, int type,
			Buffer pixels) {
		gl.glReadPixels(x, y, width, height, format, type, pixels);
	}

	public void glSampleCoverage(float value, boolean invert) {
		gl.glSampleCoverage(value, invert);
	}

	public void glSampleCoveragex(int value, boolean invert) {
		gl.glSampleCoveragex(value, invert);
	}

	public void glScissor(int x, int y, int width, int height) {
		gl.glScissor(x, y, width, height);
	}

	public void glShadeModel(int mode) {
		gl.glShadeModel(mode);
	}

	public void glStencilFunc(int func, int ref, int mask) {
		gl.glStencilFunc(func, ref, mask);
	}

	public void glStencilMask(int mask) {
		gl.glStencilMask(mask);
	}

	public void glStencilOp(int fail, int zfail, int zpass) {
		gl.glStencilOp(fail, zfail, zpass);
	}

	public void glTexCoordPointer(int size, int type, int stride, Buffer pointer) {
		gl.glTexCoordPointer(size, type, stride, pointer);
	}

	public void glTexEnvf(int target, int pname, float param) {
		gl.glTexEnvf(target, pname, param);
	}

	public void glTexEnvfv(int target, int pname, float[] params, int offset) {
		gl.glTexEnvfv(target, pname, params, offset);
	}

	public void glTexEnvfv(int target, int pname, FloatBuffer params) {
		gl.glTexEnvfv(target, pname, params);
	}

	public void glTexEnvx(int target, int pname, int param) {
		gl.glTexEnvx(target, pname, param);
	}

	public void glTexEnvxv(int target, int pname, int[] params, int offset) {
		gl.glTexEnvxv(target, pname, params, offset);
	}

	public void glTexEnvxv(int target, int pname, IntBuffer params) {
		gl.glTexEnvxv(target, pname, params);
	}

	public void glTexImage2D(int target, int level, int internalformat, int width, int height,
			int border, int format, int type, Buffer pixels) {
		gl.glTexImage2D(target, level, internalformat, width, height, border, format, type, pixels);
	}

	public void glTexParameterf(int target, int pname, float param) {
		gl.glTexParameterf(target, pname, param);
	}

	public void glTexParameterx(int target, int pname, int param) {
		gl.glTexParameterx(target, pname, param);
	}

	public void glTexSubImage2D(int target, int level, int xoffset, int yoffset, int width,
			int height, int format, int type, Buffer pixels) {
		gl.glTexSubImage2D(target, level, xoffset, yoffset, width, height, format, type, pixels);
	}

	public void glVertexPointer(int size, int type, int stride, Buffer pointer) {
		gl.glVertexPointer(size, type, stride, pointer);
	}

	public void glViewport(int x, int y, int width, int height) {
		// The viewport is not a matrix and is not kept; getMatrix returns only the model-view,
		// projection or texture matrix.
		gl.glViewport(x, y, width, height);
	}
}
