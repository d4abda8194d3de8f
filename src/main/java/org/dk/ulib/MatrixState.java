/*
 * Caches the GL model-view and projection matrices in two 16-float arrays by casting the GL10 to
 * MatrixGl, switching the matrix mode and reading the matrix back; the last mode read stays
 * active.
 */
package org.dk.ulib;

import javax.microedition.khronos.opengles.GL10;

public final class MatrixState {
	public float[] modelView = new float[16];
	public float[] projection = new float[16];
	private static void loadMatrix( GL10 gl, int type, float[] store ) {
		((MatrixGl)gl).glMatrixMode( type );
		((MatrixGl)gl).getMatrix( store,0 );
	}
	public void getCurrentModelView( GL10 gl ) {
		loadMatrix( gl, GL10.GL_MODELVIEW, modelView );
	}
	public void getCurrentProjection( GL10 gl ) {
		loadMatrix( gl, GL10.GL_PROJECTION, projection );
	}
	public void getCurrentState( GL10 gl ) {
		getCurrentProjection( gl );
		getCurrentModelView( gl );
	}
}
