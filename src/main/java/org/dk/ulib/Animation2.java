/*
 * Holds data only, with no methods; the three Vector3 fields are allocated with each instance, so
 * a leg can be refilled in place. By the units on speed and length, a leg lasts length / speed ms:
 * length 100 at speed 0.5 takes 200 ms.
 */
package org.dk.ulib;

/**
 * One leg of an AnimatedBox's move: a straight path from start to end at a fixed speed, and the
 * turns that run beside it. AnimatedBox fills and reads the fields; the modes choose how each
 * axis turns (0: none, see AnimatedBox.rotate, rotateX and rotateZ for the others).
 */
public final class Animation2 {
	/** distance per ms along dir */
	public float speed;
	public Vector3 start = new Vector3();
	public Vector3 end = new Vector3();
	/** unit direction from start to end */
	public Vector3 dir = new Vector3();
	/** distance from start to end */
	public float length;
	/**
	 * Marks whether the leg is in use; a new instance starts inactive.
	 */
	public boolean active;

	public int modeX;
	public int modeY;
	public int modeZ;

	/** degrees per ms for modeZ 1 and 3 */
	public float rateZ;
	/** degrees per ms for the rock of modeY 4 */
	public float rockRate;

	/** degrees turned over the whole leg (modeX 2 and 6) and the angle to stop at */
	public float xDelta;
	public float xTarget;
	/** degrees turned over the whole leg when the Y turn follows the distance */
	public float yFactor;
	public float yTarget;
	/** degrees turned over the whole leg (modeZ 3: the angle to stop at) */
	public float zDelta;
	public float zTarget;

	/** set by callers, read by nothing */
	public float scale;
	public int direction;
}
