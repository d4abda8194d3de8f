/*
 * Drives the main screen's menu while offline to check three side screens: the help and about web
 * views, the data storage screen's backup and restore, and the question form's mail intent. Each
 * test rebuilds MainActivity in start() with no active network and with licensed cleared. The
 * helper menu() clicks a menu item and returns the Intent it started, so the next screen can be
 * built from it. Several tests set static fields on MainActivity, WebViewActivity,
 * WebViewActivityGeneral and DataStorageActivity before building a screen, and reset some
 * afterwards, because those statics outlive any one activity.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import java.io.File;
import java.nio.file.Files;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpStorageQuestTest {
	Context app;
	MainActivity main;

	@Before
	public void start() {
		app = RuntimeEnvironment.getApplication();
		// With no active network the main screen takes its offline path at startup, so no test
		// here waits on a server.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		// licensed is static and carries over from earlier tests; clearing it is what makes var.js
		// read full='0' in the help test.
		MainActivity.licensed = false;
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * The result is null if the item started nothing, so callers that use it need an item that
	 * opens a screen.
	 */
	private Intent menu(int item) {
		shadowOf(main).clickMenuItem(item);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void helpPagesLoadAndVarJsTellsTheLicenceState() throws Exception {
		WebViewActivity help = Robolectric.buildActivity(WebViewActivity.class, menu(R.id.help)).setup().get();
		assertEquals("file:///android_asset/help_en.html", shadowOf(help.webView).getLastLoadedUrl());
		// Before the page loads, the help screen writes var.js into the app's files; with licensed
		// false its whole content is full='0'.
		assertEquals("var full='0';", new String(Files.readAllBytes(app.getFileStreamPath("var.js").toPath())));

		// Index 0 is unused because helpPage 0 is already covered by the menu launch above; pages
		// 1 and 3 both map to helpof.
		String[] pages = { null, "helpof", "help7", "helpof" };
		for (int page = 1; page <= 3; page++) {
			MainActivity.helpPage = page;
			// Built with no intent, so the page comes only from the static helpPage.
			help = Robolectric.buildActivity(WebViewActivity.class).setup().get();
			assertEquals("file:///android_asset/" + pages[page] + "_en.html",
					shadowOf(help.webView).getLastLoadedUrl());
		}
		// Resetting helpPage keeps later tests starting from the default page.
		MainActivity.helpPage = 0;
		// open throws if an asset is missing, so this proves every page the screens load is
		// bundled.
		for (String f : new String[] { "help_en.html", "helpof_en.html", "help7_en.html", "about.html" })
			app.getAssets().open(f).close();

		// Although url is preset, the About menu item loads the bundled page, because the click
		// clears url, as MainScreenTest asserts.
		WebViewActivityGeneral.url = "http://x.example/";
		WebViewActivityGeneral about = Robolectric.buildActivity(WebViewActivityGeneral.class, menu(R.id.about))
				.setup().get();
		android.webkit.WebView view = (android.webkit.WebView) ((android.view.ViewGroup) about
				.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("file:///android_asset/about.html", shadowOf(view).getLastLoadedUrl());
		// Set again after the menu click, so the next screen, built with no intent, loads this
		// address directly.
		WebViewActivityGeneral.url = "http://x.example/";
		about = Robolectric.buildActivity(WebViewActivityGeneral.class).setup().get();
		view = (android.webkit.WebView) ((android.view.ViewGroup) about.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://x.example/", shadowOf(view).getLastLoadedUrl());
		// Cleared so the static does not leak into other tests.
		WebViewActivityGeneral.url = null;
	}

	private DataStorageActivity openStorage() {
		Intent intent = menu(R.id.dbman);
		assertEquals(DataStorageActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(DataStorageActivity.class, intent).setup().get();
	}

	private static void saveMoney(int money) {
		// Only money changes on the shared player record, then the whole record is written; openDB
		// must run before db is used, and close after.
		MainActivity.player.money = money;
		MainActivity.openDB();
		MainActivity.db.updatePlayer();
		MainActivity.db.close();
	}

	private String click(DataStorageActivity a, int id) {
		a.findViewById(id).performClick();
		// Idling the main looper runs the posted work, so the toast exists when it is read.
		shadowOf(Looper.getMainLooper()).idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void backupThenRestoreBringsTheRecordBackAndKeepsTheOldFile() throws Exception {
		// AsyncTask work runs inline, so the copy ends inside performClick instead of on a
		// background executor.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		File db = app.getDatabasePath("BANLUCK.db");
		// dbDirectory is static and points the storage screen at the folder whose file the test
		// compares.
		DataStorageActivity.dbDirectory = db.getParent() + "/";
		saveMoney(4321);

		DataStorageActivity a = openStorage();
		assertEquals(app.getString(R.string.bkps), click(a, R.id.dbbackup));
		assertTrue(a.isFinishing());
		File backup = new File(Environment.getExternalStorageDirectory(), "ubj3data/BANLUCK.db");
		// The backup in ubj3data on external storage must be byte for byte the live database.
		assertArrayEquals(Files.readAllBytes(db.toPath()), Files.readAllBytes(backup.toPath()));

		// money becomes 17 on disk, so a restore that works has to bring back the 4321 saved in
		// the backup.
		saveMoney(17);
		byte[] current = Files.readAllBytes(db.toPath());
		a = openStorage();
		assertEquals(app.getString(R.string.rsts), click(a, R.id.dbrestore));
		assertTrue(a.isFinishing());
		// Restore keeps the replaced database beside the restored one as BANLUCK.db2.
		assertArrayEquals(current, Files.readAllBytes(new File(db.getParent(), "BANLUCK.db2").toPath()));
		MainActivity.loadPlayer();
		assertEquals(4321, MainActivity.player.money);
		// Restoring a record does not turn the licence on.
		assertFalse(MainActivity.licensed);
	}

	@Test
	public void restoreWithoutBackupOrStorageSaysSo() throws Exception {
		DataStorageActivity.dbDirectory = app.getDatabasePath("BANLUCK.db").getParent() + "/";
		// delete returns false when the file is absent; either way no backup exists afterwards.
		new File(Environment.getExternalStorageDirectory(), "ubj3data/BANLUCK.db").delete();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		DataStorageActivity a = openStorage();
		assertEquals(app.getString(R.string.nodb), click(a, R.id.dbrestore));
		// A failed restore shows nodb but leaves the screen open with its buttons enabled.
		assertFalse(a.isFinishing());
		assertTrue(a.findViewById(R.id.dbbackup).isEnabled());

		// Once storage reads as unmounted, backup shows the sd message and writes no file.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(app.getString(R.string.sd), click(a, R.id.dbbackup));
		assertFalse(new File(Environment.getExternalStorageDirectory(), "ubj3data/BANLUCK.db").exists());
	}

	@Test
	public void questionFormMailsTheChosenOptionAndText() {
		QuestActivity q = Robolectric.buildActivity(QuestActivity.class).setup().get();
		// The mail body is the text of option 3, a newline, then the typed text.
		q.findViewById(R.id.opt3).performClick();
		((EditText) q.findViewById(R.id.edittext)).setText("more levels");
		q.findViewById(R.id.cmdSend).performClick();

		Intent chooser = shadowOf(q).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(app.getString(R.string.app_name) + " - " + app.getString(R.string.question),
				mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(app.getString(R.string.opt3) + "\nmore levels", mail.getStringExtra(Intent.EXTRA_TEXT));
		// Sending also stores quest2 as true and closes the form.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("quest2", false));
		assertTrue(q.isFinishing());
	}
}
