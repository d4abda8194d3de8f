package org.dk.banluck;

/**
 * One achievement's state, all zero after construction or reset(): unlocked (column AU), base
 * (AB), saved (1 once its row is in table Y) and seen (AN).
 */
public final class ScoreTotals {
	protected int unlocked;
	protected int base;
	protected int saved;
	protected int seen;
	ScoreTotals() {
		reset();
	}
	final void reset() {
		this.unlocked = 0;
		this.base = 0;
		this.saved = 0;
		this.seen = 0;
	}
}
