/*
 * Texture owns one OpenGL ES texture name. The constructor creates and binds it, sets filtering
 * and wrapping, resets the texture matrix and uploads a mipmap chain; bind and dispose then act on
 * that name.
 */
package org.dk.ulib;

import android.graphics.Bitmap;
import android.opengl.GLUtils;

import javax.microedition.khronos.opengles.GL10;

public final class Texture {
  private GL10 gl;
  private int textureId;
  private int width, height; 
  
  public void bind() {
    gl.glBindTexture(GL10.GL_TEXTURE_2D, textureId);
  }

  public void dispose() {
    int[] textureIds = {textureId};
    gl.glDeleteTextures(1, textureIds, 0);
    textureId = 0;
  }

  public Texture(GL10 _gl, Bitmap bmp, int minFilter, int magFilter, int wrapS, int wrapT) {
    gl = _gl;
    int[] textureIds = new int[1];
    gl.glGenTextures(1, textureIds, 0);
    textureId = textureIds[0];
    width = bmp.getWidth();
    height = bmp.getHeight();

    bind();
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MIN_FILTER, minFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_MAG_FILTER, magFilter);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_S,     wrapS);
    gl.glTexParameterf(GL10.GL_TEXTURE_2D, GL10.GL_TEXTURE_WRAP_T,     wrapT);
    
    // tex mat
    gl.glMatrixMode(GL10.GL_TEXTURE);
    // Matrix mode stays at GL_TEXTURE after this, so callers must reset it before other matrix
    // work.
    gl.glLoadIdentity();
    
    uploadMipmaps(bmp);
  }
       
  private static void uploadMipmaps(Bitmap bmp) {
     int level=0;
     int height=bmp.getHeight(), width=bmp.getWidth();
     while(height>0 || width>0 && level<4) { // max # of mips
        GLUtils.texImage2D(GL10.GL_TEXTURE_2D,level,bmp,0);
        // Each pass halves any side above 1, so an 8x4 bitmap uploads 8x4, 4x2 and 2x1, then stops
        // once a side is 1.
        if(height==1 || width==1) break;
        level++;
        if(height>1) height/=2;
        if(width>1)   width/=2;
        Bitmap bmp2 = Bitmap.createScaledBitmap(bmp,width,height,true);
        // The caller's bitmap is recycled on the first pass unless a side starts at 1.
        bmp.recycle(); // clean up after ourselves
        bmp = bmp2;
     }
  }

}
