/*
 * Walks the settings and reward screens as a user would, starting each one from MyActivity's menu
 * 6 and opening the intent that each click starts. The point service is driven through
 * TapjoyConnect's static setters for the balance and a forced failure, which unpaid() resets after
 * every test because static state outlives it. Point queries answer through the main looper, so
 * await() alternates idling the looper with short sleeps until a condition holds. The dialog
 * helpers read and press the latest AlertDialog, which while a query runs is the sending dialog.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlagsImpl;
import com.android.sdksandbox.flags.Flags;
import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TapjoyConnect;

import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

/** The settings screens, each reached from MyActivity's menu 6 as a person would. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest {

	@After
	public void unpaid() {
		// Otherwise the static balance and failure would carry into the next test.
		TapjoyConnect.setTapPoints(0);
		TapjoyConnect.setFailure(null);
	}

	/** Opens the screen that from has just started, lays it out and gives it focus. */
	static <T extends Activity> ActivityController<T> controller(Activity from, Class<T> cls) {
		// Takes the intent the previous screen just started and checks that it targets cls, so a
		// wrong button fails here.
		Intent it = shadowOf(from).getNextStartedActivity();
		assertEquals(cls.getName(), it.getComponent().getClassName());
		// Gives the window focus after setup, as the system does once a screen is shown.
		return Robolectric.buildActivity(cls, it).setup().windowFocusChanged(true);
	}

	static <T extends Activity> T open(Activity from, Class<T> cls) {
		return controller(from, cls).get();
	}

	static MyActivity_rwd1 settings() {
		MyActivity a = Robolectric.buildActivity(MyActivity.class).setup().get();
		shadowOf(a).clickMenuItem(6);
		return open(a, MyActivity_rwd1.class);
	}

	static <T extends Activity> T fromSettings(int button, Class<T> cls) {
		MyActivity_rwd1 s = settings();
		((Button)s.findViewById(button)).performClick();
		return open(s, cls);
	}

	static void await(BooleanSupplier done) {
		// Up to 500 rounds of idling plus 10 ms, about 5 s. The final idle and assert make a
		// timeout fail clearly.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(done.getAsBoolean());
	}

	static int bg(View v) {
		Bitmap b = ((BitmapDrawable)v.getBackground()).getBitmap();
		// One pixel of the background bitmap is enough to tell the on image from the off image.
		return b.getPixel(2, 2);
	}

	static void ok() {
		// Presses OK, then idles so that the message the dialog sends is handled.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String lastMessage() {
		// String.valueOf turns a null message into "null" rather than throwing.
		return String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	/** Whether the latest dialog (the sending one while a query runs) has been closed. */
	static boolean closed() {
		return !ShadowAlertDialog.getLatestAlertDialog().isShowing();
	}

	@Test
	public void settingsSizesItsImagesAndEachButtonOpensItsScreen() {
		MyActivity_rwd1 s = settings();
		// 480x96 title and 480x80 buttons at the 320-px width.
		assertEquals(64, s.im1.getLayoutParams().height);
		assertEquals(53, s.bt3.getLayoutParams().height);
		// bt0 and bt2 both open the shop.
		Object[][] opens = {{s.bt0, MyActivity_rwd2.class}, {s.bt1, MyActivity_rwdG1.class},
				{s.bt2, MyActivity_rwd2.class}, {s.bt3, MyActivity_rwd3.class}, {s.bt4, MyActivity_rwd4.class}};
		for (Object[] o : opens) {
			((Button)o[0]).performClick();
			assertEquals(((Class<?>)o[1]).getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());
		}
		s.bt5.performClick();
		Intent web = shadowOf(s).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		assertEquals("http://www.developer.example/app/MovePaint4and/index_en.php", web.getDataString());
		// Menu item 1 closes the settings screen.
		shadowOf(s).clickMenuItem(1);
		assertTrue(s.isFinishing());
	}

	@Test
	@Config(qualifiers = "ja")
	public void japaneseSettingsOpenTheJapanesePage() {
		MyActivity_rwd1 s = settings();
		// With ja, the settings take their images from the Japanese table.
		assertEquals(GlobalsRewards.RwdImgsJp[1][0], s.pImg[0]);
		s.bt5.performClick();
		assertEquals("http://www.developer.example/app/MovePaint4and/", shadowOf(s).getNextStartedActivity().getDataString());
	}

	@Test
	public void shopShowsTheBalanceAndSendsTooFewPointsToGetPoints() {
		MyActivity_rwd2 shop = fromSettings(R.id.rwd1_btn0, MyActivity_rwd2.class);
		// The point image is set only once the balance query has answered.
		await(() -> shop.im2.getDrawable() != null);
		// All eight shop trains are locked, so each has a buy button and the warning is hidden.
		assertEquals(8, shop.ll1.getChildCount());
		assertEquals(View.INVISIBLE, shop.im3.getVisibility());
		assertEquals(0, shop.mypoint);
		// The last button costs more than the zero balance, so the no-points message shows. Its OK
		// leads to the get-points screen.
		shop.ll1.getChildAt(7).performClick();
		assertEquals(shop.getString(R.string._MSG_NOPOINT), lastMessage());
		ok();
		assertEquals(MyActivity_rwdG1.class.getName(),
				shadowOf(shop).getNextStartedActivity().getComponent().getClassName());
	}

	/** The leftmost column of the point image that holds the balance's cyan text. */
	static int textLeft(MyActivity_rwd2 shop) {
		Bitmap b = ((BitmapDrawable)shop.im2.getDrawable()).getBitmap();
		// Scans columns from the left and returns the first that has a pixel with green above 150.
		for (int x = 0; x < b.getWidth(); x++)
			for (int y = 0; y < b.getHeight(); y++)
				if (Color.green(b.getPixel(x, y)) > 150) return x;
		return -1;
	}

	/** Whether the point image shows this balance, drawn as the shop draws it. */
	static boolean shows(MyActivity_rwd2 shop, int points) {
		Bitmap b = BitmapFactory.decodeResource(shop.getResources(), shop.pImg[1]);
		// A decoded resource bitmap is immutable, so a mutable copy is needed to draw on it.
		b = b.copy(b.getConfig(), true);
		// Draws with the same call and position the shop uses, so sameAs can compare the two
		// images pixel for pixel.
		Globals.drawTextR(new Canvas(b), 440, b.getHeight()/2, String.valueOf(points));
		return b.sameAs(((BitmapDrawable)shop.im2.getDrawable()).getBitmap());
	}

	@Test
	public void shopSpendsPointsToUnlockATrainAndRequeriesAfterPause() {
		TapjoyConnect.setTapPoints(1500);
		MyActivity_rwd1 s = settings();
		s.bt0.performClick();
		ActivityController<MyActivity_rwd2> ctl = controller(s, MyActivity_rwd2.class);
		MyActivity_rwd2 shop = ctl.get();
		await(() -> shows(shop, 1500) && !PreferenceManager.getDefaultSharedPreferences(shop)
				.getBoolean(RalrinorNews._NEWS_REWARD_DISP, true));
		int wide = textLeft(shop);
		// Points seen: the news stops showing the shop's banners.
		assertFalse(PreferenceManager.getDefaultSharedPreferences(shop)
				.getBoolean(RalrinorNews._NEWS_REWARD_DISP, true));
		// The first button is type 13, for 1000 points.
		shop.ll1.getChildAt(0).performClick();
		assertEquals(shop.getString(R.string._MSG_SPEND_CHECK), lastMessage());
		ok();
		// 1500 - 1000 = 500. The unlocked train's button goes away, leaving 7.
		await(() -> shop.ll1.getChildCount() == 7 && shows(shop, 500)
				&& lastMessage().equals(shop.getString(R.string._MSG_SPEND_OK)));
		assertEquals(1, GlobalsRewards.rewardsGetTrain(shop, 13));
		assertEquals(500, shop.mypoint);
		assertEquals(shop.getString(R.string._MSG_SPEND_OK), lastMessage());
		// Drawn right-aligned, the 3-digit 500 starts further right than the 4-digit 1500, which
		// shows the image was redrawn.
		assertTrue(textLeft(shop) > wide);
		// A spend the service refuses shows its error and unlocks nothing (the last button: type 20, 400 points).
		TapjoyConnect.setFailure("refused");
		// Index 6 is the last of the seven buttons left.
		shop.ll1.getChildAt(6).performClick();
		ok();
		await(() -> lastMessage().equals(shop.getString(R.string._MSG_CANT_SPEND_POINT) + "refused"));
		assertEquals(0, GlobalsRewards.rewardsGetTrain(shop, 20));
		TapjoyConnect.setFailure(null);
		// Back from pause, the balance is asked again.
		TapjoyConnect.setTapPoints(900);
		// With the balance changed to 900, pause and resume make the shop ask again and close its
		// sending dialog.
		ctl.pause().resume();
		await(() -> shop.mypoint == 900 && closed());
	}

	@Test
	public void shopWithEverythingBoughtShowsTheWarning() {
		// Marks every shop train as bought, so the shop has nothing left to sell.
		for (int t : GlobalsRewards._RWD_IMG_BUY_TRAINS_TABLE)
			GlobalsRewards.rewardsPutTrain(RuntimeEnvironment.getApplication(), t, 1);
		MyActivity_rwd2 shop = fromSettings(R.id.rwd1_btn2, MyActivity_rwd2.class);
		assertEquals(0, shop.ll1.getChildCount());
		assertEquals(View.VISIBLE, shop.im3.getVisibility());
		// The warning is laid out at its computed width, im3w.
		assertEquals(shop.im3w, shop.im3.getLayoutParams().width);
	}

	@Test
	public void shopRetriesAFailedQueryTwiceThenShowsAnError() {
		TapjoyConnect.setFailure("down");
		long t0 = System.currentTimeMillis();
		MyActivity_rwd2 shop = fromSettings(R.id.rwd1_btn0, MyActivity_rwd2.class);
		await(() -> lastMessage().equals(shop.getString(R.string._MSG_CANT_CONNECT_TAPJOY)));
		// The two retries are spaced so that the error shows no sooner than 3 s after the shop
		// opens.
		assertTrue(System.currentTimeMillis() - t0 >= 3000);
	}

	@Test
	public void shopRetrySucceedsOnceTheServiceAnswers() throws Exception {
		TapjoyConnect.setFailure("down");
		TapjoyConnect.setTapPoints(700);
		MyActivity_rwd2 shop = fromSettings(R.id.rwd1_btn0, MyActivity_rwd2.class);
		// Lets the first query fail, then brings the service back in time for a retry.
		Thread.sleep(500);
		TapjoyConnect.setFailure(null);
		await(() -> shop.mypoint == 700 && closed());
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
	}

	@Test
	public void shopWithNoNetworkShowsAnError() {
		MyActivity_rwd1 s = settings();
		// The network is removed before the shop opens, so its first check finds none.
		shadowOf((ConnectivityManager)s.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		s.bt0.performClick();
		MyActivity_rwd2 shop = open(s, MyActivity_rwd2.class);
		// There is no waiting here: the no-network message is already showing once the shop has
		// been set up.
		assertEquals(shop.getString(R.string._MSG_NONET), lastMessage());
	}

	@Test
	public void trainSwitchesFlipTheStoredFlagAndTheMainScreenFollows() {
		// Type 14 is bought, so it is listed and switched on.
		GlobalsRewards.rewardsPutTrain(RuntimeEnvironment.getApplication(), 14, 1);
		MyActivity_rwd3 on = fromSettings(R.id.rwd1_btn3, MyActivity_rwd3.class);
		// The 16 first trains and the bought one; the other shop trains are locked.
		assertEquals(17, on.ll1.getChildCount());
		LinearLayout row = (LinearLayout)on.ll1.getChildAt(0);
		Button picture = (Button)row.getChildAt(0), onoff = (Button)row.getChildAt(1);
		// The first row belongs to type 14, since clicking its picture changes type 14. Its
		// picture button has id 1001.
		assertEquals(1001, picture.getId());
		int green = bg(onoff);
		// Either button in the row toggles the flag between 1 and 2 and swaps the switch image.
		picture.performClick();
		assertEquals(2, GlobalsRewards.rewardsGetTrain(on, 14));
		assertNotEquals(green, bg(onoff));
		// A train switched off (2) drops out of the list the main screen picks from.
		assertFalse(Arrays.stream(GlobalsRewards.makeNowOkObject(on)).anyMatch(t -> t == 14));
		onoff.performClick();
		assertEquals(1, GlobalsRewards.rewardsGetTrain(on, 14));
		assertEquals(green, bg(onoff));
	}

	@Test
	public void informationFitsItsImageToTheWidth() {
		MyActivity_rwd4 info = fromSettings(R.id.rwd1_btn4, MyActivity_rwd4.class);
		// Fitted to the 320 width, the image is 64 px high.
		assertEquals(320, info.im1.getLayoutParams().width);
		assertEquals(64, info.im1.getLayoutParams().height);
		shadowOf(info).clickMenuItem(1);
		assertTrue(info.isFinishing());
	}

	static MyActivity_rwdG1 getPoints() {
		// At sdk 35 the host's sandbox flag must be off for a child activity's window.
		FakeFeatureFlagsImpl f = new FakeFeatureFlagsImpl(new FeatureFlagsImpl());
		f.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		// Replaces the static FEATURE_FLAGS, through reflection, with a fake that has the flag
		// off.
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", f);
		return fromSettings(R.id.rwd1_btn1, MyActivity_rwdG1.class);
	}

	@Test
	public void getPointsWaitsForTheVideoThenShowsTheOffersInside() {
		MyActivity_rwdG1 g = getPoints();
		LinearLayout ll = g.findViewById(R.id.rwdG1_ll);
		assertEquals(64, g.findViewById(R.id.rwdG1_imv1).getLayoutParams().height);
		assertEquals(40, g.findViewById(R.id.rwdG1_imv2).getLayoutParams().height);
		// At 4.5 s the list is still empty. By 5 s the offers view has been added as a child
		// activity.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
		assertEquals(0, ll.getChildCount());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ll.getChildCount());
		assertTrue(g.getLocalActivityManager().getActivity("TJCOffersWebView") instanceof TJCOffersWebView);
		shadowOf(g).clickMenuItem(1);
		assertTrue(g.isFinishing());
	}

	@Test
	public void videoReadyEndsTheWaitEarly() {
		MyActivity_rwdG1 g = getPoints();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		// videoReady makes the offers appear 1 s after opening, well before the 5-s wait.
		g.videoReady();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertEquals(1, ((LinearLayout)g.findViewById(R.id.rwdG1_ll)).getChildCount());
	}

	@Test
	public void dialogsPassOnlyOkToTheHandler() {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		// An array, so the anonymous handler can count the messages it gets.
		int[] got = {0};
		Handler h = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) { got[0]++; }
		};
		MyDialog.SendingDialogOKNG(a, "sure?", h);
		// OK on the first dialog sends one message.
		ok();
		assertEquals(1, got[0]);
		MyDialog.SendingDialogOKNGcustmize(a, "sure?", h, "Go");
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Go", d.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// The negative button sends nothing.
		d.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		MyDialog.ErrorDialog(a, "error", h);
		// Back on the error dialog sends nothing either, so the count stays at 1.
		ShadowAlertDialog.getLatestAlertDialog().onBackPressed();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got[0]);
	}
}
