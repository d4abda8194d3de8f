/*
 * Tests the social screen PapayaActivity and its submit screen PapayaSubmitActivity against the
 * shared PPYSession singleton. setUp stores a signed-out player Ann with 12 papayas, and with a
 * network, building PapayaActivity leaves the session connected as Ann. setUp also resets the
 * player and all 52 achievement slots, so the submit screen counts from a known zero state. Every
 * screen built through started() is recorded, and tearDown drives each through pause, stop and
 * destroy. openSubmit reaches the submit screen through the login button's started intent.
 */
package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.jalvedex.social.PPYFeedView;
import com.jalvedex.social.PPYPostNewsfeedDialog;
import com.jalvedex.social.PPYSession;
import com.jalvedex.social.PPYSocial;

import org.dk.ulib.Achievement;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;

/** The social screen and the submit screen over the local session. */
@RunWith(RobolectricTestRunner.class)
public class PapayaActivityTest {
	private Application app;
	private PPYSession session;

	@Before
	public void setUp() {
		// Signed in, the logo spins for good: run view animations only as drawn, or idle() never ends.
		ShadowView.setUseRealViewAnimations(true);
		app = RuntimeEnvironment.getApplication();
		// getInstance returns the same session across tests, so setUp puts it into a fixed state
		// first.
		session = PPYSession.getInstance();
		// A stored player "Ann" holding 12 papayas, signed out.
		session.signIn(app, "Ann");
		session.setBalance(12);
		session.signOut();
		idle();
		MainActivity.player = new PlayerState();
		// All 52 slots get zeroed totals and placeholder definitions, so counts like 1/52 depend
		// only on what a test sets.
		for (int i = 0; i < 52; i++) {
			MainActivity.achievementStates[i] = new ScoreTotals();
			MainActivity.achievementDefs[i] = new Achievement((byte) 0, "" + i, "t", "d", 5, (byte) 0, (byte) 0, 0, 0);
		}
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void click(android.app.Activity a, int id) {
		// performClick returns true only when a click listener is set, so this also proves the
		// button is wired.
		assertTrue(a.findViewById(id).performClick());
		idle();
	}

	private PapayaActivity signedInScreen() {
		PapayaActivity a = started(Robolectric.buildActivity(PapayaActivity.class)).get();
		idle();
		return a;
	}

	private final List<ActivityController<?>> controllers = new ArrayList<ActivityController<?>>();

	private <T extends android.app.Activity> ActivityController<T> started(ActivityController<T> c) {
		controllers.add(c);
		// setup takes the screen through create, start, resume and visible.
		return c.setup();
	}

	@After
	public void tearDown() {
		// Each screen leaves the session's delegates on destroy, as in the program.
		for (ActivityController<?> c : controllers) c.pause().stop().destroy();
		// Reset so real view animations stay off in other test classes.
		ShadowView.setUseRealViewAnimations(false);
	}

	private PapayaSubmitActivity openSubmit(PapayaActivity a) {
		click(a, R.id.cmdLogin);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(PapayaSubmitActivity.class.getName(), next.getComponent().getClassName());
		PapayaSubmitActivity s = started(Robolectric.buildActivity(PapayaSubmitActivity.class, next)).get();
		idle();
		return s;
	}

	@Test
	public void signInShowsNameFeedAndCount() {
		PapayaActivity a = signedInScreen();
		assertTrue(session.isConnected());
		TextView name = a.findViewById(R.id.txtOFuser);
		assertEquals(View.VISIBLE, name.getVisibility());
		assertEquals("Ann", name.getText().toString());
		assertEquals("12", ((TextView) a.findViewById(R.id.txtPapayas)).getText().toString());
		assertTrue(a.feedView instanceof PPYFeedView);
		// The feed view is placed inside lytFeint.
		assertSame(a.findViewById(R.id.lytFeint), a.feedView.getParent());
	}

	@Test
	public void withoutNetworkEachButtonShowsTheNoNetworkToast() {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		PapayaActivity a = started(Robolectric.buildActivity(PapayaActivity.class)).get();
		idle();
		for (int id : new int[] { R.id.cmdLogin, R.id.cmdDashboard, R.id.cmdSubmit }) {
			ShadowToast.reset();
			click(a, id);
			// The toast uses a custom view, so its text is read from R.id.text instead of through
			// getTextOfLatestToast.
			TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.text);
			assertEquals("Unable to sign in. No network connection.", text.getText().toString());
		}
		assertFalse(session.isConnected());
		assertNull(shadowOf(a).getNextStartedActivity());
		// The name label stays invisible while signed out.
		assertEquals(View.INVISIBLE, a.findViewById(R.id.txtOFuser).getVisibility());
	}

	@Test
	public void signedInButtonsOpenTheirScreens() {
		PapayaActivity a = signedInScreen();
		click(a, R.id.cmdDashboard);
		AlertDialog social = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(social.isShowing());
		// The dashboard dialog is titled with the player's name.
		assertEquals("Ann", shadowOf(social).getTitle().toString());
		click(a, R.id.cmdSubmit);
		PPYPostNewsfeedDialog post = (PPYPostNewsfeedDialog) ShadowDialog.getLatestDialog();
		assertTrue(post.isShowing());
		// The newsfeed dialog's first EditText comes prefilled with this text.
		assertEquals("I am playing Banluck !", findEdit(post.getWindow().getDecorView()).getText().toString());
		click(a, R.id.cmdHelp);
		// The help button sets helpPage to 3, which the help screen maps to the helpof page.
		assertEquals(3, MainActivity.helpPage);
		assertEquals(WebViewActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Signed in, the login button opens the submit screen.
		openSubmit(a);
	}

	/**
	 * Depth-first search returning the first EditText found, or null if there is none.
	 */
	private static EditText findEdit(View v) {
		if (v instanceof EditText) return (EditText) v;
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
				EditText e = findEdit(((android.view.ViewGroup) v).getChildAt(i));
				if (e != null) return e;
			}
		return null;
	}

	@Test
	public void betterBankShowsSubmitAndSubmittingStoresIt() {
		session.signIn(app, null);
		PPYSocial.setScore(app, 3000, "lx1");
		PPYSocial.setScore(app, 200, "lx3");
		MainActivity.player.maxMoney = 5000;
		MainActivity.player.bonusPoints = 150;
		PapayaSubmitActivity s = openSubmit(signedInScreen());
		assertEquals(View.VISIBLE, s.findViewById(R.id.cmdS1).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.cmdS2).getVisibility());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.cmdS3).getVisibility());
		// maxMoney 5000 against the 3000 stored under lx1 is why S1 shows; after the submit, lx1
		// holds 5000 and a done mark replaces the button.
		click(s, R.id.cmdS1);
		assertEquals(5000, session.getScore("lx1"));
		assertEquals(View.INVISIBLE, s.findViewById(R.id.cmdS1).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.img1s).getVisibility());
		// progressDialog is static and must be closed once the submit ends.
		assertFalse(PapayaActivity.progressDialog.isShowing());
	}

	@Test
	public void pendingAchievementsAreCountedAndUnlocked() {
		session.signIn(app, null);
		// The session has unlocked 0; locally 0, 3 and 51 are unlocked, so 3 and 51 are still
		// pending.
		session.unlock(0);
		MainActivity.achievementStates[0].unlocked = 1;
		MainActivity.achievementStates[3].unlocked = 1;
		MainActivity.achievementStates[51].unlocked = 1;
		PapayaSubmitActivity s = openSubmit(signedInScreen());
		TextView line = s.findViewById(R.id.ach);
		// 1/52 counts the session's unlocks (only 0); the (2) counts local unlocks it lacks, 3 and
		// 51.
		assertEquals("Achievements unlocked: 1/52 (2)", line.getText().toString());
		assertEquals(View.VISIBLE, s.findViewById(R.id.cmdS2).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.cmdS4).getVisibility());
		// S4 sends the pending ones: 3 and 51 become unlocked, 4 stays locked, and the line drops
		// the bracket at 3/52.
		click(s, R.id.cmdS4);
		assertTrue(session.isUnlocked(3));
		assertTrue(session.isUnlocked(51));
		assertFalse(session.isUnlocked(4));
		assertEquals("Achievements unlocked: 3/52", line.getText().toString());
		assertEquals(View.INVISIBLE, s.findViewById(R.id.cmdS4).getVisibility());
		assertEquals(View.VISIBLE, s.findViewById(R.id.img4s).getVisibility());
	}
}
