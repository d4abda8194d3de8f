/*
 * Holds one level's settings; name, skill, coins and maxBet are fixed by the constructor, while
 * the four chances and enabled stay 0 and false until code assigns them.
 */
package org.dk.banluck;

/**
 * One casino level: the dealer's skill, the casino's coins, the largest bet, and the dealer's
 * chances (in percent) to stand on 15 and to hit on 16, 17 and 18.
 */
public final class Level {
	public final String name;
	public final int skill;
	public final int coins;
	public final int maxBet;
	public int standOn15Chance;
	public int hitOn16Chance;
	public int hitOn17Chance;
	public int hitOn18Chance;
	public boolean enabled;

	public Level(String name, int skill, int coins, int maxBet) {
		this.name = name;
		this.skill = skill;
		this.coins = coins;
		this.maxBet = maxBet;
	}
}
