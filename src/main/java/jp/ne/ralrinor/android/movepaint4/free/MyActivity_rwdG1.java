/*
 * Shows a rewards screen with two localized images and then embeds the Tapjoy offers page below
 * them, once a video ad reports ready or a wait runs out. onCreate connects to Tapjoy, starts
 * video ad loading with this activity as the notifier, and builds a Handler that polls every 500
 * ms. The first window focus sizes the images, shows a waiting spinner and sends the first poll.
 * videoReady clears the waiting flag, and the next poll then calls waitout, which removes the
 * spinner and hosts the offers activity inside this group's layout.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.ActivityGroup;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tapjoy.TJCOffersWebView;
import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyConnectCore;
import com.tapjoy.TapjoyVideoNotifier;

public class MyActivity_rwdG1 extends ActivityGroup implements TapjoyVideoNotifier {
	
	/**
	 * Makes the image setup and the polling start only on the first focus change, not on every
	 * later one.
	 */
	boolean setFlag =false;

	/**
	 * Cleared by videoReady; the handler checks it on its next tick.
	 */
	boolean waiting;
	/**
	 * Counts handler ticks, so the wait is capped at ten 500 ms ticks, about 5 s after the first
	 * focus.
	 */
	int waitCount;
	Handler han;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
//		画面フルスクリーン化
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		setContentView(R.layout.rwdg1);
		
		TapjoyConnect.requestTapjoyConnect(getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY");
		// Uses the instance created by requestTapjoyConnect, so the connect call must come first.
		TapjoyConnect.getTapjoyConnectInstance().initVideoAd(this);

//		動画のロード開始 (最大10回、500ms間隔で待つ)
		waiting = true;
		waitCount = 0;
		han = new Handler(){
			 public void handleMessage(Message msg) {
				 waitCount++;
				 Globals.Log("[ACT_rwdG1] waiting...");
			     // Example: with no videoReady, waitCount reaches 10 on the tenth tick, so the
			     // else branch runs waitout; if waiting turned false earlier, waitout runs on that
			     // tick instead.
			     if( waiting && waitCount<10 ) han.sendEmptyMessageDelayed(0, 500);
			     else {
					 Globals.Log("[ACT_rwdG1] over!");
			    	 waitout();	 
			     }
			 }
		};
	}
	
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if( !setFlag ) {
	    	setFlag = true;

			boolean isJp = getString(R.string.Lang).equals("jp");
			
			int[] imgs;
			// Row 5 of each table holds this screen's image pair.
			if(isJp) imgs = GlobalsRewards.RwdImgsJp[5];
			else  imgs = GlobalsRewards.RwdImgsEn[5];
	
			ImageView im1 = (ImageView) findViewById(R.id.rwdG1_imv1);
			ImageView im2 = (ImageView) findViewById(R.id.rwdG1_imv2);
			int x,y;
			// Widths are only known after layout, which is why sizing happens on focus and not in
			// onCreate; each height comes from Globals.getYSize using the width and the image.
			x = im1.getWidth();
			y = Globals.getYSize(this, x, imgs[0]);
			im1.setLayoutParams(new LinearLayout.LayoutParams(x,y));
			im1.setImageResource(imgs[0]);
			x = im2.getWidth();
			y = Globals.getYSize(this, x, imgs[1]);
			im2.setLayoutParams(new LinearLayout.LayoutParams(x,y));
			im2.setImageResource(imgs[1]);
			
			MyDialog.SendingDialog2(this, true);
			han.sendEmptyMessageDelayed(0, 500);
		}
	}
	
	// 待ち終了後、Tapjoyのオファー画面を埋め込む
	public void waitout() {
		MyDialog.SendingDialog2(this,false);
		Intent intent = new Intent(MyActivity_rwdG1.this, TJCOffersWebView.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.putExtra("USER_ID", TapjoyConnectCore.getUserID());
		intent.putExtra("URL_PARAMS", TapjoyConnectCore.getURLParams());
		// The offers activity runs inside this ActivityGroup, and its window's decor view is
		// attached to the layout, so the page appears embedded in this screen.
		Window w = getLocalActivityManager().startActivity("TJCOffersWebView",intent);
		LinearLayout ll = (LinearLayout)findViewById(R.id.rwdG1_ll);
		ll.addView(w.getDecorView());
	}


	@Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        menu.add(0, 1, 0, R.string.MENU6);  //Close(メニュー::終了)
    	return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        case 1:
            // There is no break, so the selection still falls through to the superclass call.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }		

	public void videoComplete() {
		Globals.Log("[ACT_rwdG1] videoComplete");
	}
	public void videoError(int statusCode) {
		Globals.Log("[ACT_rwdG1] videoError");
	}
	public void videoReady() {
		Globals.Log("[ACT_rwdG1] videoReady");
		 
         // Ends the polling early; waitout runs on the next handler tick.
         waiting = false;
	}

	
}
