/*
 * Holds the player's figures as public fields with no logic, so every reader and writer shares one
 * instance's values directly; a new instance has every number at 0 and lo at null until values are
 * written into it.
 */
package org.dk.banluck;

/**
 * The player's record: one row of table X (column names in the comments). Money is the bank,
 * casinoMoney the coins the current level's casino has left.
 */
public final class PlayerState {
	public int id; // PD
	public int money; // BR
	public int maxMoney; // BX
	public int casinoMoney; // BM
	public int handsPlayed; // PH
	public int wins; // PW
	public int losses; // PL
	public int pushes; // PT
	public int escapes; // PS
	public int maxWinStreak; // WS
	public int maxLossStreak; // LS
	public int maxPushStreak; // TS
	public int playerBusts; // PB
	public int dealerBusts; // DB
	public int banluckWins; // BP
	public int dealerBanluckWins; // BD
	public int pairWins; // DW
	public int dl; // DL
	public int dt; // DT
	public int dragonHands; // SW
	public int dealerDragonHands; // SL
	public int st; // ST
	public int sy; // SY
	public int sn; // SN
	public int banbanWins; // IW
	public int dealerBanbanWins; // IL
	public double totalTurnTime; // TP, in ms
	public int turnCount; // TN
	/**
	 * The only long counter, so it is not bounded by int's range.
	 */
	public long bonusPoints; // SP
	public int level; // LV
	public String lo; // LO
}
