package org.dk.ulib;

import java.util.Stack;

public final class GameState {
	public static Stack[] stackPool = new Stack[6];
	public static Stack undoStack;
	public static Stack redoStack;
	public static int deviceMode;
    public static boolean debugOn;
    public static final byte[] emptyBytes = {};
	public static int spinCount;
    public static int pendingCount;
	public static int shakeSense;
    public static int minLevel;
}
