/*
 * Callback that TiltSensor fires when a pitch reading changes its state to 0.
 */
package org.dk.ulib;

public interface VerticalListener {
  public void vertical();
}
