/*
 * Event object that carries only its source, for BoxListener callbacks.
 */
package org.dk.ulib;

import java.util.EventObject;

public final class BoxEvent extends EventObject {
    public BoxEvent(Object object) {
        super(object);
    }
}
