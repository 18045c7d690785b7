/*
 * Checks the pure helpers the main screen rests on: mapping a touch to a keypad-numbered ninth of
 * the screen, pushing stroke ends off screen, measuring a stroke and resampling it into one-pixel
 * steps, and the stored per-train flags that decide which trains may run. Each test builds its own
 * inputs. The flags go through the Robolectric application, which is fresh for each test, so every
 * test starts from the defaults.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the main screen rests on: screen thirds, stroke ends, path points, allowed trains. */
@RunWith(RobolectricTestRunner.class)
public class GlobalsTest {
	/**
	 * Robolectric's application context; the train flags below are read and written through it.
	 */
	final Context con = RuntimeEnvironment.getApplication();

	@Test
	public void getNearPointNumbersTheThirdsLikeAKeypad() {
		// 300x300: thirds end at 100 and 200; a point on a boundary goes to the first third.
		assertEquals(7, Globals.getNearPoint(300, 300, 0, 0));
		// 100 lies on the first boundary, so it stays in the first column and the top row, which
		// is key 7, the keypad's top-left.
		assertEquals(7, Globals.getNearPoint(300, 300, 100, 100));
		assertEquals(8, Globals.getNearPoint(300, 300, 150, 10));
		assertEquals(9, Globals.getNearPoint(300, 300, 299, 10));
		assertEquals(4, Globals.getNearPoint(300, 300, 10, 150));
		assertEquals(5, Globals.getNearPoint(300, 300, 150, 150));
		// y = 200 is on the second boundary, so it is still the middle row, giving 6 rather than
		// 3.
		assertEquals(6, Globals.getNearPoint(300, 300, 250, 200));
		// Just past 200 is the bottom row, whose left key is 1.
		assertEquals(1, Globals.getNearPoint(300, 300, 10, 201));
		assertEquals(2, Globals.getNearPoint(300, 300, 150, 299));
		assertEquals(3, Globals.getNearPoint(300, 300, 250, 250));
		// Off screen to the left or above counts as the right column or the bottom row.
		assertEquals(6, Globals.getNearPoint(300, 300, -5, 150));
		assertEquals(2, Globals.getNearPoint(300, 300, 150, -5));
	}

	@Test
	public void setXYedgePutsStrokeEndsOffScreenBeyondTheNearestSide() {
		TrainController tc = new TrainController(con);
		tc.setSize(300, 600, new MyView(con));
		// One touch in each ninth of a 300x600 screen, left to right and top to bottom.
		float[][] touches = {{10, 10}, {150, 10}, {290, 10}, {10, 300}, {150, 300}, {290, 300}, {10, 590}, {150, 590}, {290, 590}};
		// Start points sit 200 px beyond the nearest side: a side column gives -200 or 300 + 200 =
		// 500, the bottom row 600 + 200 = 800, and a middle touch keeps its own coordinate on that
		// axis. The centre touch (150, 300) is expected at (500, 800), the same as the
		// bottom-right corner.
		float[][] starts = {{-200, -200}, {150, -200}, {500, -200}, {-200, 300}, {500, 800}, {500, 300}, {-200, 800}, {150, 800}, {500, 800}};
		for (int i = 0; i < touches.length; i++) {
			// Slot 0 is a start point, so every offset here is 200 px.
			tc.SetXYedge(0, touches[i][0], touches[i][1]);
			assertEquals(starts[i][0], tc.X[0], 0f);
			assertEquals(starts[i][1], tc.Y[0], 0f);
		}
		// An end point lies 768 px out, a start point 200 px.
		tc.SetXYedge(7, 10, 10);
		assertEquals(-768f, tc.X[7], 0f);
		assertEquals(-768f, tc.Y[7], 0f);
		// A slot outside the stroke's 50 is left alone.
		tc.SetXYedge(50, 10, 10);
		tc.SetXYedge(-1, 10, 10);
		// X[0] still holds 500 from the last pass of the loop, at (290, 590), so neither
		// out-of-range call wrote slot 0.
		assertEquals(500f, tc.X[0], 0f);
	}

	@Test
	public void getLineNumAddsTheSegmentLengthsRounded() {
		// Segment (0,0)-(3,4) is 5 long and (3,4)-(3,10) is 6 long, which makes 11.
		assertEquals(11, Globals.GetLineNum(3, new float[]{0, 3, 3}, new float[]{0, 4, 10}));
		// The one segment is 1.5 long, which rounds to 2.
		assertEquals(2, Globals.GetLineNum(2, new float[]{0, 1.5f}, new float[]{0, 0}));
		// A single point has no segment, so the length is 0.
		assertEquals(0, Globals.GetLineNum(1, new float[]{7}, new float[]{7}));
	}

	@Test
	public void setLineNumSpreadsTheStrokeIntoOnePixelSteps() {
		short[] x2 = new short[20], y2 = new short[20];
		// The four points go 4 down, then 3 across, then repeat (3, 4).
		int n = Globals.SetLineNum(4, new float[]{0, 0, 3, 3}, new float[]{0, 4, 4, 4}, x2, y2);
		// 4 px down and 3 px across give a point a pixel after the first; a repeated point still gives one.
		assertEquals(9, n);
		assertArrayEquals(new short[]{0, 0, 0, 0, 0, 1, 2, 3, 3}, Arrays.copyOf(x2, n));
		assertArrayEquals(new short[]{0, 1, 2, 3, 4, 4, 4, 4, 4}, Arrays.copyOf(y2, n));
		// A path longer than the room stops when the room is full.
		short[] small = new short[4];
		// A 100-px line into a 4-slot buffer returns the buffer's length and fills it with x =
		// 0..3.
		assertEquals(4, Globals.SetLineNum(2, new float[]{0, 100}, new float[]{0, 0}, small, new short[4]));
		assertArrayEquals(new short[]{0, 1, 2, 3}, small);
	}

	@Test
	public void trainFlagsDefaultToBaseOnAndShopLockedAndOnlyOnTrainsAreAllowed() {
		for (int i = 0; i < Globals._TrainTypeNum; i++)
			assertEquals("type " + i, i >= 13 && i <= 20 ? 0 : 1, GlobalsRewards.rewardsGetTrain(con, i));
		// The list holds, in ascending order, every type whose flag is 1.
		assertArrayEquals(new int[]{0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 21, 22, 23},
				GlobalsRewards.makeNowOkObject(con));
		// A bought train (1) joins, a train switched off (2) leaves, in both key ranges.
		GlobalsRewards.rewardsPutTrain(con, 17, 1);
		// Type 20 was never in the list, so switching it off changes nothing; types 3 and 22 do
		// drop out.
		GlobalsRewards.rewardsPutTrain(con, 20, 2);
		GlobalsRewards.rewardsPutTrain(con, 3, 2);
		GlobalsRewards.rewardsPutTrain(con, 22, 2);
		assertEquals(1, GlobalsRewards.rewardsGetTrain(con, 17));
		assertEquals(2, GlobalsRewards.rewardsGetTrain(con, 3));
		assertArrayEquals(new int[]{0, 1, 2, 4, 5, 6, 7, 8, 9, 10, 11, 12, 17, 21, 23},
				GlobalsRewards.makeNowOkObject(con));
		// With every type off, the result is an empty array.
		for (int i = 0; i < Globals._TrainTypeNum; i++) GlobalsRewards.rewardsPutTrain(con, i, 2);
		assertEquals(0, GlobalsRewards.makeNowOkObject(con).length);
	}
}
