/*
 * Fetches an optional news image for the device language, caches it, and tells the caller when to
 * show it or a reward banner. The constructor checks the network and starts a background HEAD
 * request, whose Last-Modified time comes back through a Handler to NwAccessBefRet. Only a time
 * newer than the stored one triggers NwAccess, which downloads the image to a private file and
 * resets the stored display count. Each of these paths ends in settingEnd, which loads the cached
 * image and starts the clock. The caller then polls displayTiming, which returns 0, 1 or 2, with
 * bmp, rSrc and rDst exposed.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class RalrinorNews {
	/*<data thema="MovePaint4">*/
    public static final String _RalrinorNewsURL="http://ad.news.example/and/news/MovePaint4";
    public static final String _NEWS_LAST_MODIFIED="NEWS_LAST_MODIFIED";
    public static final String _NEWS_EXISTS="NEWS_EXISTS";
    public static final String _NEWS_DISPLAY_COUNT="NEWS_DISPLAY_COUNT";
    public static final String _NEWS_IMAGE_NAME="newsimg.png";
    public static final String _NEWS_REWARD_DISP="NEWS_REWARD_DISP";
    /**
     * A cached news image is counted toward this limit once per instance; the count goes back to 0
     * whenever a newer image is downloaded.
     */
    public static final int _DisplayCount_NewsOver=3;
    
    public static void MyLog(String str)
    {
    }

    Context con;
    public Rect rSrc;
    public Rect rDst;
    Rect iconR;
    boolean isStanby;
    int MyW;
    int MyH;
    String sURL;
    String imageUrl;
    long Time;
    long modified;
    Handler hand;
    boolean isExists;
    byte[] imageData = null;
    long StartTime=0;
    public Bitmap bmp=null;
    public boolean isNews=false;
    boolean isJp;
    int isJpInt;
    boolean RwdBanner=false;
    boolean RwdStandby=false;
    boolean PreWrite=false;
    int iTmp=0;
    
	
	public RalrinorNews(Context _con,int W,int H,Rect _iconR)
	{
		con=_con;
		MyW=W;
		MyH=H;
		iconR=_iconR;
		isStanby=false;

		// isExists comes from an earlier run, so an image cached before can still be shown when
		// the network is down or the server has nothing newer.
		isExists = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getBoolean(_NEWS_EXISTS, false);
		int count = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getInt(_NEWS_DISPLAY_COUNT, 0);
		MyLog("Exists="+isExists+", Count="+count);
		
		ConnectivityManager cm = (ConnectivityManager)con.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network, both requests are skipped and settingEnd still shows a cached
		// image if one is under the limit.
		if (cm.getActiveNetworkInfo()==null)
		{
			settingEnd();
			MyLog("[END] No Net");
			return;
		}
		
		isJp =(con.getResources().getConfiguration().locale.getLanguage().equals("ja"));
		// Indexes the reward banner table: row 0 for Japanese, row 1 for any other language.
		isJpInt=isJp?0:1;
    	// The system property movepaint4.newsURL points the app at another news server.
    	imageUrl=System.getProperty("movepaint4.newsURL", RalrinorNews._RalrinorNewsURL)+(isJp?"JP":"EN")+".png";
    	// A Handler built with no Looper argument binds to the constructing thread, so the HEAD
    	// result is handled on that thread, which must have a Looper.
    	Handler han=new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					NwAccessBefRet((Long) msg.obj);
				}
			};
		NwAccessBef(imageUrl,han);
	}

	/**
	 * Asks only for headers to learn the image's Last-Modified time in milliseconds; 0 is posted
	 * when the status is not 200, the request fails, or the header is missing or does not parse.
	 */
	public void NwAccessBef(String _url,Handler _hand)
	{
		sURL=_url;
		hand=_hand;
		modified=0;	// 0:NotGet
		Thread th=new Thread(new Runnable(){
			public void run()
			{
				try {
					HttpClient cli=new DefaultHttpClient();
					HttpParams cliparam=cli.getParams();
					HttpConnectionParams.setConnectionTimeout(cliparam,5000);
					HttpConnectionParams.setSoTimeout(cliparam,5000);
					HttpHead method = new HttpHead(sURL);
					method.setHeader("Connection", "Keep-Alive");
					HttpResponse res=cli.execute(method);
					MyLog("Response code="+res.getStatusLine().getStatusCode());
					if (res.getStatusLine().getStatusCode()!=200)
					{
						throw new Exception("StatusCode!="+res.getStatusLine().getStatusCode());
					}
					Header[] heads=res.getAllHeaders();
					for (int i=0;i<heads.length;i++)
					{
						MyLog("Header("+i+")="+heads[i].getName()+":"+heads[i].getValue());
						if (heads[i].getName().equals("Last-Modified"))
						{
							try{
								// Locale.ENGLISH keeps English day and month names parseable on a
								// device set to another language.
								SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss z",Locale.ENGLISH);
								Date dt=sdf.parse(heads[i].getValue());
								modified=dt.getTime();
								MyLog("Last-Modified OK! date="+modified);
							}catch(Exception e){
								MyLog("*** Exception! Date format error="+e.toString());
							}
						}
					}
				} catch (Exception e) {
					MyLog("*** Response Exception! err="+e.toString());
					e.printStackTrace();
				}
				Message msg=new Message();
				msg.obj=new Long(modified);
				hand.sendMessage(msg);
			}
		});
		th.start();
	}	
	
	public void NwAccessBefRet(Long time)
	{
		MyLog("----- Date Get! Time="+time);
		if (time==0)
		{
			MyLog("[END] Time=NotGet(0)");
			settingEnd();
			return;
		}
		long lastModified=PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getLong(_NEWS_LAST_MODIFIED, 0);
		MyLog("----- LastTime="+lastModified);
		// A server time no newer than the stored one means the cached image is current, so the
		// download is skipped.
		if (time<=lastModified)
		{
			MyLog("[END] Time<=LastModified("+time+"<="+lastModified+")");
			settingEnd();
			return;
		}

		NwAccess(imageUrl,time);
	}

	/**
	 * Stores the image and the server time with a display count of 0; settingEnd then runs on this
	 * worker thread whether or not the download succeeded.
	 */
	public void NwAccess(String _url,long time)
	{
		sURL=_url;
		Time=time;
		Thread th=new Thread(new Runnable(){
			public void run()
			{
				try {
					HttpClient cli=new DefaultHttpClient();
					HttpParams cliparam=cli.getParams();
					HttpConnectionParams.setConnectionTimeout(cliparam,5000);
					HttpConnectionParams.setSoTimeout(cliparam,5000);
					HttpGet method = new HttpGet(sURL);
					method.setHeader("Connection", "Keep-Alive");
					HttpResponse res=cli.execute(method);
					MyLog("Response code="+res.getStatusLine().getStatusCode());
					if (res.getStatusLine().getStatusCode()!=200)
					{
						throw new Exception("StatusCode!=200");
					}
					
					imageData=EntityUtils.toByteArray(res.getEntity());
					MyLog("----- Data Get! size="+imageData.length);
					FileOutputStream fos=con.openFileOutput(RalrinorNews._NEWS_IMAGE_NAME,Context.MODE_PRIVATE);
					fos.write(imageData);
					fos.close();
					SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit();
					ed.putBoolean(_NEWS_EXISTS, true);
					ed.putLong(_NEWS_LAST_MODIFIED, Time);
					ed.putInt(_NEWS_DISPLAY_COUNT, 0);
					ed.commit();
					isExists=true;
					MyLog("----- Data save OK! ----- Time="+Time);
				} catch (Exception e) {
					MyLog("*** Response Exception! err="+e.toString());
					e.printStackTrace();
				}
				MyLog("[END] Network End");
				settingEnd();
			}
		});
		th.start();
	}
	
	/**
	 * Loads the cached image only while its display count is under the limit, then marks setup
	 * complete and starts the clock that displayTiming measures from.
	 */
	public void settingEnd()
	{
		if (isExists)
		{
			int count = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getInt(_NEWS_DISPLAY_COUNT, 0);
			if (count>=_DisplayCount_NewsOver)
			{
				isExists=false;
			}
			else
			{
				try {
					FileInputStream fis=con.openFileInput(RalrinorNews._NEWS_IMAGE_NAME);
					byte[] b=new byte[fis.available()];
					fis.read(b);
					fis.close();
					bmp=BitmapFactory.decodeByteArray(b,0,b.length);
					int bX=bmp.getWidth();
					int bY=bmp.getHeight();
					// Both sides are scaled by the screen width over _BitmapScaleDef, keeping the
					// aspect ratio; the image sits right of iconR, aligned to its top.
					int bX2=(int)(bX*MyW/Globals._BitmapScaleDef);
					int bY2=(int)(bY*MyW/Globals._BitmapScaleDef);
					rSrc=new Rect(0,0,bX,bY);	// origin
					rDst=new Rect(iconR.right,iconR.top,iconR.right+bX2,iconR.top+bY2);	// scaled to screen width
				} catch (Exception e) {
					isExists=false;
					e.printStackTrace();
				}
			}
		}
		isStanby=true;
		StartTime=System.currentTimeMillis();
	}
	
	// Returns 0: nothing to show, 1: about to show, 2: showing
	public int displayTiming(long now)
	{
		// Polled with the current time in milliseconds; with news, 6 to 10 s after StartTime
		// returns 1, and 10 to 20 s returns 2 and sets isNews.
		if (!isStanby || StartTime==0)
		{
			return 0;
		}
		
		try{
			if (isExists && now>=(StartTime+6000) && now<(StartTime+10000L))
			{
				return 1;
			}
			if (isExists && now>=(StartTime+10000L) && now<=(StartTime+20000L))
			{
				isNews=true;
				return 2;
			}
			if (now>(StartTime+20000L))
			{
				// Runs once per instance after 20 s: counts this showing toward the limit, frees
				// the news bitmap and reads whether reward banners may be shown.
				if (!PreWrite)
				{
					PreWrite=true;
					isNews=false;
					if (isExists)
					{
						int count = PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getInt(_NEWS_DISPLAY_COUNT, 0);
						if (count<_DisplayCount_NewsOver)
						{
							SharedPreferences.Editor ed=PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).edit();
							ed.putInt(_NEWS_DISPLAY_COUNT, count+1);
							ed.commit();
						}
					
					}
					if (bmp != null) bmp.recycle();
					RwdBanner=PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getBoolean(_NEWS_REWARD_DISP, true);
					MyLog("[RwdBanner place1] NEWS_REWARD_DISP="+RwdBanner);
					RwdStandby=false;
				}
				if (RwdBanner)
				{
					// Seconds since StartTime modulo 180 repeat a banner cycle, so the first
					// begins at 180 s; for 361500 ms, 361 % 180 = 1 falls in seconds 0 to 3, so a
					// random banner is loaded once and 1 is returned, while seconds 4 to 14 return
					// 2.
					iTmp=((int)((now-StartTime)/1000))%180;
					if (iTmp>=0 && iTmp<4)
					{
						if (!RwdStandby)
						{
							RwdStandby=true;
							bmp=BitmapFactory.decodeResource(con.getResources(),GlobalsRewards._RWD_HANSOKU_BANNERE[isJpInt][Globals.RandomNum(GlobalsRewards._RWD_HANSOKU_BANNERE[isJpInt].length)]);
							int bX=bmp.getWidth();
							int bY=bmp.getHeight();
							int bX2=(int)(bX*MyW/Globals._BitmapScaleDef);
							int bY2=(int)(bY*MyW/Globals._BitmapScaleDef);
							rSrc=new Rect(0,0,bX,bY);	// origin
							rDst=new Rect(iconR.right,iconR.top,iconR.right+bX2,iconR.top+bY2);	// scaled to screen width
							MyLog("RwdStadBy=true!");
						}
						return 1;
					}
					else if (iTmp>=4 && iTmp<=14)
					{
						return 2;
					}
					else if (iTmp>14 && RwdStandby)
					{
						// After second 14 the banner is freed once and the flag reread, so a
						// change takes effect from the next cycle; outside all windows 0 is
						// returned.
						MyLog("RwdStadBy=false!");
						if (bmp != null) bmp.recycle();
						RwdBanner=PreferenceManager.getDefaultSharedPreferences(con.getApplicationContext()).getBoolean(_NEWS_REWARD_DISP, true);
						MyLog("[RwdBanner place2] NEWS_REWARD_DISP="+RwdBanner);
						RwdStandby=false;
					}
				}
			}
		}catch(Exception e){
			MyLog("displayTiming*** Try-catch Exception!"+e.toString());
			e.printStackTrace();
		}
		return 0;
	}
	/*</data>*/
}
