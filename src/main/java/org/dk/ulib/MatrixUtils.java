package org.dk.ulib;

import android.opengl.Matrix;

public final class MatrixUtils {
  /**
   * One shared buffer holds two 4x4 matrices, an unused vector slot, the input vector and the
   * output vector. Concurrent calls would overwrite each other's values.
   */
  private static final float[] scratch = new float[4 * 4 + 4 * 4 + 4 * 3];

  public static int gluUnProject(float winx, float winy, float winz,
                                 float model[], int modelOffset, 
                                 float project[], int projectOffset,
                                 int[] viewport, int viewportOffset,
                                 float objPos[], int objPosOffset) {
    // Transformation matrices
    int M = 0;
    int A = M + 16;
    int In = A + 16;
    int InVec = In + 4;
    int OutVec = InVec + 4;

    // Normalize to range -1 to 1:
    scratch[InVec+0] = (winx - viewport[viewportOffset]) * 2 / viewport[viewportOffset + 2] - 1.0f;
    // Maps the viewport to -1..1. With a width of 480 and an x offset of 0, winx 240 gives 0.
    scratch[InVec+1] = (winy - viewport[viewportOffset +1]) * 2 / viewport[viewportOffset + 3] - 1.0f;
    // Depth 0..1 maps to -1..1.
    scratch[InVec+2] = 2.0f * winz - 1.0f;
    scratch[InVec+3] = 1.0f;

    // The product is project * model, which is then inverted to go from clip space back to object
    // space.
    Matrix.multiplyMM(scratch, A, project, projectOffset, model, modelOffset);

    Matrix.invertM(scratch, M, scratch, A);

    Matrix.multiplyMV(scratch, OutVec, scratch, M, scratch, InVec);

    // Failed Transform?
    if (scratch[OutVec+3] == 0.0) return 0;

    /* Perspective division */
    objPos[objPosOffset + 0] = scratch[OutVec+0] / scratch[OutVec+3];
    objPos[objPosOffset + 1] = scratch[OutVec+1] / scratch[OutVec+3];
    objPos[objPosOffset + 2] = scratch[OutVec+2] / scratch[OutVec+3];

    // Returns 1 on success and 0 when w is 0.
    return 1;
  }

}
