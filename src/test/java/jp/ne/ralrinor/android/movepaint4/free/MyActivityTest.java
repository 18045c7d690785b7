/*
 * Drives the main activity end to end under Robolectric: the surface view's render thread, strokes
 * that become trains, the shake that clears them, the options menu, the help dialog, the news
 * banner and the sound loading. Most tests start the render thread by giving the surface its size.
 * The shadow surface keeps the last drawn frame and a frame count in static fields, which start()
 * clears because they outlive a test. The render thread runs alongside the test, so tests poll
 * with short sleeps, and they step the trains by hand only after destroying the surface.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowFramedSurfaceView.class)
public class MyActivityTest {
	/**
	 * Surface size passed to surfaceChanged. Pixel positions and expected car lengths (W/6, W/12)
	 * are derived from it.
	 */
	static final int W = 320, H = 470;
	ActivityController<MyActivity> ctl;
	MyActivity a;
	TrainController tc;

	@Before
	public void start() {
		// These static fields survive the previous test, so they are reset before the new activity
		// draws.
		ShadowFramedSurfaceView.frame = null;
		ShadowFramedSurfaceView.frames = 0;
		// setup() runs create, start, resume and visible, so the sounds are loaded before any test
		// body runs.
		ctl = Robolectric.buildActivity(MyActivity.class).setup();
		a = ctl.get();
		tc = a.sv.train;
	}

	@After
	public void stopRenderThread() {
		// Without this, a render thread started by sized() would keep running after the test.
		if (tc.bg != null) a.sv.surfaceDestroyed(a.sv.getHolder());
	}

	/** The host gives the surface its size, which starts the render thread. */
	void sized() {
		a.sv.surfaceChanged(a.sv.getHolder(), 0, W, H);
	}

	static void sleep(long ms) {
		try { Thread.sleep(ms); } catch (InterruptedException e) { throw new RuntimeException(e); }
	}

	/** Touches down then moves through the points, as a finger would, past the 30-ms filter. */
	void stroke(float... xy) {
		for (int i = 0; i < xy.length; i += 2) {
			// 35 ms between events clears the 30-ms filter, so no point is dropped.
			sleep(35);
			a.sv.dispatchTouchEvent(MotionEvent.obtain(0, 0,
					i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, xy[i], xy[i + 1], 0));
		}
	}

	int alive() {
		int n = 0;
		for (TrainObject t : tc.trains) if (t.isAlive) n++;
		return n;
	}

	/** Waits for the render thread to close the stroke and make the n-th train. */
	void waitForTrains(int n) {
		// Polls up to 300 times at 10 ms, about 3 s, then asserts, so a timeout fails showing the
		// count reached.
		for (int i = 0; i < 300 && alive() < n; i++) sleep(10);
		assertEquals(n, alive());
	}

	int pixel(int x, int y) {
		// Idling the main looper first lets posted work finish drawing into MyView's bitmap before
		// it is read.
		shadowOf(a.getMainLooper()).idle();
		return a.mv.bmp.getPixel(x, y);
	}

	/**
	 * Rounds a colour the way a 1x1 RGB_565 bitmap stores it, so it can be compared exactly with
	 * pixels read from MyView's bitmap.
	 */
	static int as565(int color) {
		Bitmap b = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		b.eraseColor(color);
		return b.getPixel(0, 0);
	}

	@Test
	public void startsWithMyViewUnderMySurfaceView() {
		sized();
		assertTrue(((LinearLayout)a.findViewById(R.id.id_llb)).getChildAt(0) instanceof MyView);
		assertTrue(((LinearLayout)a.findViewById(R.id.id_llf)).getChildAt(0) instanceof MySurfaceView);
	}

	@Test
	public void renderThreadShowsTheLogoAtTheBottomForItsFrames() {
		assertEquals(0, ShadowFramedSurfaceView.frames);
		sized();
		int logo = Color.rgb(0x20, 0x30, 0x80);
		// Polls the last frame until the logo colour appears a little below three quarters of the
		// height.
		for (int i = 0; i < 300 && ShadowFramedSurfaceView.frame.getPixel(W / 2, H * 3 / 4 + 10) != logo; i++) sleep(10);
		assertEquals(logo, ShadowFramedSurfaceView.frame.getPixel(W / 2, H * 3 / 4 + 10));
		// After 320 frames that pixel must be transparent again, so the logo shows only for a
		// limited run of frames.
		for (int i = 0; i < 1000 && ShadowFramedSurfaceView.frames < 320; i++) sleep(10);
		assertEquals(Color.TRANSPARENT, ShadowFramedSurfaceView.frame.getPixel(W / 2, H * 3 / 4 + 10));
	}

	@Test
	public void soundsLoadOnResumeAndAreReleasedOnPause() {
		assertNotNull(tc.soundpool);
		// Both load ids must be positive, which shows both sound effects were loaded.
		assertTrue(tc.soundpoolSE_line > 0 && tc.soundpoolSE_fumikiri > 0);
		// Pause releases the sound pool and resume makes a new one.
		ctl.pause();
		assertNull(tc.soundpool);
		ctl.resume();
		assertNotNull(tc.soundpool);
	}

	@Test
	public void strokesAndATapRunAnAllowedTrainFiveTimesOnRailsThenVanish() {
		// Only type 5 is allowed.
		for (int i = 0; i < Globals._TrainTypeNum; i++) GlobalsRewards.rewardsPutTrain(a, i, i == 5 ? 1 : 2);
		sized();
		stroke(100, 100, 150, 120, 200, 140);
		waitForTrains(1);
		stroke(40, 400, 120, 400);
		waitForTrains(2);
		// A single point is a tap, and the train it makes has exactly three points.
		stroke(160, 235);
		waitForTrains(3);
		assertTrue(shadowOf(tc.soundpool).wasResourcePlayed(R.raw.makeline));
		TrainObject tap = null;
		for (TrainObject t : tc.trains) {
			if (!t.isAlive) continue;
			assertEquals(5, t.TrainType);
			// A length of 3 picks the tap's train out from the trains made by the strokes.
			if (t.length == 3) tap = t;
		}
		// The tap's train comes in from off screen, passes the tap, and leaves off screen.
		assertNotNull(tap);
		assertEquals(160f, tap.X[1], 0f);
		// On a 320x470 screen, (160, 235) lies in the centre ninth. Like the centre in
		// GlobalsTest, that sends both off-screen ends past the right edge.
		assertTrue(tap.X[0] > W && tap.X[2] > W);

		// The render thread stops; the test steps the trains as it would.
		a.sv.surfaceDestroyed(a.sv.getHolder());
		// One manual step draws the current rails into MyView's bitmap.
		tc.moves();
		// The first stroke's rails (grey on the plain white) lie in MyView's bitmap.
		assertNotEquals(Color.WHITE, pixel(125, 110));
		TrainObject first = tc.trains[0];
		int add = Globals._TrainType_AddCount[5];
		// One run over the path takes PointLength divided by the type's step, rounded up. For
		// example, PointLength 100 with a step of 3 gives 34 moves.
		int pass = (first.PointLength + add - 1) / add;
		// A train runs five times. The moves left are the unrun passes less the steps already made
		// in this pass: with loopCnt 1 and mkCount 30, that is 4 * 34 - 10 = 126.
		int left = (5 - first.loopCnt) * pass - first.mkCount / add;
		int steps = 0;
		while (first.isAlive) { tc.moves(); steps++; }
		assertEquals(left, steps);
		while (alive() > 0) tc.moves();
		// Once every train has gone, the rails are erased back to white.
		assertEquals(as565(Color.WHITE), pixel(125, 110));
	}

	@Test
	public void fortyEightPointsCloseTheStrokeAtOnce() {
		sized();
		float[] xy = new float[96];
		// 48 touches, 6 px apart across and 3 px apart down. With the two off-screen ends they
		// make the 50 points a stroke can hold.
		for (int i = 0; i < 48; i++) { xy[2 * i] = 20 + 6 * i; xy[2 * i + 1] = 100 + 3 * i; }
		stroke(xy);
		// There is no waiting here: the train exists as soon as the last move returns, and the
		// stroke buffer is empty again.
		assertEquals(1, alive());
		assertEquals(50, tc.trains[0].length);
		assertEquals(0, tc.length);
	}

	SensorManager sensors() {
		SensorManager sm = (SensorManager)a.getSystemService(Context.SENSOR_SERVICE);
		// A sensor added after onResume has no listener yet, so pausing and resuming makes the
		// activity register on it.
		shadowOf(sm).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		ctl.pause().resume();
		return sm;
	}

	void shake(SensorManager sm, float... zs) {
		Sensor s = sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		for (float z : zs)
			shadowOf(sm).sendSensorEventToListeners(
					SensorEventBuilder.newBuilder().setSensor(s).setValues(new float[]{0, 0, z}).build());
	}

	@Test
	public void shakingClearsEveryTrainButASingleJoltDoesNot() {
		SensorManager sm = sensors();
		sized();
		stroke(100, 100, 150, 120);
		waitForTrains(1);
		stroke(50, 300, 100, 320);
		waitForTrains(2);
		// One jolt (a change of 11) among quiet samples: nothing is cleared.
		shake(sm, 9.8f, 9.8f, 20.8f, 20.8f, 20.8f, 20.8f, 20.8f);
		assertEquals(2, alive());
		// Four strong changes in a row clear them all.
		shake(sm, 9.8f, 20.8f, 9.8f, 20.8f);
		assertEquals(0, alive());
		ctl.pause();
		// After pause, the activity is no longer registered as a sensor listener.
		assertFalse(shadowOf(sm).hasListener(a));
	}

	@Test
	public void menu1AndTheBackKeyClose() {
		// Menu item 1 finishes the activity.
		shadowOf(a).clickMenuItem(1);
		assertTrue(a.isFinishing());
		// A second activity is needed because a is already finishing. The back key, pressed and
		// released, also finishes it.
		MyActivity b = Robolectric.buildActivity(MyActivity.class).setup().get();
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		b.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(b.isFinishing());
	}

	@Test
	public void menu2CyclesTheBackgroundsUnderTheRails() {
		sized();
		stroke(100, 100, 150, 120, 200, 140);
		waitForTrains(1);
		a.sv.surfaceDestroyed(a.sv.getHolder());
		// Menu 2 steps through these colours in order. The eighth click brings the background back
		// to white.
		int[] backs = {0xffffe0c0, 0xffc0ffc0, 0xffc0e0ff, 0xffffc0e0, 0xffe0c0ff, 0xffffffc0, 0xffc0ffff, Color.WHITE};
		for (int back : backs) {
			shadowOf(a).clickMenuItem(2);
			// With the render thread stopped, one manual step repaints the background and the
			// rails.
			tc.moves();
			assertEquals(as565(back), pixel(5, 460));
			// The rails are drawn again over it: darker grey on a picture, light grey on white.
			int grey = back == Color.WHITE ? 192 : 128;
			// The red channel must be within 24 of the expected grey.
			assertEquals(grey, Color.red(pixel(125, 110)), 24);
		}
	}

	@Test
	public void menu3AndMenu7OpenTheWebAndRatingPages() {
		// With the default locale, menu 3 opens the English page and menu 7 the English rating
		// page.
		shadowOf(a).clickMenuItem(3);
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.developer.example/app/MovePaint4and/index_en.php", web.getDataString());
		shadowOf(a).clickMenuItem(7);
		assertEquals("http://app.developer.example/saiten/and/index_en.php?mp=4",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	@Config(qualifiers = "ja")
	public void menu3AndMenu7OpenTheJapanesePages() {
		// The ja qualifier switches the resources, and with them both pages, to the Japanese
		// versions.
		shadowOf(a).clickMenuItem(3);
		assertEquals("http://www.developer.example/app/MovePaint4and/index.php",
				shadowOf(a).getNextStartedActivity().getDataString());
		shadowOf(a).clickMenuItem(7);
		assertEquals("http://app.developer.example/saiten/and/index.php?mp=4",
				shadowOf(a).getNextStartedActivity().getDataString());
	}

	@Test
	public void menu4OpensHelpAndButton01ClosesIt() {
		shadowOf(a).clickMenuItem(4);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// Button01 dismisses the help. Once the looper has run, the activity's dialogH is cleared.
		d.findViewById(R.id.Button01).performClick();
		assertFalse(d.isShowing());
		shadowOf(a.getMainLooper()).idle();
		assertNull(a.dialogH);
	}

	@Test
	public void helpOpensAgainAfterTheActivityIsRecreatedWhileItShows() {
		shadowOf(a).clickMenuItem(4);
		Dialog old = ShadowDialog.getLatestDialog();
		// recreate() destroys the activity while help is showing. The new instance must build its
		// own dialog rather than show the old one.
		a = ctl.recreate().get();
		shadowOf(a).clickMenuItem(4);
		assertNotSame(old, ShadowDialog.getLatestDialog());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void menu5SwitchesTrainSizeStoresItAndRetitlesTheItem() {
		sized();
		stroke(100, 100, 150, 120);
		waitForTrains(1);
		TrainObject t = tc.trains[0];
		int cars = Globals._TrainType_Bmp[t.TrainType].length;
		// At the normal size a car is a sixth of the width, with one car per image of the type.
		assertEquals(W / 6, t.TrainLen);
		assertEquals(cars, t.TrainNum);
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.MENU7s), menu.findItem(5).getTitle().toString());

		shadowOf(a).clickMenuItem(5);
		// The switch is stored: 1 after the first click, 0 after the second.
		assertEquals(1, Globals.getBsModeVal(a));
		a.onPrepareOptionsMenu(menu);
		assertEquals(a.getString(R.string.MENU7b), menu.findItem(5).getTitle().toString());
		// The small size halves the car length to W/12 and uses eight cars.
		assertEquals(W / 12, t.TrainLen);
		assertEquals(8, t.TrainNum);

		shadowOf(a).clickMenuItem(5);
		assertEquals(0, Globals.getBsModeVal(a));
		assertEquals(W / 6, t.TrainLen);
		assertEquals(cars, t.TrainNum);
	}

	void tap(float x, float y) {
		sleep(35);
		a.sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		sleep(35);
		a.sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		// Idling lets any activity started by the tap be recorded before the test checks it.
		shadowOf(a.getMainLooper()).idle();
	}

	@Test
	public void theIconOpensTheSettingsAndTheShownNewsTheWebPage() throws Exception {
		// No network: the news shows what is stored and asks no server.
		shadowOf((ConnectivityManager)a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		// A news image stored by an earlier start.
		try (FileOutputStream fos = a.openFileOutput(RalrinorNews._NEWS_IMAGE_NAME, Context.MODE_PRIVATE)) {
			// Copies the stub image into app storage, where the news finds it without a download.
			fos.write(Files.readAllBytes(Paths.get("stubs/and/news/MovePaint4EN.png")));
		}
		// This flag tells the news that a stored image exists.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean(RalrinorNews._NEWS_EXISTS, true).commit();
		sized();
		RalrinorNews news = a.sv.news;
		// The 48-px icon at the top left, scaled to 32 px on this 320-wide screen, beside the news.
		assertEquals(new Rect(32, 0, 192, 32), news.rDst);
		tap(16, 16);
		assertEquals(MyActivity_rwd1.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		// Ten seconds on, the render thread shows the news; a touch on it opens the web page.
		news.StartTime -= 11000;
		int shown = Color.rgb(0xe0, 0x40, 0x40);
		for (int i = 0; i < 300 && ShadowFramedSurfaceView.frame.getPixel(100, 16) != shown; i++) sleep(10);
		assertEquals(shown, ShadowFramedSurfaceView.frame.getPixel(100, 16));
		tap(100, 16);
		assertEquals(Intent.ACTION_VIEW, shadowOf(a).getNextStartedActivity().getAction());
		// Neither touch started a stroke.
		assertEquals(0, tc.length);
	}

	@Test
	public void menu6OpensTheSettings() {
		// Menu 6 opens the same settings activity that the icon opens.
		shadowOf(a).clickMenuItem(6);
		assertEquals(MyActivity_rwd1.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}
}
