/*
 * TiltSensor watches the device orientation sensor through one static listener and calls the
 * registered VerticalListener whenever the pitch reading moves the tracked state to 0. isSupported
 * probes and caches sensor availability, startListening registers on the first orientation sensor
 * found, and stopListening unregisters it.
 */
package org.dk.ulib;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.util.List;

public final class TiltSensor {
  private static SensorEventListener sensorListener;
  private static SensorManager sensorManager;
  private static Sensor sensor;
  private static boolean listening; 
  private static Boolean supported;
  private static VerticalListener listener;
  
  static { 
    listening = false;
    sensorListener = new SensorEventListener() {
      float x, y, z;
      
      // state and lastState both start at 0 and survive a stop and restart, so a callback fires
      // only after a reading has first entered the band for state 1.
      int lastState;
      int state;
      
      public final void onAccuracyChanged(Sensor sensor, int accuracy) { }
      public final void onSensorChanged(SensorEvent event) {
        x = event.values[0];
        y = event.values[1];
        z = event.values[2];
               
        // Pitch between 20 + 0.6 * turnSense and 100 is state 0, and between -10 and 10 is state 1.
        // With turnSense 50 the lower bound is 50. Readings outside both bands keep the previous
        // state.
        if ( y > 20 + ( 0.6f * GameState.turnSense ) && y < 100 )      state = 0;
        else if ( y > -10 && y < 10 )                                 state = 1;
        
        // Only a change to state 0 notifies; a return to state 1 is just recorded.
        if ( state != lastState ) {
          switch ( state ) {
            case 0:
              listener.vertical();
              break;
          }
          
          lastState = state;
        }
      }
    };
  }
  
  public static boolean isListening () { return listening; }
  
  public static boolean isSupported(Context cxt) {
    // Only the first call probes; a null context on that call caches false for good.
    if ( supported == null ) {
      if ( cxt != null ) {
        sensorManager = (SensorManager) cxt.getSystemService(Context.SENSOR_SERVICE);			
        boolean ok = (sensorManager.getSensorList(Sensor.TYPE_ORIENTATION).size() > 0);        
        supported = new Boolean(ok);
      } 
      else supported = Boolean.valueOf(false);
    }
    
    return supported;
  }

  public static void startListening(VerticalListener l, android.content.Context cxt) {
    /* start listening */
    sensorManager = (SensorManager) cxt.getSystemService(Context.SENSOR_SERVICE);			
    List<Sensor> sensors = sensorManager.getSensorList(Sensor.TYPE_ORIENTATION);
      
    // With no orientation sensor, nothing is registered, and listening and listener keep their
    // previous values.
    if ( sensors.size() > 0 ) {
      sensor = sensors.get(0);
        
      // listening is true only if registration succeeded.
      listening = sensorManager.registerListener(sensorListener, 
                                                 sensor, 
                                                 SensorManager.SENSOR_DELAY_NORMAL);
      listener = l;
    }
  }
  
  public static void stopListening() {
    listening = false;
    /* stop listening */
    try { if ( sensorManager != null && sensorListener != null ) sensorManager.unregisterListener(sensorListener); } 
    catch (Exception e) { }
  }
}
