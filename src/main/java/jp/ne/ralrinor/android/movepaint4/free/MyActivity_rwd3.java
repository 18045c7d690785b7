/*
 * Lists each train from GlobalsRewards whose stored flag is not 0 as a row of two buttons, the
 * train image and an on/off image, and toggles that flag between 1 (on) and 2 (off) when either
 * button is tapped. Building waits for the first window-focus callback, so ll1 has a measured size
 * to scale the bitmaps against. The train button's id is index+1000 and the on/off button's id is
 * the index. This lets the shared listener recover the index with id%1000, and lets btnset find
 * the on/off button by the plain index to redraw it.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MyActivity_rwd3 extends Activity{
	/**
	 * Scaled as llx*_margin/Globals._BitmapScaleDef: 5 px when ll1's width equals _BitmapScaleDef.
	 */
	public static final float _margin = 5f;//でんしゃかんのマージン
	boolean isSet = false;
    /**
     * isJpInt selects the language row of the GlobalsRewards tables: 0 for "jp", 1 otherwise.
     */
    boolean isJp;int isJpInt;
    int[] pImg;
	ImageView im1;
	LinearLayout ll1;
	//ボタンデータ
	int llx,lly,id,onoffFlag;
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
        setContentView(R.layout.rwd3);
        //言語(ロケール)判定
        isJp = getString(R.string.Lang).equals("jp");
        isJpInt = isJp?0:1;
        //いも
        pImg = isJp?GlobalsRewards.RwdImgsJp[3]:GlobalsRewards.RwdImgsEn[3];
        im1 = (ImageView)findViewById(R.id.rwd3_imv1);
        ll1 = (LinearLayout)findViewById(R.id.rwd3_ll1);
	}
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Sizing and list building run only on the first focus callback, after layout has given
    	// the views their widths.
    	if(!isSet){
    		isSet = true;
    	    //いも虫サイズ等調整
    	    int x = im1.getWidth();
    	    int y = Globals.getYSize(this, x, pImg[0]);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
    		//---
    		im1.setLayoutParams(lp);//imageViewにLayoutを設定
	    	im1.setImageResource(pImg[0]);
			//=電車
			makeDensya();
    	}
    }
    //----------------
    public void makeDensya(){
    	ll1.removeAllViews();
    	// Measured here, after layout; before the first focus callback both would be 0.
    	llx = ll1.getWidth();lly = ll1.getHeight();
    	int margin = (int)( llx * _margin / Globals._BitmapScaleDef);
		//処理始まり====
    	boolean fstFlag = true;
    	// Index i lines up across _RWD_IMG_SET_TRAINS and _RWD_IMG_SET_TRAINS_TABLE, and becomes
    	// the button ids.
    	for(int i=0;i<GlobalsRewards._RWD_IMG_SET_TRAINS[isJpInt].length;i++){
    		//既存の行が有る分だけ配置
    		int flag = GlobalsRewards.rewardsGetTrain(this,GlobalsRewards._RWD_IMG_SET_TRAINS_TABLE[i]);//0=ロック,1=on,2=off
    		Globals.Log("[SETTING TrainNo("+
    				String.valueOf(GlobalsRewards._RWD_IMG_SET_TRAINS_TABLE[i])+")="+(flag==0?"Lock":flag==1?"On":"OFF"));
    		//0=ロックなら終わり
    		if(flag!=0){
        		//妥当となるflagなら表示＆リスナーセット---
	    		final LinearLayout ll2 = new LinearLayout(this);
	    		//上下マージンがずれないようにしよう　とおもたが共用で
	    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
	    																	LinearLayout.LayoutParams.WRAP_CONTENT);
	    		// The first row gets both a top and a bottom margin, and later rows get only a
	    		// bottom one, so each gap between rows is one margin.
	    		if(fstFlag){lp.setMargins(0,margin,0,margin);
	    		}else{lp.setMargins(0,0,0,margin);}
	    		ll2.setLayoutParams(lp);
	    		ll2.setOrientation(LinearLayout.HORIZONTAL);
	    		//マスターリスナー　共用
				View.OnClickListener ocl = new View.OnClickListener(){
					@Override public void onClick(View v) {
					    	// %1000 maps both buttons to index i: train button 1003 and on/off
					    	// button 3 both give 3.
					    	id = v.getId()%1000;
					    	//もしオンなら、オフ　オフなならオン
				    		onoffFlag = GlobalsRewards.rewardsGetTrain(MyActivity_rwd3.this,
				    				GlobalsRewards._RWD_IMG_SET_TRAINS_TABLE[id]);//0=ロック,1=on,2=off
				    		// Any value other than 1 or 2 is stored back unchanged.
				    		if(onoffFlag==1){onoffFlag=2;
				    		}else if(onoffFlag==2){onoffFlag=1;}
				    		//flagセット
				    		GlobalsRewards.rewardsPutTrain(
				    		MyActivity_rwd3.this,GlobalsRewards._RWD_IMG_SET_TRAINS_TABLE[id], onoffFlag);//セット
	    		    		//ボタン2
	    		    		btnset(onoffFlag,id);
					    }  
	    		};
				//--
				Button btn1 = new Button(this);
				// Each bitmap is sized by Globals.getBitmapOptSize against ll1's width and height,
				// and the button takes that bitmap's exact size.
				Bitmap bmp1 = Globals.getBitmapOptSize(this, GlobalsRewards._RWD_IMG_SET_TRAINS[isJpInt][i], llx, lly);
				btn1.setLayoutParams(new LinearLayout.LayoutParams(bmp1.getWidth(),bmp1.getHeight()));
				btn1.setBackgroundDrawable( new BitmapDrawable(bmp1) );
				// The +1000 keeps train button ids apart from on/off button ids, so btnset matches
				// only the on/off button.
				btn1.setId(i+1000);
				btn1.setOnClickListener(ocl);
				ll2.addView(btn1);	
				Button btn2 = new Button(this);
				// The stored flag indexes _RWD_IMG_ONOFF directly; in this loop it is only
				// nonzero.
				Bitmap bmp2 = Globals.getBitmapOptSize(this, GlobalsRewards._RWD_IMG_ONOFF[flag], llx, lly);
				btn2.setLayoutParams(new LinearLayout.LayoutParams(bmp2.getWidth(),bmp2.getHeight()));
				btn2.setBackgroundDrawable( new BitmapDrawable(bmp2) );
				btn2.setId(i);
				btn2.setOnClickListener(ocl);
				ll2.addView(btn2);
	    		//-------
				ll1.addView(ll2);				
				// Only rows that are actually shown clear the flag, so skipped trains do not use
				// up the first-row margin.
				fstFlag = false;
    		}
    	}	
        //処理おわり====
    }
    //--電車追加/追加後
    public void btnset(int setflag,int cid){
    	//対象のボタンを決めたら≪特定の電車だけ処理すればよい≫
    	for(int i=0;i<ll1.getChildCount();i++){
        	// Each child of ll1 is a row LinearLayout of Buttons built by makeDensya; the search
        	// stops at the first button whose id is cid, for example cid 3 matches the on/off
        	// button of index 3, never train button 1003.
        	LinearLayout cLl = (LinearLayout) ll1.getChildAt(i);
        	for(int j=0;j<cLl.getChildCount();j++){
        		final Button cBt = (Button)cLl.getChildAt(j);
        		if(cBt.getId() == cid){//ビンゴ
        			btnset2(cBt,setflag);
        			return;
        		}
        	}
    	}
    }
    /**
     * Swaps in the new on/off image scaled to the same llx/lly bounds as when the list was built.
     */
    public void btnset2(Button btn2,int setflag){
		Bitmap bmp2 = Globals.getBitmapOptSize(this, GlobalsRewards._RWD_IMG_ONOFF[setflag], llx, lly);
		btn2.setBackgroundDrawable( new BitmapDrawable(bmp2) );
		btn2.invalidate();
    }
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
