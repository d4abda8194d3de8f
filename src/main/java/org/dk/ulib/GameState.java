/*
 * Static fields read and written across the library, such as shuffleSource and shakeSense used by
 * the card table renderer; it has no methods.
 */
package org.dk.ulib;

import java.util.Stack;

public final class GameState {
	public static Stack[] stackPool = new Stack[6];
	public static Stack undoStack;
	public static Stack redoStack;
	public static int shuffleSource;
    public static boolean soundMuted;
    public static final byte[] emptyBytes = {};
	public static int startCount;
    public static int lastStack;
	public static int shakeSense;
    public static int turnSense;
}
