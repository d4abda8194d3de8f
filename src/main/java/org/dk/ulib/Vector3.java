package org.dk.ulib;

import android.util.FloatMath;

public final class Vector3 {
  public float x, y, z;
  
  public Vector3() {
    x = y = z = 0.0f;
  }
  
  /**
   * Computes the unit direction vector from A to B and stores it in C
   */
  public static void dirVector(Vector3 A, Vector3 B, Vector3 C) {
    float len = 0;
    C.x = B.x - A.x;
    C.y = B.y - A.y;
    C.z = B.z - A.z;
    // If A equals B, len is 0 and every component of C becomes NaN.
    len = FloatMath.sqrt(C.x*C.x + C.y*C.y + C.z*C.z);
    C.x /= len;
    C.y /= len;
    C.z /= len;
  }
  
  public static float distance(Vector3 A, Vector3 B) { 
    float x = B.x - A.x;
    float y = B.y - A.y;
    float z = B.z - A.z;    
     
    return FloatMath.sqrt(x*x + y*y + z*z);
  }
}
