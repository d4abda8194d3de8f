/*
 * SoundManager plays short sounds from a shared SoundPool, holding all its state in static fields.
 * initSounds must run first to build the pool, the empty index-to-sound map and the AudioManager,
 * and cleanup releases them.
 */
package org.dk.ulib;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;

import java.util.HashMap;

public final class SoundManager {
  protected static Context context;
  public static HashMap soundIds;   
  
  public static SoundPool soundPool;

  public static AudioManager audioManager;

  protected SoundManager() { }

  public static void cleanup()	{
    // Any exception, such as a null pool before initSounds, silently skips the remaining steps.
    try {
     soundPool.release();
     soundPool = null;
     soundIds.clear();
     audioManager.unloadSoundEffects();
     instance = null;
    }
    catch (Exception e) { }
  }	

  private static SoundManager instance;
  
  public static synchronized SoundManager getInstance() {
    if ( instance == null )
    	instance = new SoundManager();

    return instance;
  }

  public static void initSounds(Context theContext) { 
	  context = theContext;
	  
	soundPool = new SoundPool(4, AudioManager.STREAM_MUSIC, 0);
    soundIds = new HashMap();
		 
    audioManager = (AudioManager)context.getSystemService(Context.AUDIO_SERVICE);
  }

  public static void playSound(int index) { 
	playSound(index, 0, 1.0f, 1.0f);
  }
  
  public static void playSound(int index, int repeat, float volume) { 
	playSound(index, repeat, volume, 1.0f);
  }
  
  public static void playSound(int index, int repeat, float volume, float rate) {  
	try {
	// An index absent from soundIds, or an uninitialised pool, throws and is ignored; the same
	// volume goes to both channels.
	soundPool.play( (Integer)soundIds.get(index), volume, volume, 1, repeat, rate);
    } catch (Exception e) { }
  }
}
