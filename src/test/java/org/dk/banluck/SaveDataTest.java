/*
 * Checks the player record saved in BANLUCK.db: first-start defaults, a round trip through
 * updatePlayer and loadPlayer, achievement rows and their seen flag, detection of altered values
 * through dataCorrupt, a table rebuild on a raised version, and the reset dialog when the file
 * can't open. firstStart builds the main screen offline, which creates the record used by every
 * test; dataCorrupt and licensed are static, so they are cleared first. Tests open MainActivity.db
 * before each write and close it after.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.ConnectivityManager;
import android.view.View;
import java.io.File;
import java.lang.reflect.Constructor;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SaveDataTest {
	private MainActivity main;

	@Before
	public void firstStart() {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		MainActivity.dataCorrupt = false;
		MainActivity.licensed = false;
		// Building the screen on a fresh install creates the record, which the later tests expect
		// to exist.
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	@Test
	public void firstStartCreatesTheRecord() {
		assertFalse(MainActivity.dataCorrupt);
		// First start gives 1000 money and 1000 casinoMoney, with level, maxMoney and unlocked
		// achievements all at 0.
		assertEquals(1000, MainActivity.player.money);
		assertEquals(1000, MainActivity.player.casinoMoney);
		assertEquals(0, MainActivity.player.level);
		assertEquals(0, MainActivity.player.maxMoney);
		assertEquals(0, MainActivity.achUnlocked());
	}

	@Test
	public void newInstallStaysUnlicensed() {
		assertEquals("L", MainActivity.player.lo);
		// On a fresh install checkDB leaves the game unlicensed, not invalid and not corrupt, and
		// the trial label visible.
		MainActivity.checkDB();
		assertFalse(MainActivity.licensed);
		assertFalse(MainActivity.licenseInvalid);
		assertFalse(MainActivity.dataCorrupt);
		assertEquals(View.VISIBLE, main.findViewById(R.id.txtTrial).getVisibility());
	}

	@Test
	public void playedRecordReadsBackEqual() {
		PlayerState p = MainActivity.player;
		// Each field gets a distinct value, so two fields swapped on save or load would fail the
		// compare.
		p.money = 1234; p.maxMoney = 2345; p.casinoMoney = 345; p.handsPlayed = 456; p.wins = 201; p.losses = 202;
		p.pushes = 203; p.escapes = 204; p.maxWinStreak = 7; p.maxLossStreak = 8; p.maxPushStreak = 9;
		p.playerBusts = 31; p.dealerBusts = 32; p.banluckWins = 33; p.dealerBanluckWins = 34; p.pairWins = 35;
		p.dl = 36; p.dt = 37; p.dragonHands = 38; p.dealerDragonHands = 39; p.st = 40; p.sy = 41; p.sn = 42;
		p.banbanWins = 43; p.dealerBanbanWins = 44; p.totalTurnTime = 98765.5; p.turnCount = 45;
		p.bonusPoints = 4321L; p.level = 6;
		MainActivity.db.open();
		assertTrue(MainActivity.db.updatePlayer());
		MainActivity.db.close();

		// A new object, so every value checked next can only come from the database.
		MainActivity.player = new PlayerState();
		assertTrue(MainActivity.loadPlayer());
		PlayerState r = MainActivity.player;
		assertFalse(MainActivity.dataCorrupt);
		int[] expected = {1234, 2345, 345, 456, 201, 202, 203, 204, 7, 8, 9, 31, 32, 33, 34, 35, 36, 37, 38, 39, 40, 41, 42, 43, 44, 45, 6};
		int[] read = {r.money, r.maxMoney, r.casinoMoney, r.handsPlayed, r.wins, r.losses, r.pushes, r.escapes,
				r.maxWinStreak, r.maxLossStreak, r.maxPushStreak, r.playerBusts, r.dealerBusts, r.banluckWins,
				r.dealerBanluckWins, r.pairWins, r.dl, r.dt, r.dragonHands, r.dealerDragonHands, r.st, r.sy, r.sn,
				r.banbanWins, r.dealerBanbanWins, r.turnCount, r.level};
		assertArrayEquals(expected, read);
		// A delta of 0 because the double must come back exactly.
		assertEquals(98765.5, r.totalTurnTime, 0);
		assertEquals(4321L, r.bonusPoints);
		assertEquals("L", r.lo); // updatePlayer leaves the lock alone
	}

	@Test
	public void savedAchievementsReadBackUnlockedThenSeen() {
		MainActivity.db.open();
		// The test counts a non-negative result as a stored row.
		assertTrue(MainActivity.db.insertPLAYER_ACHIEVMENT(0, 0, 1, 0) >= 0);
		assertTrue(MainActivity.db.insertPLAYER_ACHIEVMENT(28, 0, 1, 0) >= 0);
		assertTrue(MainActivity.db.insertPLAYER_ACHIEVMENT(51, 0, 1, 0) >= 0);
		MainActivity.db.close();
		// The result is the number of slots read back: 3.
		assertEquals(3, MainActivity.loadPlayerAchievments());
		assertFalse(MainActivity.dataCorrupt);
		assertEquals(3, MainActivity.achUnlocked());
		for (int i : new int[] {0, 28, 51}) {
			ScoreTotals s = MainActivity.achievementStates[i];
			assertEquals(1, s.unlocked);
			assertEquals(1, s.saved);
			assertEquals(0, s.seen);
		}
		// Slot 1 was never written, so saved stays 0.
		assertEquals(0, MainActivity.achievementStates[1].saved);

		MainActivity.db.open();
		assertTrue(MainActivity.db.updateAchievmentsNotSeen(0));
		// The first call marks the rows and returns true; with none left unseen the second returns
		// false.
		assertFalse(MainActivity.db.updateAchievmentsNotSeen(0)); // none left unseen
		MainActivity.db.close();
		MainActivity.loadPlayerAchievments();
		// After reloading, 28 is seen and still unlocked.
		assertEquals(1, MainActivity.achievementStates[28].seen);
		assertEquals(1, MainActivity.achievementStates[28].unlocked);
	}

	@Test
	public void tamperedValueSetsDataCorrupt() {
		// a value stored under another column's header
		SQLiteDatabase x = SQLiteDatabase.openDatabase(main.getDatabasePath("BANLUCK.db").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		ContentValues v = new ContentValues();
		// The value is written under header BX but stored in column BR of table X, so reading BR
		// finds a header that does not match.
		v.put("BR", MainActivity.dcWrite(999999, "BX", 0));
		x.update("X", v, null, null);
		x.close();
		// loadPlayer still succeeds, but it sets dataCorrupt and reads money as 0.
		assertTrue(MainActivity.loadPlayer());
		assertTrue(MainActivity.dataCorrupt);
		assertEquals(0, MainActivity.player.money);

		// the right header with another index, and bytes that are no cipher text
		MainActivity.dataCorrupt = false;
		// Written at index 1 and read at index 0, the value comes back as "0" and sets the flag.
		assertEquals("0", MainActivity.dcRead(MainActivity.dcWrite(5, "AD", 1), "AD", 0));
		assertTrue(MainActivity.dataCorrupt);
		MainActivity.dataCorrupt = false;
		// A string dcRead cannot accept also yields "0" and sets the flag.
		assertEquals("0", MainActivity.dcRead("00112233", "BR", 0));
		assertTrue(MainActivity.dataCorrupt);

		// the lock alone is read under any index
		MainActivity.dataCorrupt = false;
		assertEquals("L", MainActivity.dcRead(MainActivity.dcWrite("L", "LO", 3), "LO", 0));
		assertFalse(MainActivity.dataCorrupt);
	}

	@Test
	public void aRaisedVersionRebuildsTheTables() throws Exception {
		MainActivity.db.open();
		assertTrue(MainActivity.db.insertPLAYER_ACHIEVMENT(3, 0, 1, 0) >= 0);
		MainActivity.db.close();
		// SchemaHelper is private, so reflection builds it with version 2, above the version the
		// file was created with, which makes getWritableDatabase run the upgrade.
		Constructor<?> helper = Class.forName("org.dk.banluck.BanluckDatabase$SchemaHelper")
				.getDeclaredConstructor(Context.class, String.class, SQLiteDatabase.CursorFactory.class, int.class);
		helper.setAccessible(true);
		SQLiteOpenHelper raised = (SQLiteOpenHelper) helper.newInstance(main, "BANLUCK.db", null, 2);
		SQLiteDatabase rebuilt = raised.getWritableDatabase();
		// After the rebuild X and N each hold one row and Y is empty, even though an achievement
		// row was inserted above.
		assertEquals(1, DatabaseUtils.queryNumEntries(rebuilt, "X"));
		assertEquals(0, DatabaseUtils.queryNumEntries(rebuilt, "Y"));
		assertEquals(1, DatabaseUtils.queryNumEntries(rebuilt, "N"));
		rebuilt.close();
	}

	@Test
	public void aDatabaseThatCannotBeOpenedOffersTheReset() {
		File path = main.getDatabasePath("BANLUCK.db");
		// deleteDatabase returns true because the file exists from firstStart.
		assertTrue(main.deleteDatabase("BANLUCK.db"));
		// A folder in the file's place makes opening the database fail.
		assertTrue(path.mkdirs()); // a folder where the file should be
		Robolectric.buildActivity(MainActivity.class).setup();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The dialog shown is the one titled with the crp string.
		assertEquals(main.getString(R.string.crp), shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		// The folder is removed so later tests can create the file again.
		path.delete();
	}
}
