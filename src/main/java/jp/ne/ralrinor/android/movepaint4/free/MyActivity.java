/*
 * Hosts the main drawing screen: it stacks a MyView under a MySurfaceView, starts an ad component
 * and turns accelerometer readings into shake events for the surface view. The surface view gets a
 * Handler through which it asks this activity to open the settings screen or the web page, and the
 * options menu leads to the same actions plus background, help and mode switches. Lifecycle
 * methods keep the surface view, the sensor listener and the ad component in step: resumed and
 * registered in onResume, paused and unregistered in onPause, and the ad component released in
 * onDestroy.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import java.util.List;

public class MyActivity extends Activity implements SensorEventListener{
	MyView mv;
	
	private int counter=0;
	/**
	 * Last reading per axis; -1 marks an axis with no earlier sample, so the first event only
	 * records values and adds nothing to shock.
	 */
	private float xx=-1,yy=-1,zz=-1;
	
	SensorManager sm;
	
	
	//ヘルプ用ダイアログ
	public Dialog dialogH;
	MySurfaceView sv;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	
        super.onCreate(savedInstanceState);
        
        
        Globals.Log("onCreate");
        
		//全画面
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Window features must be requested before setContentView, which comes a few lines below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		//ロックしない
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        
        
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		//
		setContentView(R.layout.ad);
	    
        // Created on the main thread, so messages sent by the surface view are handled there: what
        // 0 opens settings, any other value opens the web page.
        Handler han = new Handler(){
        	public void handleMessage(Message msg){
        		//メッセージを受ける
        		if(msg.what==0)putSetting();
        		else putRalrinorWeb();
        	}
        };
        
        
		//自分作成のViewクラスを使う
        
        mv = new MyView(this);
        
        
	    // The surface view receives the handler and the background view so it can reach both.
	    sv = new MySurfaceView(this,han,mv);

	    
	    LinearLayout llb = (LinearLayout)findViewById(R.id.id_llb);
		LinearLayout llf = (LinearLayout)findViewById(R.id.id_llf);

		
		llb.addView(mv);
		llf.addView(sv);
	    



		sm = (SensorManager)getSystemService(SENSOR_SERVICE); // SensorManager を取得する
		LinearLayout ads = (LinearLayout)findViewById(R.id.ads);
		atechad = new RalrinorAdTabV2(this, this, ads);
	    // Ad component is created once here; onResume, onRestart, onPause and onDestroy drive its
	    // later states.
	    atechad.start();
        

		
    }
    
	private RalrinorAdTabV2 atechad;
    
	
    @Override
    protected void onResume(){
    	Globals.Log("Resume1");
    	super.onResume();
    	sv.Resume();
    	
    	atechad.resume();

        // 加速度センサーを取得
    	List<Sensor> sen1 = sm.getSensorList(Sensor.TYPE_ACCELEROMETER);
    	
    	// Registers only when the device reports an accelerometer; on devices without one no shake
    	// events are ever produced.
    	if (sen1.size() > 0){
    		sm.registerListener(this, sen1.get(0), SensorManager.SENSOR_DELAY_UI);
    	}
    	
    }
    
    @Override
    protected void onRestart(){
 	    Globals.Log("onRestart");
 	    super.onRestart();
 	   atechad.restart();
 	    
 	    
     }
    
    
    @Override
    protected void onPause(){
    	Globals.Log("Pause");
    	super.onPause(); 
    	sv.Pause();
    	
    	// Paired with the registration in onResume so readings stop while the screen is not
    	// visible.
    	sm.unregisterListener(this);
    	
    	atechad.stop();
    }
    
    @Override
    protected void onDestroy(){
    	Globals.Log("onDestroy");
    	super.onDestroy();
    	atechad.destroy();
    	// Cleared so onKeyDown and the menu handler, which check for null, fall back to default
    	// behaviour after destruction.
    	atechad = null;
    }
	
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
    
	@Override
	public void onSensorChanged(SensorEvent ev) {
    	if (ev.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
    		float x = ev.values[SensorManager.DATA_X];
    		float y = ev.values[SensorManager.DATA_Y];
    		float z = ev.values[SensorManager.DATA_Z];
    		
    		// Sum of absolute changes on all three axes since the previous event, e.g. deltas of
    		// 4, 5 and 2 give 11.
    		float shock = 0;
    		
    		
		    if(xx==-1){
		    	xx=x;
		    }
		    else{
		    	shock += Math.abs(xx-x);
		    	xx=x;
		    }
    		
    		if(yy==-1){
		    	yy=y;
		    }
		    else{
		    	shock += Math.abs(yy-y);
		    	yy=y;
		    }
    		
    		if(zz==-1){
		    	zz=z;
		    }
		    else{
		    	shock += Math.abs(zz-z);
		    	zz=z;
		    }
		    
		    //shockの判定
		    if(shock>=10)counter++;
		    else counter--;
		    
		    if(counter<0)counter=0;
		    // Fires after the counter passes 3, i.e. at its fourth net strong event, then restarts
		    // counting so one shake does not trigger repeatedly.
		    if(counter>3){
		    	sv.shock();
		    	counter=0;
		    }
    	}
    
	}

	
	
	@Override 
	public boolean onKeyDown(int keyCode, KeyEvent event){
	  boolean result = false;

	  Log.d("hoge","keyDown");

	  if (keyCode == KeyEvent.KEYCODE_BACK || 
			  keyCode == KeyEvent.KEYCODE_SEARCH) {
		  
		  // While the ad component reports isBead, Back and Search show its finish screen and
		  // return false instead of taking the default action.
		  if(atechad!=null && atechad.isBead == true){
			  atechad.showFinish();
			  result = false;
		  }
		  else{
			  result = super.onKeyDown(keyCode, event);
		  }
		  
	  }
	  else {
	    result = super.onKeyDown(keyCode, event);
	  }

	  return result;
	}   
	
	
	//Menu
    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    super.onCreateOptionsMenu(menu);
	    menu.add(Menu.NONE, 1, Menu.NONE, R.string.MENU1);
	    menu.add(Menu.NONE, 2, Menu.NONE, R.string.MENU2);
	    menu.add(Menu.NONE, 3, Menu.NONE, R.string.MENU4);
	    menu.add(Menu.NONE, 4, Menu.NONE, R.string.MENU3);
	    // Item 5's title depends on the stored mode and is refreshed every time the menu is shown
	    // in onPrepareOptionsMenu.
	    menu.add(Menu.NONE, 5, Menu.NONE, getBsmodeId());
	    menu.add(Menu.NONE, 6, Menu.NONE, R.string.MENU5);
	    menu.add(Menu.NONE, 7, Menu.NONE, R.string.MENUSAITEN);
	    return true; 
	} 
	
	private int getBsmodeId(){
		if(Globals.getBsModeVal(this)==0)return R.string.MENU7s;
		else return R.string.MENU7b;
	}
    
	@Override
	public boolean onPrepareOptionsMenu(Menu menu){
		// Assumes item 5 exists, which onCreateOptionsMenu always adds.
		MenuItem mn = menu.findItem(5);
		mn.setTitle(getBsmodeId());
		return super.onPrepareOptionsMenu(menu);
	}
	    

	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
	    // Item 1 exits the same way as the Back key: through the ad finish screen when available,
	    // otherwise finish().
	    if(item.getItemId()==1){
	    	if(atechad!=null && atechad.isBead == true){
	    		atechad.showFinish();
	    	}
	    	else{
	    		finish();
	    	}
	    }
	    else if(item.getItemId()==2){
	    	sv.changeBackGround();
	    }
	    else if(item.getItemId()==3){
	    	putRalrinorWeb();
	    }
	    else if(item.getItemId()==4){
	    	PutHelpDialog();
	    }
	    else if(item.getItemId()==5){
	    	int bsmode;
	    	// Toggles between mode 0 and 1, stores the new value, then applies it to the surface
	    	// view.
	    	if(Globals.getBsModeVal(this)==0)bsmode = 1;
	    	else bsmode = 0;

	    	Globals.putBsModeVal(this, bsmode);
	    	
	    	if(sv!=null)sv.setBsMode(bsmode);
	    }
	    else if(item.getItemId()==6){
	    	putSetting();
	    }
	    else if(item.getItemId()==7){
	    	Intent it;
	    	// The Lang resource picks the Japanese page when it is "jp" and the English page
	    	// otherwise.
	    	if(this.getResources().getText(R.string.Lang).equals("jp")){
	    		it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app.developer.example/saiten/and/index.php?mp=4"));
	    	}
	    	else{
	    		it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://app.developer.example/saiten/and/index_en.php?mp=4"));
	    	}
	    	startActivity(it);
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	
	
	public void putSetting(){
		//設定画面を開く
		Intent it = new Intent(this, MyActivity_rwd1.class);
	    startActivity(it);
	}
	
	public void putRalrinorWeb(){
		Intent it;
    	if(this.getResources().getText(R.string.Lang).equals("jp")){
    		it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.developer.example/app/MovePaint4and/index.php"));
    	}
    	else{
    		it = new Intent(Intent.ACTION_VIEW,Uri.parse("http://www.developer.example/app/MovePaint4and/index_en.php"));
    	}
	    startActivity(it);
	}
	
	
	public void PutHelpDialog(){
		//ダイアログ
		if(dialogH==null){
			dialogH = new Dialog(this);
			dialogH.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialogH.setContentView(R.layout.help);
			dialogH.findViewById(R.id.Button01).setOnClickListener(new OnClickListener(){
				public void onClick(View v) {
					dialogH.dismiss();
				}
			});
			dialogH.setOnDismissListener(new OnDismissListener(){
				public void onDismiss(DialogInterface dialog) {
					dialogH=null;
				}
			});
			dialogH.setCancelable(true);
			dialogH.show();
		}
	}
	
}
