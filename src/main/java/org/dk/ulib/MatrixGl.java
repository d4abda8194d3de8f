package org.dk.ulib;

/**
 * A GL that keeps the matrices it is given, so they can be read back without glGet (see
 * MatrixState and WrappedGL).
 */
public interface MatrixGl {
	/** Selects the stack that getMatrix reads, the same as GL10.glMatrixMode. */
	void glMatrixMode(int mode);

	/** Copies the top matrix of the current mode, column-major, into m at offset. */
	void getMatrix(float[] m, int offset);
}
