/*
 * Runs HttpRequestTask against a local HTTP server and checks what it posts to a handler on the
 * main looper. The handler records each message's obj under its what in got, and await polls that
 * map while idling the looper. A served body of lines arrives as what 2, joined by semicolons. A
 * failed connection arrives as what 1 carrying an Exception, with no what 2.
 */
package org.dk.ulib;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpRequestTaskTest {
	private final Map<Integer, Object> got = new HashMap<>();
	private final Handler handler = new Handler(Looper.getMainLooper(), m -> {
		got.put(m.what, m.obj);
		return true;
	});

	/** What the task handed on as message what, waiting at most 10 s. */
	private Object await(int what) throws InterruptedException {
		// There are 200 polls of 50 ms, about 10 s in all. The sleep lets work off the main thread
		// progress, and the idle delivers whatever it has posted.
		for (int i = 0; i < 200 && !got.containsKey(what); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return got.get(what);
	}

	@Test
	public void handsOnTheLinesJoinedBySemicolons() throws Exception {
		// Port 0 lets the system pick a free port, read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "3\n1\n0\n2\n".getBytes("US-ASCII");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			new HttpRequestTask(handler).get(
					"http://127.0.0.1:" + server.getAddress().getPort() + "/sequences/");
			assertEquals("3;1;0;2;", await(2));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void handsOnAFailureAsMessage1() throws Exception {
		int port;
		// A free port is bound and closed at once, so nothing listens there when the task
		// connects.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
			port = closed.getLocalPort();
		}
		new HttpRequestTask(handler).get("http://127.0.0.1:" + port + "/sequences/");
		assertTrue(await(1) instanceof Exception);
		assertFalse(got.containsKey(2));
	}
}
