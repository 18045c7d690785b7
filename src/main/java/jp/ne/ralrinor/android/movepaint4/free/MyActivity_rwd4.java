/*
 * Shows one image chosen by language, sized once on the first window-focus callback to the width
 * the layout gave it, with a menu item that closes the screen.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.media.AudioManager;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MyActivity_rwd4 extends Activity{
	boolean isSet = false;
    /**
     * True when the Lang string is "jp"; it picks the Jp or En row of the reward images.
     */
    boolean isJp;
    int[] pImg;
	ImageView im1;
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
        setContentView(R.layout.rwd4);
        //言語(ロケール)判定
        isJp = getString(R.string.Lang).equals("jp");
        //いも
        pImg = isJp?GlobalsRewards.RwdImgsJp[4]:GlobalsRewards.RwdImgsEn[4];
        im1 = (ImageView)findViewById(R.id.rwd4_imv1);
	}
    @Override public void onWindowFocusChanged(boolean hasFocus) {
    	super.onWindowFocusChanged(hasFocus);
    	// Runs once; widths are still 0 before the first focus callback.
    	if(!isSet){
    		isSet = true;
    	    //いも虫サイズ等調整
    	    int x = im1.getWidth();
    	    // The width comes from the layout and Globals.getYSize computes the matching height
    	    // for this image.
    	    int y = Globals.getYSize(this, x, pImg[0]);
    		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(x,y);//レイアウトオブジェクト作成、サイズの設定
    		//---
    		im1.setLayoutParams(lp);//imageViewにLayoutを設定
	    	im1.setImageResource(pImg[0]);
    	}
    }
    //----------------
    //メニュー============
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		// Item id 1 is the one onOptionsItemSelected matches to close the screen.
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
