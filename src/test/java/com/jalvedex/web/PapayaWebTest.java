/*
 * Checks the key-value store that PapayaWebContentProvider keeps in one web-cache file, serving
 * cache files through a ContentResolver, and the friends list and is-friend calls. setUp hands the
 * Robolectric application to CacheManagerBase.init before each test. The store lives at the cache
 * file for CONTENT_URI, which the lock test shares with a child JVM running FileLocker. The
 * friends test clears the shared bq instance before and after, so no other test sees its entries.
 */
package com.jalvedex.web;

import static org.junit.Assert.*;

import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;

import com.jalvedex.CacheManagerBase;
import com.jalvedex.si.bq;
import com.jalvedex.si.cZ;
import com.jalvedex.social.PPYUser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The web cache's key store, its content provider and the friends scripts. */
@RunWith(RobolectricTestRunner.class)
public class PapayaWebTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		CacheManagerBase.init(app);
	}

	@Test
	public void keysRoundTripThroughTheCacheFile() {
		// savePorvider returns 1 when it stores a key. Key n is stored too, so the test can show
		// that deleting k leaves other entries in place.
		assertEquals(1, PapayaWebContentProvider.savePorvider("k", "v1"));
		assertEquals(1, PapayaWebContentProvider.savePorvider("n", "v2"));
		assertEquals("v1", PapayaWebContentProvider.queryProvider("k"));
		assertEquals(1, PapayaWebContentProvider.deletePorvider("k"));
		// A missing key reads back as the empty string, not null.
		assertEquals("", PapayaWebContentProvider.queryProvider("k"));
		assertEquals("v2", PapayaWebContentProvider.queryProvider("n"));
		// Deleting a key that is already gone returns -1, which differs from the 0 returned while
		// the file is locked elsewhere.
		assertEquals(-1, PapayaWebContentProvider.deletePorvider("k"));
	}

	@Test
	public void aSaveOrDeleteWhileAnotherProcessHoldsTheLockKeepsTheEntries() throws Exception {
		assertEquals(1, PapayaWebContentProvider.savePorvider("k", "v1"));
		// The store is the cache file named by CONTENT_URI's string, and the child locks that same
		// path.
		File store = CacheManagerBase.getWebCache().getCacheFile(PapayaWebContentProvider.CONTENT_URI.toString());
		// The child runs FileLocker from target/test-classes, so the compiled test classes must be
		// there. The file lock is taken through the OS, so it holds across the two processes.
		Process other = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
				new File("target/test-classes").getAbsolutePath(), FileLocker.class.getName(), store.getPath()).start();
		try {
			// readLine blocks until the child has printed "locked", so every call after this point
			// meets a lock that is already held.
			assertEquals("locked", new BufferedReader(new InputStreamReader(other.getInputStream())).readLine());
			// While the lock is held elsewhere, both writes return 0 and change nothing, as the
			// later read of k shows.
			assertEquals(0, PapayaWebContentProvider.savePorvider("n", "v2"));
			assertEquals(0, PapayaWebContentProvider.deletePorvider("k"));
			assertEquals("v1", PapayaWebContentProvider.queryProvider("k"));
		} finally {
			// Closing the child's stdin ends its read loop, which releases the lock. waitFor then
			// keeps the next test from starting while the file is still locked.
			other.getOutputStream().close();
			other.waitFor();
		}
	}

	@Test
	public void concurrentSavesKeepEveryKey() throws Exception {
		// Two threads each save 40 distinct keys (t0-0..t0-39 and t1-0..t1-39). If the two
		// threads' saves overwrote each other's file contents, some keys would read back empty.
		Thread[] savers = new Thread[2];
		for (int t = 0; t < savers.length; t++) {
			final String prefix = "t" + t + "-";
			savers[t] = new Thread(() -> {
				for (int i = 0; i < 40; i++)
					PapayaWebContentProvider.savePorvider(prefix + i, "v" + i);
			});
			savers[t].start();
		}
		// Both threads are joined before any read, so every save has returned.
		for (Thread saver : savers)
			saver.join();
		for (int t = 0; t < savers.length; t++)
			for (int i = 0; i < 40; i++)
				assertEquals("v" + i, PapayaWebContentProvider.queryProvider("t" + t + "-" + i));
	}

	@Test
	public void openFileServesCacheFilesAndRefusesParentSegments() throws Exception {
		// Writes a file straight into the cache under the prefix cZ.uA, then reads it back through
		// the ContentResolver at the same URI.
		File page = CacheManagerBase.getWebCache().getCacheFile(cZ.uA + "page/a.html");
		FileOutputStream out = new FileOutputStream(page);
		out.write("hello".getBytes("UTF-8"));
		out.close();
		ContentResolver resolver = app.getContentResolver();
		InputStream in = resolver.openInputStream(Uri.parse(cZ.uA + "page/a.html"));
		byte[] buffer = new byte[16];
		// One read into the 16-byte buffer gets all five bytes, and the count that read returns
		// bounds the decoded string.
		assertEquals("hello", new String(buffer, 0, in.read(buffer), "UTF-8"));
		in.close();
		// openFile gives no file for a path with "..", even one that stays in the cache.
		assertNull(resolver.openInputStream(Uri.parse(cZ.uA + "page/../page/a.html")));
	}

	@Test
	public void friendsAreAnsweredAndListedByNickname() throws Exception {
		bq friends = bq.getInstance();
		// Cleared first, so entries added by earlier code do not show up in the empty list.
		friends.clearFriends();
		assertEquals("[]", new FriendListCall().call());
		friends.addFriend(new PPYUser(7, "Cid"));
		friends.addFriend(new PPYUser(3, "Ann"));
		friends.addFriend(new PPYUser(5, "Bob"));
		// Added as 7, 3, 5 but listed as Ann, Bob, Cid, which here is also id order. The result is
		// one flat JSON array, each id followed by its quoted nickname.
		assertEquals("[3,\"Ann\",5,\"Bob\",7,\"Cid\"]", new FriendListCall().call());
		// IsFriendCall returns 1 for an id that was added and 0 for id 4, which never was.
		assertEquals(1, new IsFriendCall(5).call());
		assertEquals(0, new IsFriendCall(4).call());
		// Cleared again so the shared instance is empty for later tests.
		friends.clearFriends();
	}
}
