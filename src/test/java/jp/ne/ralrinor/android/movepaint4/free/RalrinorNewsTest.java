/*
 * Tests the news banner's download, storage and display timing against a small HTTP server on the
 * loopback address. The server thread answers every request with headers carrying the current
 * lastModified. Only a GET of the one image path gets a body, and only those are counted; tests
 * raise lastModified to stand for a newer file on the server. Each test points the app at this
 * server through the movepaint4.newsURL system property and puts the old value back afterwards.
 * news() builds a RalrinorNews and idles the main looper until it reports isStanby.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Rect;
import android.os.Looper;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Instant;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The news against a static file server on this machine that sends Last-Modified. */
@RunWith(RobolectricTestRunner.class)
public class RalrinorNewsTest {
	final Context con = RuntimeEnvironment.getApplication();
	ServerSocket server;
	/**
	 * Epoch milliseconds sent as Last-Modified. The field is volatile because the server thread
	 * reads it while a test changes it.
	 */
	volatile long lastModified = 1700000000000L;
	/**
	 * Counts only the GET answers that carried the image, so a request that gets headers only
	 * leaves it unchanged.
	 */
	final AtomicInteger gets = new AtomicInteger();
	/**
	 * Saved before serve() overwrites the property, so stop() can restore it.
	 */
	final String newsURL = System.getProperty("movepaint4.newsURL");

	/** A static file server on 127.0.0.1 for the one image, as a plain file server answers. */
	@Before
	public void serve() throws IOException {
		final byte[] png = Files.readAllBytes(Paths.get("stubs/and/news/MovePaint4EN.png"));
		// Port 0 lets the system pick a free port, bound to loopback only.
		server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		new Thread(() -> {
			while (true) {
				try (Socket s = server.accept()) {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), "ISO-8859-1"));
					String request = in.readLine();
					// Reads and discards the request headers up to the blank line that ends them.
					while (!in.readLine().isEmpty()) { }
					boolean found = request.contains(" /and/news/MovePaint4EN.png ");
					OutputStream out = s.getOutputStream();
					// Headers go out for 200 and 404 alike. Content-Length always gives the image
					// size, even when no body follows.
					out.write(((found ? "HTTP/1.1 200 OK" : "HTTP/1.1 404 Not Found")
							+ "\r\nLast-Modified: " + DateTimeFormatter.RFC_1123_DATE_TIME.format(
									Instant.ofEpochMilli(lastModified).atOffset(ZoneOffset.UTC))
							+ "\r\nContent-Length: " + png.length + "\r\nConnection: close\r\n\r\n").getBytes("ISO-8859-1"));
					if (found && request.startsWith("GET ")) {
						gets.incrementAndGet();
						out.write(png);
					}
					out.flush();
				} catch (IOException closed) {
					// Closing the server socket in stop() makes accept throw, which ends this
					// thread.
					return;
				}
			}
		}).start();
		// The app appends the rest of the file name to this base. The resulting path
		// /and/news/MovePaint4EN.png is the only one that gets 200.
		System.setProperty("movepaint4.newsURL",
				"http://127.0.0.1:" + server.getLocalPort() + "/and/news/MovePaint4");
	}

	@After
	public void stop() throws IOException {
		server.close();
		System.setProperty("movepaint4.newsURL", newsURL);
	}

	/** Starts the news beside a 48-px icon on a 480-wide screen and waits until it is ready. */
	RalrinorNews news() throws InterruptedException {
		RalrinorNews n = new RalrinorNews(con, 480, 800, new Rect(0, 0, 48, 48));
		// Up to 500 rounds of 10 ms, about 5 s, idling the main looper so that posted results are
		// delivered.
		for (int i = 0; i < 500 && !n.isStanby; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(n.isStanby);
		return n;
	}

	/** Runs the news through its showing time and past it, which counts one display. */
	static boolean shown(RalrinorNews n) {
		// At 15 s the news is in its showing phase (2). The call at 21 s is past the 20-s end, and
		// it closes that display.
		boolean showing = n.displayTiming(n.StartTime + 15000) == 2;
		n.displayTiming(n.StartTime + 21000);
		return showing;
	}

	@Test
	public void fetchesOnlyANewerImageAndShowsItAtMostThreeTimes() throws Exception {
		RalrinorNews n = news();
		// The first start downloads once and stores the server's Last-Modified in preferences.
		assertEquals(1, gets.get());
		assertEquals(lastModified, PreferenceManager.getDefaultSharedPreferences(con)
				.getLong(RalrinorNews._NEWS_LAST_MODIFIED, 0));
		// The 240x48 image stands right of the icon, at the 480-px base scale.
		assertEquals(new Rect(48, 0, 288, 48), n.rDst);
		assertTrue(shown(n));
		assertTrue(shown(news()));
		assertTrue(shown(news()));
		// The fourth start no longer shows the image, and no later start downloaded it again.
		assertFalse(shown(news()));
		assertEquals(1, gets.get());
		// A newer image on the server is fetched and shown afresh.
		lastModified += 60000;
		assertTrue(shown(news()));
		assertEquals(2, gets.get());
	}

	@Test
	public void withNoAnswerTheStoredImageStillShows() throws Exception {
		news();
		// With the server gone, the stored image and its count still allow another showing.
		server.close();
		assertTrue(shown(news()));
	}

	@Test
	public void displayTimingShowsTheNewsThenCyclesTheBannersUntilTheShopTurnsThemOff() throws Exception {
		RalrinorNews n = news();
		long t = n.StartTime;
		// Before 6 s nothing shows, from 6 s the news is ready, and from 10 s it is showing.
		assertEquals(0, n.displayTiming(t + 5999));
		assertEquals(1, n.displayTiming(t + 6000));
		assertEquals(2, n.displayTiming(t + 10000));
		assertTrue(n.isNews);
		assertEquals(2, n.displayTiming(t + 20000));
		// Just past 20 s the news ends and isNews becomes false.
		assertEquals(0, n.displayTiming(t + 20001));
		assertFalse(n.isNews);
		// Every 180 s a banner gets ready (1), shows (2) from second 4 to 14, then rests (0).
		assertEquals(1, n.displayTiming(t + 180000));
		assertEquals(2, n.displayTiming(t + 184000));
		// The banner is 320x48 beside the icon, wider than the 240-px news image.
		assertEquals(new Rect(48, 0, 368, 48), n.rDst);
		assertEquals(0, n.displayTiming(t + 195000));
		assertEquals(1, n.displayTiming(t + 360000));
		assertEquals(2, n.displayTiming(t + 365000));
		PreferenceManager.getDefaultSharedPreferences(con).edit()
				.putBoolean(RalrinorNews._NEWS_REWARD_DISP, false).commit();
		// With the flag off, no banner shows, even at the next 180-s cycle, 545 s being 5 s into
		// it.
		assertEquals(0, n.displayTiming(t + 375000));
		assertEquals(0, n.displayTiming(t + 545000));
	}
}
