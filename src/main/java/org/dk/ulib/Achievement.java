/*
 * Holds one achievement's display and scoring data; every field but hidden is final and set once
 * by the constructor, so hidden is the only one that can change afterwards.
 */
package org.dk.ulib;

/**
 * One achievement: the card that shows it, its texts, its points, whether it is secret (hidden 1)
 * and the count it needs (target, 0 when it is not counted).
 */
public final class Achievement {
	public final byte cardIndex;
	public final String title;
	public final String description;
	public final int points;
	public int hidden;
	public final int target;

	public Achievement(byte cardIndex, String id, String title, String description, int points,
			byte row, byte column, int hidden, int target) {
		this.cardIndex = cardIndex;
		this.title = title;
		this.description = description;
		this.points = points;
		this.hidden = hidden;
		this.target = target;
	}
}
