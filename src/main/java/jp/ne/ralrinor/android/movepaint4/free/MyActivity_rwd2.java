/*
 * Shows the user's Tapjoy point balance drawn onto an image, and lists one button for each train
 * in GlobalsRewards that is still locked, so that a tap can spend points to unlock that train.
 * Sizing and setup run once, on the first window-focus callback, because view widths are known
 * only after layout. That pass builds the train buttons, shows "-" as the balance and calls
 * connect() to fetch the points. Tapjoy results arrive through getUpdatePoints,
 * getSpendPointsResponse and their failure callbacks. They reach the UI only by messages to the
 * four Handlers built in onCreate, which run on the thread that created them. mypoint and
 * spendTarget carry state from a button tap to the later Tapjoy response.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tapjoy.TapjoyConnect;
import com.tapjoy.TapjoyEarnedPointsNotifier;
import com.tapjoy.TapjoyNotifier;
import com.tapjoy.TapjoySpendPointsNotifier;

public class MyActivity_rwd2 extends Activity
    implements TapjoyNotifier,TapjoySpendPointsNotifier,TapjoyEarnedPointsNotifier{
	/**
	 * The margin is x*_margin/Globals._BitmapScaleDef, so it scales with view width: it is 30 px
	 * when the width equals _BitmapScaleDef and 60 px at twice that width.
	 */
	public static final float _margin = 30f;//いも
	/**
	 * Top gap between train buttons, scaled by ll1's width in the same way as _margin; makeDensya
	 * skips it for table index 0.
	 */
	public static final float _margin2 = 10f;//電車間マージン
    /**
     * isJpInt selects the language row of the GlobalsRewards tables: 0 when Lang is "jp", 1
     * otherwise.
     */
    boolean isJp;int isJpInt;
    /**
     * Image resource ids: indices 0–3 go to im1..im4 and index 4 is bt1's background; index 1 is
     * also decoded again in pointDisp so the balance can be drawn on it.
     */
    int[] pImg;
	ImageView im1,im2,im3,im4;//いもむし、ポイント、注意、金電車
	LinearLayout ll1;
	Button bt1;
	/**
	 * Makes the sizing in onWindowFocusChanged run only on the first focus change, not on every
	 * later gain or loss of focus.
	 */
	boolean isSet = false;
	/**
	 * Saved at first sizing so makeDensya can restore im3 after it has collapsed it to 0x0.
	 */
	int im3w,im3h;//注意サイズ保持用
	/**
	 * Consecutive getTapPoints failures since the last connect(), which resets it;
	 * getUpdatePointsFailed compares it with GlobalsRewards._ReTryError.
	 */
	int ErrorCount;
	/**
	 * Table index of the train being bought, set in unlockOk and read in getSpendPointsResponse,
	 * so only one spend should be in flight at a time.
	 */
	int spendTarget;//押された場所
	Handler hanDlg,hanErr,hanPoi,hanImg;
	/**
	 * Starts false so the first onResume does not fetch; the focus pass does that. onPause sets it
	 * so that each return from pause fetches again.
	 */
	boolean connect = false; 
	/**
	 * Last balance from Tapjoy, and 0 until the first response, so before then every train click
	 * takes the not-enough-points branch.
	 */
	int mypoint;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //ステータスバー消去
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //タイトルバー消去
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        //ディムロック
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);//スリープ禁止
        //音量ボタンでメディア　音量を変える
    	setVolumeControlStream(AudioManager.STREAM_MUSIC);
        setContentView(R.layout.rwd2);
        isJp = getString(R.string.Lang).equals("jp");
        isJpInt = isJp?0:1;
        //いも
        pImg = isJp?GlobalsRewards.RwdImgsJp[2]:GlobalsRewards.RwdImgsEn[2];
        im1 = (ImageView)findViewById(R.id.rwd2_imv1);//いもむし
        im2 = (ImageView)findViewById(R.id.rwd2_imv2);//ポイント
        im3 = (ImageView)findViewById(R.id.rwd2_imv3);//キケン！
        im4 = (ImageView)findViewById(R.id.rwd2_imv4);//きんでんしゃ
        bt1 = (Button)findViewById(R.id.rwd2_btn1);//もっとポイント　GoTo >rwdG1
        ll1 = (LinearLayout)findViewById(R.id.rwd2_ll1);//でんしゃとボタンが並ぶLL
        //-----ハンドラ
       	hanDlg = new Handler(){@Override
	    	public void handleMessage(Message msg) 
	    	{
       			// msg.what != 0 is the show flag; every send to hanDlg here is
       			// sendEmptyMessage(0), which hides the sending dialog that connect() and unlockOk
       			// open.
       			MyDialog.SendingDialog(MyActivity_rwd2.this,msg.what!=0);
	    	}        		
       	};
       	hanErr = new Handler(){@Override
       		public void handleMessage(Message msg){
       			MyDialog.ErrorDialog(MyActivity_rwd2.this, (String) msg.obj);
       		}        		
       	};
       	hanPoi = new Handler(){@Override
       		public void handleMessage(Message msg){
       			pointDisp( (String) msg.obj);
       		}        		
       	};
       	hanImg = new Handler(){@Override
       		public void handleMessage(Message msg){
       			makeDensya();
       		}        		
       	};
        //Tapjoy関係------------
    	TapjoyConnect.requestTapjoyConnect( this.getApplicationContext(), "YOUR_TAPJOY_APP_ID", "YOUR_TAPJOY_SECRET_KEY" );                    
	}
    /**
     * Widths are still zero in onCreate, so the sizing waits for the first focus callback after
     * layout.
     */
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	if(!isSet){
    		GlobalsRewards.MyLog("onWindowFocusChanged");
    		isSet = true;
    	    //いも虫サイズ等調整
    		ImageView[] ims = {im1,im2,im3,im4};
    		for(int i=0;i<ims.length;i++){
	    	    // Each image keeps the width the layout gave it, and Globals.getYSize computes the
	    	    // matching height for that width and image.
	    	    int x = ims[i].getWidth();
	    	    int y = Globals.getYSize(this, x, pImg[i]);
	    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
	    		//お尻見切れ対策
	    		if(i==1){lp.setMargins(0,0,0,(int)(x*_margin/Globals._BitmapScaleDef));}//ポイントイモ
	    		else if(i==2){im3w=x;im3h=y;}//注意
	    		ims[i].setLayoutParams(lp);//imageViewにLayoutを設定
		    	ims[i].setImageResource(pImg[i]);
    		}
    		//ボタンサイズ調整
    		int x = bt1.getWidth();
    		int y = Globals.getYSize(this, x, pImg[4]);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
    		// The top margin separates the button from the images above it, and uses the same
    		// width-scaled formula as the point image's bottom margin.
    		lp.setMargins(0,(int)(x*_margin/Globals._BitmapScaleDef),0,0);//ボタン
    		bt1.setLayoutParams(lp);
    		bt1.setBackgroundResource(pImg[4]);
			//ボタン動作
    		bt1.setOnClickListener(new OnClickListener() { 
    			public void onClick(View v){
		            // Opens the same MyActivity_rwdG1 screen as pointUpOk.
		            Intent it = new Intent(MyActivity_rwd2.this,MyActivity_rwdG1.class);
		            startActivity(it);
    			}
    		});
    		//-----
    		//でんしゃを並べる
			makeDensya();
    		//ポイントイモ、ポイント初期化
    		pointDisp("-");
    		// Runs after makeDensya and the placeholder balance, so the sending dialog opens over
    		// a screen that is already laid out.
    		connect();
    	}
    }
    //pause/resume-----
    @Override
    protected void onPause(){//ポーズしたら再接続フラグON
    	connect = true;
    	super.onPause();
    }
    @Override
    protected void onResume(){
    	// On the first resume connect is still false, so this does not duplicate the fetch made by
    	// the focus pass.
    	if(connect){//ポーズからの復帰では　常に接続多重チェック
    		connect = true;//改めてセット
    		connect();
    	}
    	super.onResume();
    }
    //Connect-------
    public void connect(){GlobalsRewards.MyLog("connect");
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo ni = cm.getActiveNetworkInfo();
        // With no active network, only an error dialog appears: no sending dialog and no request,
        // so the balance display is left as it was.
        if(ni==null){MyDialog.ErrorDialog(this, getString(R.string._MSG_NONET));return;}
        // Resetting here gives each connect() a full set of retries.
        ErrorCount = 0;
        MyDialog.SendingDialog(this, true);
        // The result comes back through getUpdatePoints or getUpdatePointsFailed, and either path
        // ends by hiding the dialog opened above.
        TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);
    }
    //point更新
    public void pointDisp(String sPoint){GlobalsRewards.MyLog("PointDisp");
		//いも虫にポイントを描く
	    Bitmap bmp = BitmapFactory.decodeResource( getResources(), pImg[1] );
	    int bmpX = bmp.getWidth();
	    int bmpY = bmp.getHeight();
	    // Bitmaps decoded from resources are immutable and a Canvas needs a mutable one, so a
	    // mutable copy is drawn on and the decoded original is recycled.
	    Bitmap bmp2 = bmp.copy(bmp.getConfig(), true);//コピー作る
	    bmp.recycle();
	    //描き込み
		Canvas cnv = new Canvas(bmp2);//キャンバスを作って
		// Draws in the bitmap's own pixels, at x 440 and at half the height, before the bitmap is
		// scaled into the view.
		Globals.drawTextR(cnv,440,bmpY/2,sPoint);//かく
	    //ポイントイモ設置
	    int x = im2.getWidth();
	    // Keeps the decoded bitmap's aspect ratio: for an 800x400 bitmap in a 300 px wide view, y
	    // = 300*(400/800) = 150.
	    int y = (int)( x * ((float)bmpY / bmpX) );
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
		// Repeats the bottom margin from the first sizing, so redrawing the balance does not shift
		// the layout.
		lp.setMargins(0,0,0,(int)(x*_margin/Globals._BitmapScaleDef));//お尻
		im2.setLayoutParams(lp);
		im2.setImageBitmap(bmp2);
    }
    //----------------
    public void makeDensya(){GlobalsRewards.MyLog("makeDensya");
    	// Clearing first lets okfinish rebuild the list after a purchase without leaving duplicate
    	// buttons.
    	ll1.removeAllViews();
	    int aliveCount = 0;
		//処理始まり====
	    //でんしゃとボタンを設置
    	int x = ll1.getWidth();
    	// Index i lines up across _RWD_IMG_BUY_TRAINS, _RWD_IMG_BUY_TRAINS_TABLE and
    	// _RWD_POINT_BUY_TRAINS, and the button id carries it into the click handler.
    	for(int i=0;i<GlobalsRewards._RWD_IMG_BUY_TRAINS[isJpInt].length;i++){
    		int flag = GlobalsRewards.rewardsGetTrain(this,GlobalsRewards._RWD_IMG_BUY_TRAINS_TABLE[i]);//0=ロック,lock
    		// Only locked trains (flag 0) get a button, so trains already bought drop out of the
    		// list.
    		if(flag==0){//ロックのみ処理！
    			aliveCount++;
    			Button btn = new Button(this);
    			int y = Globals.getYSize(this, x, GlobalsRewards._RWD_IMG_BUY_TRAINS[isJpInt][i]);
        		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
        		// The test is on table index, not on shown position: if train 0 is already bought,
        		// the first button shown still gets the top gap.
        		if(i!=0){lp.setMargins(0,(int)(x*_margin2/Globals._BitmapScaleDef),0,0);//ボタン
        		}
        		btn.setLayoutParams(lp);
        		btn.setBackgroundResource( GlobalsRewards._RWD_IMG_BUY_TRAINS[isJpInt][i] );
        		// The id is the table index, which the click handler reads back to look up the
        		// price and the train.
        		btn.setId(i);
    			//ボタン動作
    			//ボタンクリック イベント 
    			btn.setOnClickListener(new OnClickListener() { 
    				public void onClick(View v){
    					int id = v.getId();
    					// Example: with mypoint 50 and a price of 100, the user gets a dialog
    					// whose OK leads to pointUpOk instead of a spend.
    					if(mypoint<GlobalsRewards._RWD_POINT_BUY_TRAINS[id]){//ポイント不足ならダイアログ
    						Handler HanNext = new Handler(){@Override
            		    		public void handleMessage(Message msg) 
            		    		{pointUpOk();}        		
            		    	};
            		    	MyDialog.SendingDialogOKNGcustmize(
    	            			MyActivity_rwd2.this,
    	            			getString(R.string._MSG_NOPOINT),
    	            			HanNext,getString(R.string._MSG_POINTUPBUTTON));
    					}else{//ロック解除できる　だからダイアログ
    						// Price and index are copied into finals so the confirm handler can
    						// pass them to unlockOk after the dialog.
    						final int p = GlobalsRewards._RWD_POINT_BUY_TRAINS[id];//なんぼ　定数よね
    						final int pos = id;//押したところ
    						Handler HanNext = new Handler(){@Override
            		    		public void handleMessage(Message msg) 
            		    		{unlockOk(p,pos);}        		
            		    	};
            		    	MyDialog.SendingDialogOKNG(
    	            			MyActivity_rwd2.this,
    	            			getString(R.string._MSG_SPEND_CHECK),HanNext);
    					}
    				} 
    			});
    			ll1.addView(btn);
    		}
    	}
    	//ロックが残っていたら注意マークを消す、全部買っちゃってたら出す
    	if(aliveCount>0){
    	    // While any train is locked, im3 is set to 0x0 as well as hidden, so it takes no space
    	    // under the buttons.
    	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(0,0);
    	    im3.setLayoutParams(lp);
    	    im3.setVisibility(View.INVISIBLE); 
    	    //-----
    	}else{
    	    // When every train is bought, im3 gets back the size saved in onWindowFocusChanged and
    	    // is shown.
    	    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(im3w,im3h);
    	    im3.setLayoutParams(lp);
    	    im3.setVisibility(View.VISIBLE);
    	}
        //処理おわり====
    }
    /**
     * Shared end of a successful fetch or spend: it stores the balance, then posts the display
     * update and the dialog hide to the Handlers.
     */
    public void putPoint(String currencyName,int pointTotal){GlobalsRewards.MyLog("putPoint");//ポイントセット(共通)Handler終ったのでDlg消す
    	mypoint = pointTotal;
    	// The first positive balance writes the news flag as false once; later calls read false
    	// and skip the write.
    	if(pointTotal>0){
    		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() );
    		if(pref.getBoolean(RalrinorNews._NEWS_REWARD_DISP, true)){
    			Globals.Log("[Point>0]! Set NEWS_REWARD_DISP = false!");
    			 SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences( getApplicationContext() ).edit();
    		     ed.putBoolean(RalrinorNews._NEWS_REWARD_DISP, false);
    		     ed.commit();
    		}
    	}
    	// The text goes through hanPoi, so pointDisp runs on the Handler's thread.
    	Message msg = new Message();msg.obj = String.valueOf(pointTotal);hanPoi.sendMessage(msg);//ポイント表示
    	hanDlg.sendEmptyMessage(0);//Dlg消す
    }
    /**
     * Reached after _ReTryError failed fetches in a row; it hides the dialog and shows the
     * connection error.
     */
    public void errorfinish(){GlobalsRewards.MyLog("errorfinish");//ポイント取得が更新する前に３回以上失敗
		hanDlg.sendEmptyMessage(0);//Dlg消す
        Message msg = new Message();
        msg.obj = getString(R.string._MSG_CANT_CONNECT_TAPJOY);
    	hanErr.sendMessage(msg);
    }
    /**
     * putPoint has already queued the dialog hide, so this only queues the list rebuild and then
     * the success message, which are handled in that order.
     */
    public void okfinish(){GlobalsRewards.MyLog("okfinish");
    	//DLGは次にとってつけたからここでは不要
        Message msg = new Message();
        hanImg.sendEmptyMessage(0);//デンシャ再作成！
        msg.obj = getString(R.string._MSG_SPEND_OK);
    	hanErr.sendMessage(msg);
    }
    /**
     * The error text from Tapjoy is appended to the localized message.
     */
    public void errorfinish2(String error){GlobalsRewards.MyLog("errorfinish2");
		hanDlg.sendEmptyMessage(0);//Dlg消す
        Message msg = new Message();
        msg.obj = getString(R.string._MSG_CANT_SPEND_POINT)+error;
    	hanErr.sendMessage(msg);//こっちは違う　エラー分ついてるので
    }
	//----ここまで共通
    
    @Override public void getUpdatePoints(final String currencyName,final int pointTotal) {
		GlobalsRewards.MyLog("[T]getUpdatePoints");//ポイント値更新後
		putPoint(currencyName,pointTotal);
    }
    @Override public void getUpdatePointsFailed(String error) {
    	GlobalsRewards.MyLog("[T]getUpdatePointsFailed");//更新に失敗
		// Example: if _ReTryError were 3, the first two failures each wait _WaitTime ms on the
		// callback's thread and ask again, and the third calls errorfinish.
		ErrorCount++;
		if(ErrorCount>=GlobalsRewards._ReTryError){
			errorfinish();
		}else{
			try{
			Thread.sleep(GlobalsRewards._WaitTime);
			}catch(Exception e){}
			TapjoyConnect.getTapjoyConnectInstance().getTapPoints(this);	
		}
    }
	//ポイント購入----------------------------	
    @Override public void getSpendPointsResponse(final String currencyName,final int pointTotal) {
    	GlobalsRewards.MyLog("[T]getSpendPointsResponse");
		// The train is stored as 1 before the balance is shown and before okfinish rebuilds the
		// list, so the rebuild no longer shows it as locked.
		GlobalsRewards.rewardsPutTrain(this,GlobalsRewards._RWD_IMG_BUY_TRAINS_TABLE[spendTarget], 1);//セット
		putPoint(currencyName,pointTotal);
		okfinish();//終わり
    }
    @Override public void getSpendPointsResponseFailed(String error) {
        GlobalsRewards.MyLog("[T]getSpendPointsResponseFailed");
        errorfinish2(error);
    }

	// APP内通貨を獲得を通知
	@Override
	public void earnedTapPoints(int amount) {
		// Only logs; the balance shown is updated through getUpdatePoints, not here.
		GlobalsRewards.MyLog("[T]earnedTapPoints");
	}
	public void unlockOk(int p,int pos){//スペンド確認からほんとに使うよ
		// spendTarget must be set before the request, because getSpendPointsResponse reads it to
		// know which train to store.
		spendTarget = pos;//更新は終わり次第
    	MyDialog.SendingDialog(this, true);
		TapjoyConnect.getTapjoyConnectInstance().spendTapPoints(p, this);	
	}
	public void pointUpOk(){//ポイントほしいね
		Intent it = new Intent(this,MyActivity_rwdG1.class);
        startActivity(it);
	}
    
    //==================================================================================
    //メニュー============
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected matches to finish the activity.
		menu.add(0, 1, 0, R.string.MENU6);//かえる
		return true;
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()){
		// After finish() the call still falls through to super's result.
		case 1:finish();//かえる
		break;}
		return super.onOptionsItemSelected(item);
	}	
}
