package org.dk.banluck;

/**
 * Four running totals, all zero after construction or reset().
 */
public final class ScoreTotals {
	protected int firstTotal;
	protected int secondTotal;
	protected int thirdTotal;
	protected int fourthTotal;
	ScoreTotals() {
		reset();
	}
	final void reset() {
		this.firstTotal = 0;
		this.secondTotal = 0;
		this.thirdTotal = 0;
		this.fourthTotal = 0;
	}
}
