package org.dk.banluck;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.ImageView;
import com.sun.net.httpserver.HttpServer;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.Map;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
	private Application app;

	@Before
	public void offline() {
		app = RuntimeEnvironment.getApplication();
		setOnline(false); // onCreate starts ConfigLoadTask only when online: its server is not contacted
		MainActivity.dataCorrupt = false;
		MainActivity.licensed = false;
	}

	@After
	public void restore() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// Emptied so XML left by paramsXmlSetsConfigValues cannot reach a later test.
		UrlDownloader.content = "";
		MainActivity.banners.clear();
		// appBrainMode and iconsFlag go back to 1 and "0" after paramsXmlSetsConfigValues changes
		// them.
		MainActivity.appBrainMode = 1;
		MainActivity.iconsFlag = "0";
	}

	private void setOnline(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected Wi-Fi network info makes the screen see itself online; null makes it
		// offline.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	private static void idle() {
		// Three seconds of looper time covers delayed work, such as the end of the hyperspace_out
		// animation before the game screen opens.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	/** Starts the main screen; its own TTS data check (startActivityForResult in onCreate) is taken off. */
	private static MainActivity setup() {
		MainActivity a = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The TTS data check is always the first started intent; taking it here leaves the next
		// screen for assertOpens.
		assertEquals("android.speech.tts.engine.CHECK_TTS_DATA", shadowOf(a).getNextStartedActivity().getAction());
		return a;
	}

	private static void assertOpens(Class<?> screen, MainActivity a) {
		Intent next = shadowOf(a).getNextStartedActivity();
		// next is null when nothing was started.
		assertNotNull("nothing opened, expected " + screen.getSimpleName(), next);
		assertEquals(screen.getName(), next.getComponent().getClassName());
	}

	@Test
	public void buttonsOpenTheirScreens() {
		MainActivity a = setup();
		assertTrue(app instanceof UBJ3D);
		a.findViewById(R.id.cmdSettings).performClick();
		assertOpens(MyPreferenceActivity.class, a);
		a.findViewById(R.id.cmdHelp).performClick();
		// The help button and the title image both open PapayaActivity.
		assertOpens(PapayaActivity.class, a);
		a.findViewById(R.id.imgTitle).performClick();
		assertOpens(PapayaActivity.class, a);

		a.findViewById(R.id.cmdBlackJack).performClick();
		assertNull(shadowOf(a).getNextStartedActivity()); // only when hyperspace_out ends
		idle();
		assertOpens(GLMainActivity.class, a);
		// selectedMode is static: 1 after the BlackJack button here, and 0 after the spotting
		// button below proves that button overwrote it.
		assertEquals(1, MainActivity.selectedMode);

		MainActivity b = setup();
		b.findViewById(R.id.cmdSpoting).performClick();
		idle();
		assertOpens(GLMainActivity.class, b);
		assertEquals(0, MainActivity.selectedMode);
	}

	@Test
	public void menuItemsOpenTheirScreens() {
		MainActivity a = setup();
		WebViewActivityGeneral.url = "http://elsewhere";
		assertTrue(shadowOf(a).clickMenuItem(R.id.about));
		assertOpens(WebViewActivityGeneral.class, a);
		// The About item clears url and picks urlIndex 1.
		assertNull(WebViewActivityGeneral.url);
		assertEquals(1, WebViewActivityGeneral.urlIndex); // the bundled about page
		shadowOf(a).clickMenuItem(R.id.help);
		assertOpens(WebViewActivity.class, a);
		shadowOf(a).clickMenuItem(R.id.dbman);
		assertOpens(DataStorageActivity.class, a);
	}

	@Test
	public void offlineOfferWallShowsNoNetworkToast() {
		MainActivity a = setup();
		String noNetwork = a.getString(R.string.noNetwork);
		a.findViewById(R.id.imgWall).performClick();
		assertEquals(noNetwork, ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		shadowOf(a).clickMenuItem(R.id.appday);
		// The appday toast is some text, a newline, then the no-network message, and no screen
		// opens.
		assertTrue(ShadowToast.getTextOfLatestToast().endsWith("\n" + noNetwork));
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	private MainActivity startOnline(int starts) {
		// starts is stored before create so the start counter reads this value.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putInt("starts", starts).commit();
		ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create();
		// Created while offline, so onCreate skips ConfigLoadTask; the network is turned on only
		// before start and resume.
		shadowOf(c.get()).getNextStartedActivity(); // the TTS data check
		// online, but the game's server is reached only through a closed local proxy
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		setOnline(true);
		c.start().resume().visible();
		idle(); // the interstitial reports no fill, the fallback shows nothing
		return c.get();
	}

	@Test
	public void ratePromptOnEighthStartUntilNever() {
		MainActivity a = startOnline(8);
		assertOpens(RateActivity.class, a);
		assertNull(shadowOf(a).getNextStartedActivity());
		// Each start raises the counter by one: 8 becomes 9.
		assertEquals(9, PreferenceManager.getDefaultSharedPreferences(app).getInt("starts", 0));

		RateActivity rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		rate.findViewById(R.id.cmdNever).performClick();
		assertTrue(rate.isFinishing());
		// Never stores rate2 as true and closes the prompt.
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rate2", false));
		// With rate2 set, the eighth start opens nothing.
		assertNull(shadowOf(startOnline(8)).getNextStartedActivity());
		// unlicensed, the even start asked for an interstitial instead (no fill here)
		assertEquals("1", PreferenceManager.getDefaultSharedPreferences(app).getString("fs", ""));

		// rate2 is cleared so the Rate button's own write is what the next check sees.
		PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("rate2", false).commit();
		rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		rate.findViewById(R.id.cmdRate).performClick();
		Intent market = shadowOf(rate).getNextStartedActivity();
		// Rate opens the store listing for package org.dk.banluck.
		assertEquals("market://details?id=org.dk.banluck", market.getDataString());
		assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("rate2", false));
		// with no app for the store's scheme, Rate still closes the screen
		shadowOf(app).checkActivities(true);
		// checkActivities(true) makes startActivity throw for an intent no activity resolves, and
		// the store scheme here has none.
		rate = Robolectric.buildActivity(RateActivity.class).setup().get();
		rate.findViewById(R.id.cmdRate).performClick();
		assertTrue(rate.isFinishing());
	}

	@Test
	public void screenOffPausesMusicUserPresentResumes() {
		// Every source gets a default media info, so the shadow player can prepare and play.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
		MainActivity a = setup();
		MediaPlayer mp = MainActivity.musicPlayer;
		assertNotNull(mp);
		assertTrue(mp.isPlaying()); // onResume started the intro music
		// The broadcast reaches the receiver the screen registered; idle() delivers it.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		idle();
		assertFalse(mp.isPlaying());
		assertTrue(MainActivity.musicPaused);
		app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
		idle();
		assertTrue(mp.isPlaying());
	}

	@Test
	public void paramsXmlSetsConfigValues() throws Exception {
		MainActivity a = setup();
		// Each config tag is set once; the banner with no url is dropped, so banners ends up with
		// one and two only.
		StringBuilder xml = new StringBuilder("<params><heyzap><val>0</val></heyzap><appBrain><val>0</val></appBrain>"
				+ "<metapsPrelude><val>0</val></metapsPrelude><icons><val>1</val></icons><fullFreq><val>5</val></fullFreq>"
				+ "<bannerXLarge><name>big</name><url>http://big.example/</url></bannerXLarge>"
				+ "<banner><name>one</name><url>http://one.example/</url></banner><banner><name>nourl</name></banner>");
		while (xml.length() < 1000) xml.append("<!-- padding to the length the task accepts -->");
		// Banner two comes after the padding, so its presence at index 1 shows the whole text is
		// parsed, not just the start.
		xml.append("<banner><name>two</name><url>http://two.example/</url></banner></params>");
		// the download fails at once on a closed local proxy, so UrlDownloader.content keeps this XML
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "1");
		UrlDownloader.content = xml.toString();

		// ConfigLoadTask is a private inner class, so reflection builds it bound to a;
		// doInBackground is then called on the test thread, and onPostExecute never runs.
		Constructor<?> ctor = Class.forName("org.dk.banluck.MainActivity$ConfigLoadTask").getDeclaredConstructor(MainActivity.class);
		ctor.setAccessible(true);
		Object task = ctor.newInstance(a);
		Method run = task.getClass().getDeclaredMethod("doInBackground", Void[].class);
		run.setAccessible(true);
		// The cast to Object passes the Void array as the one argument instead of spreading it as
		// varargs.
		run.invoke(task, (Object) new Void[0]);

		assertEquals("0", field(a, "heyzapConfig")); // offline it was the stored "1"
		// The heyzap value is also stored in the preferences as hzap.
		assertEquals("0", PreferenceManager.getDefaultSharedPreferences(app).getString("hzap", ""));
		assertEquals(0, MainActivity.appBrainMode);
		assertEquals(0, field(a, "preludeMode"));
		assertEquals("1", MainActivity.iconsFlag);
		assertEquals(5, a.fullAdEvery);
		assertEquals("big", field(a, "bannerName"));
		assertEquals("http://big.example/", field(a, "bannerUrl"));
		assertEquals(2, MainActivity.banners.size());
		assertEquals("http://two.example/", ((Map<?, ?>) MainActivity.banners.get(1)).get("url"));
	}

	@Test
	public void onlineStartShowsTheBannerTheConfigNames() throws Exception {
		byte[] image;
		try (InputStream in = app.getResources().openRawResource(R.drawable.icon)) {
			// The app icon's bytes serve as the banner image.
			image = in.readAllBytes();
		}
		StringBuilder xml = new StringBuilder("<params><heyzap><val>0</val></heyzap><metapsPrelude><val>0</val></metapsPrelude>"
				+ "<bannerXLarge><name>big</name><url>http://big.example/</url></bannerXLarge>");
		while (xml.length() < 1000) xml.append("<!-- padding to the length the task accepts -->");
		byte[] config = xml.append("</params>").toString().getBytes("UTF-8");
		// the game's server is answered by a local proxy
		HttpServer proxy = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		proxy.createContext("/", exchange -> {
			// Requests come through the proxy, so only the path is compared: /banner/big.jpg gets
			// the image, and every other path gets the config.
			byte[] body = exchange.getRequestURI().getPath().equals("/banner/big.jpg") ? image : config;
			// The exact length is sent, so the client reads a fixed-length body.
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		proxy.start();
		try {
			System.setProperty("http.proxyHost", "127.0.0.1");
			// Port 0 at creation asked for any free port, which is read back here.
			System.setProperty("http.proxyPort", String.valueOf(proxy.getAddress().getPort()));
			setOnline(true);
			ImageView banner = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.imgBanner);
			Drawable shipped = banner.getDrawable();
			// The download runs off the main thread; the loop polls up to 250 times 20 ms (about 5
			// seconds), idling the main looper each round so posted UI updates run, until the
			// drawable changes.
			for (int i = 0; i < 250 && banner.getDrawable() == shipped; i++) {
				Thread.sleep(20);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertNotSame(shipped, banner.getDrawable());
		} finally {
			// Stopped in finally so the server closes even if the assertion fails.
			proxy.stop(0);
		}
	}

	private static Object field(Object o, String name) throws Exception {
		// Reads a private field of MainActivity by name, from MainActivity's declared fields only.
		Field f = MainActivity.class.getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
