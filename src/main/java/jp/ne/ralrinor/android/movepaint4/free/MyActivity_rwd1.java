/*
 * Shows a reward menu screen: one image and six image buttons whose pictures come from the
 * language-specific entry 1 of the reward image tables. Sizes cannot be computed in onCreate
 * because views have no width yet, so the first window focus change measures each view's width,
 * derives a height for its image and sets both. Five buttons open other reward screens or a web
 * page, and the only menu item closes the screen.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class MyActivity_rwd1 extends Activity {
    
	Button bt0,bt1,bt2,bt3,bt4,bt5;
	ImageView im1;
	
	/**
	 * Index 0 is the top image and indices 1 to 6 are the six buttons, so the chosen row needs at
	 * least seven entries.
	 */
	int[] pImg;
	
	boolean isJp;
	
	/**
	 * Guards onWindowFocusChanged so sizing and listener setup run only on the first focus change,
	 * not each time focus returns.
	 */
	boolean isSet=false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		//全画面
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//ロックしない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		setContentView(R.layout.rwd1);



        
	    isJp = getString(R.string.Lang).equals("jp");
        //images
        pImg = isJp ? GlobalsRewards.RwdImgsJp[1] : GlobalsRewards.RwdImgsEn[1];
        
        
        bt0 = (Button)findViewById(R.id.rwd1_btn0);
        bt1 = (Button)findViewById(R.id.rwd1_btn1);
        bt2 = (Button)findViewById(R.id.rwd1_btn2);
        bt3 = (Button)findViewById(R.id.rwd1_btn3);
        bt4 = (Button)findViewById(R.id.rwd1_btn4);
        bt5 = (Button)findViewById(R.id.rwd1_btn5);
        im1 = (ImageView)findViewById(R.id.rwd1_imv1);


    }
	
	//画像セットはここから

	@Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(!isSet){
        	isSet = true;
        	int x = im1.getWidth();
        	// Height derived from the laid-out width and the image resource, so the image keeps
        	// its shape at the screen's width.
        	int y = Globals.getYSize(this,x,pImg[0]);
			LayoutParams lp = new LinearLayout.LayoutParams(x,y);
			im1.setLayoutParams(lp);
			im1.setImageResource(pImg[0]);
			//buttons
			Button[] bts = {bt0,bt1,bt2,bt3,bt4,bt5};
			// Button i takes image i+1, since pImg[0] is used by the top image.
			for(int i=0;i<bts.length;i++){
				x = bts[i].getWidth();
				y = Globals.getYSize(this,x,pImg[i+1]);
				
				lp = new LinearLayout.LayoutParams(x,y);
				
				
				bts[i].setLayoutParams(lp);
				bts[i].setBackgroundResource(pImg[i+1]);
			}
			//onClickListener
			
			//button
			bt0.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					// bt0 and bt2 both open the same rwd2 screen.
					Intent it = new Intent(MyActivity_rwd1.this, MyActivity_rwd2.class);
					MyActivity_rwd1.this.startActivity(it);
				}
			});
			bt1.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(MyActivity_rwd1.this, MyActivity_rwdG1.class);
				    MyActivity_rwd1.this.startActivity(it);
				}
			});
			bt2.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(MyActivity_rwd1.this, MyActivity_rwd2.class);
				    MyActivity_rwd1.this.startActivity(it);
				}
			});
			bt3.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(MyActivity_rwd1.this, MyActivity_rwd3.class);
				    MyActivity_rwd1.this.startActivity(it);
				}
			});
			bt4.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					Intent it = new Intent(MyActivity_rwd1.this, MyActivity_rwd4.class);
				    MyActivity_rwd1.this.startActivity(it);
				}
			});
			bt5.setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
			    	// Japanese users get the site's default page, others the English page.
			    	String s = isJp ? "http://www.developer.example/app/MovePaint4and/" :
			    		"http://www.developer.example/app/MovePaint4and/index_en.php";
			    	Intent it = new Intent(Intent.ACTION_VIEW,Uri.parse(s));
			    	MyActivity_rwd1.this.startActivity(it);

				}
			});
        }

    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    menu.add(Menu.NONE, 1, Menu.NONE, R.string.MENU6);
	    return true; 
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    if(item.getItemId()==1){
	    	// The single menu item closes this screen and returns to the one that opened it.
	    	finish();
	    }
	    return super.onOptionsItemSelected(item);
	}
    
}
