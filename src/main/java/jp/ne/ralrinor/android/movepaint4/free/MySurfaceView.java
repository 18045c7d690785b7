/*
 * Draws the animation on a transparent surface layered over the window, using its own render
 * thread. surfaceChanged records the size, passes it to the TrainController, loads the logo and
 * icon, and starts the thread. Each run cycle waits for Globals._MoveMillSecond to pass, advances
 * the train unless MoveStop is set, and draws the logo, train, icon and any news banner. Touches
 * on the icon or news go to hanIconTouch; other touches become train touch points, spaced at least
 * 30 ms apart. surfaceDestroyed clears isRun and spins until the thread ends.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class MySurfaceView extends SurfaceView implements SurfaceHolder.Callback,Runnable {
	
	private Context con;

	private Thread thread;
	
	private int MyW,MyH;
	/**
	 * oldTime is when the last frame ran; ms is the time elapsed since then.
	 */
	private long oldTime,nowTime,ms;
	
	/**
	 * Time of the last accepted touch point, used to drop events that arrive too soon.
	 */
	long LastTouchTime;
	
	SurfaceHolder holder;

	private Canvas c;
	
	/**
	 * Volatile because the UI thread clears it while the render thread reads it in its loop.
	 */
	private volatile boolean isRun = false;
	private boolean isStop= false;
	TrainController train=null;
	private boolean isLogoAnimeEnd = false;
	private int LogoCnt = 0;
	private Bitmap bLogo;
	private Rect rLogoSrc; 
			private Rect rLogoDst;
	
	MyView myv;
	
	/**
	 * When true, frames still draw but the train doesn't advance; Stopping toggles it and the next
	 * touch clears it.
	 */
	boolean MoveStop;
	
	// アイコンとニュース
	private Handler hanIconTouch;
	private Bitmap bIcon;
	private Rect rIconSrc;
	private Rect rIconDst;
	RalrinorNews news=null;
	private boolean isNewsDisp = false;
	
	public MySurfaceView(Context c,Handler _hanIconTouch,MyView _myv) {
        super(c);
		
        con = c;
        myv = _myv;
        hanIconTouch = _hanIconTouch;
        
        setClickable(true);
        setFocusable(true);
        // Drawing above the window on a transparent format lets what lies beneath show through the
        // cleared areas.
        setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        getHolder().addCallback(this);
        
        oldTime = System.currentTimeMillis();
		
        train = new TrainController(con);
        
        MoveStop = false;
        isLogoAnimeEnd = false;
        LogoCnt = 0;
		
        
		
    }

	public void shock() {
		Globals.Log("Play");
		if(train!=null) train.TrainClear();
	}

	public void setBsMode(int bsmode) {
		if(train!=null) train.setBsMode(bsmode);
	}
	
	public void Stopping() {
		MoveStop = !MoveStop;
	}
	
	public void changeBackGround() {
		if(train!=null) train.changeBackGround();
	}
	
	public void Resume() {
Globals.Log("Resume2");
		train.Resume();
		isStop = false;
	}
	public void Pause() {
		isStop = true;
Globals.Log("Pause2");
		train.Pause();
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	public void surfaceCreated(SurfaceHolder holder) {
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		MyW = width;
		MyH = height;
Globals.Log("W,H="+MyW+","+MyH);
        train.setSize(MyW, MyH, myv);
       
        // Skipped once the logo has finished, since that bitmap has then been recycled.
        if( !isLogoAnimeEnd ) {
			bLogo = BitmapFactory.decodeResource(con.getResources(), R.drawable.logo);
			rLogoSrc = new Rect(0, 0, bLogo.getWidth(), bLogo.getHeight());
			// Places the logo in the middle third at three-quarters height. For 480x800: x
			// 160..320, y 600..638, since (int)(160*0.24f) is 38.
			rLogoDst = new Rect(MyW*1/3, MyH*3/4, MyW*2/3, MyH*3/4+(int)(MyW*1/3*0.24f));
        }
        // アイコンは左上、ニュースと同じく480px基準で拡大する（一度だけ）
        if( news==null ) {
			bIcon = BitmapFactory.decodeResource(con.getResources(), R.drawable.icon);
			rIconSrc = new Rect(0, 0, bIcon.getWidth(), bIcon.getHeight());
			// Scales the icon by MyW/_BitmapScaleDef, so it grows with the surface width.
			rIconDst = new Rect(0, 0, (int)(bIcon.getWidth()*MyW/Globals._BitmapScaleDef), (int)(bIcon.getHeight()*MyW/Globals._BitmapScaleDef));
			news = new RalrinorNews(con, MyW, MyH, rIconDst);
        }
		// Starts only one thread while running; after surfaceDestroyed, the next surfaceChanged
		// starts a new one.
		if( !isRun ) {
			isRun = true;
			thread = new Thread(this);
			thread.start();
		}
		
	}

	/*
	 * (非 Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
Globals.Log("Destroy!");		
		isRun = false;
		// Busy-waits so the thread can't lock a canvas after the surface is gone.
		while(thread.isAlive()) {}
	    
	}

	/*
	 * (非 Javadoc)
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
Globals.Log("Run!!!");
		while(isRun) {
			nowTime = System.currentTimeMillis();
	        ms = nowTime - oldTime;
	        // While paused, oldTime is not updated, so the first cycle after Resume draws at once.
	        if( isStop || ms<Globals._MoveMillSecond ) {
	        	try {
		        	Thread.sleep(2);
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        	continue;
	        }
			oldTime = nowTime;
			
			if( !MoveStop ) train.moves();
			
	    	// Reset so that, if getting the canvas fails, the post below is skipped and no stale
	    	// canvas is unlocked.
	    	c=null;
	    	holder=null;
	        try {
	        	// SurfaceHolder を取得
	        	holder=getHolder();
	        	// SurfaceHolder から Canvas を取得
	        	c=holder.lockCanvas();
	        	
	        	// 背景を透明にクリア
	        	c.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
	        	
	        	// 内容を描写する
	        	if( !isLogoAnimeEnd ) {
	        		c.drawBitmap(bLogo, rLogoSrc, rLogoDst, null);
	        		LogoCnt++;
	        		// The logo is drawn for _LogoCount+1 frames; the flag keeps the recycled
	        		// bitmap from being drawn again.
	        		if( LogoCnt>Globals._LogoCount ) {
	        			isLogoAnimeEnd = true;
	        			bLogo.recycle();
	        		}
	        	}
	        	
	        	train.draws(c);
	        	
	        	// アイコンと、表示中のニュース
	        	c.drawBitmap(bIcon, rIconSrc, rIconDst, null);
	        	// A displayTiming result of 2 means the banner is visible; the touch handler also
	        	// reads isNewsDisp.
	        	isNewsDisp = ( news.displayTiming(nowTime)==2 );
	        	if( isNewsDisp ) c.drawBitmap(news.bmp, news.rSrc, news.rDst, null);
	        	

	        } catch(Exception e) {
	        	e.printStackTrace();
	        }
	        // Nullで無い場合のみ Unlock して再描画
	        if(holder!=null)if(c!=null)holder.unlockCanvasAndPost(c);
		}
	}

	// タッチ位置を列車に渡す
    @Override
    public boolean onTouchEvent(MotionEvent e) {
    	boolean ret;
    	
    	if(train==null) return super.onTouchEvent(e);
    	
    	// アイコンは設定へ、ニュースはWebへ（バナーなら設定へ）。線は引かない
    	if( e.getAction()==MotionEvent.ACTION_DOWN && rIconDst!=null ) {
    		if( rIconDst.contains((int)e.getX(), (int)e.getY()) ) {
    			hanIconTouch.sendEmptyMessage(0);
    			return super.onTouchEvent(e);
    		}
    		if( isNewsDisp && news.rDst.contains((int)e.getX(), (int)e.getY()) ) {
    			// News sends 1 and a banner sends 0, which is the same message the icon sends.
    			hanIconTouch.sendEmptyMessage(news.isNews ? 1 : 0);
    			return super.onTouchEvent(e);
    		}
    	}
    	
    	// Example: with LastTouchTime at 1000, events up to time 1030 are passed on without adding
    	// a point.
    	if( LastTouchTime+30>=System.currentTimeMillis() ) {
    		ret = super.onTouchEvent(e);
    	} else if(MoveStop) {
Globals.Log("MoveStop hoge");
    		MoveStop = false;
    		ret = super.onTouchEvent(e);
    	} else {
	    	int action = e.getAction();
	    	switch (action) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				train.putTouchPoint(e.getX(),e.getY());
				LastTouchTime = System.currentTimeMillis();
				break;
			}
	    	ret = super.onTouchEvent(e);
    	}
    	
    	return ret;
    }
	
}
