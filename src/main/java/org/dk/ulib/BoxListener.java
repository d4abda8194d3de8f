/*
 * Callback interface that receives a BoxEvent through its single boxEvent method.
 */
package org.dk.ulib;

public interface BoxListener {
    public void boxEvent(BoxEvent e);
}
