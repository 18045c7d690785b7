/*
 * Keeps a screen-sized RGB_565 bitmap that MyView displays and onto which a path is drawn. A
 * redraw runs MakeLineInit to clear the bitmap and lay the current background image over it, then
 * MakeLine to draw the path and its cross ticks, then MakeLineEnd to hand the bitmap back to the
 * view. changeBackGround steps through the background images, with a plain white state between the
 * last image and the first.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

public class BackGround
{
	private int index;
	private Bitmap bmp=null;
	private Canvas canvas;
	private Paint paint;
	private int BgColor=Color.rgb(255,255,255);
	MyView mv;
	private int wx,wy;
	private float angle;
	private short xa,xb,ya,yb;
	private Context con;
	/*<data thema="MovePaint4">*/
	private int BackResPos=-1;
	private int[] BackRes={R.drawable.back0,R.drawable.back1,R.drawable.back,R.drawable.back2,R.drawable.back3,R.drawable.back4,R.drawable.back5};
	private Bitmap bg=null;
	private Rect rDst,rSrcbg;
	private boolean isBitmap;
	/*</data>*/

	/*<data thema="MovePaint4">*/
	public BackGround(Context _con,int W,int H,MyView _mv)
	{
		con=_con;
		mv=_mv;

		bmp=Bitmap.createBitmap(W,H,Bitmap.Config.RGB_565);
		canvas=new Canvas(bmp);
		canvas.drawColor(BgColor);

        paint=new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
		rDst=new Rect(0,0,W,H);
		isBitmap=false;
		mv.setBitmap(bmp);
	}
	/*</data>*/
	
	public void MyRelease()
	{
		if (bmp != null) bmp.recycle();
	}
	
	public void draw(Canvas cv)
	{
	}
	
	/**
	 * Cycles plain, back0, back1, back, back2, back3, back4, back5, then plain again: the first
	 * block always leaves isBitmap true, so -1 becomes 0, and after index 6 the index reaches 7,
	 * which resets to plain without loading.
	 */
	public void changeBackGround()
	{
		/*<data thema="MovePaint4">*/
		if (!isBitmap)
		{
			isBitmap=true;
		}

		if (isBitmap)
		{
			BackResPos++;
			if (BackResPos>=BackRes.length)
			{
				isBitmap=false;
				BackResPos=-1;
			}
			else
			{
				if (bg != null)
				{
					bg.recycle();
					bg=null;
				}
				bg=BitmapFactory.decodeResource(con.getResources(),BackRes[BackResPos]);
				rSrcbg=new Rect(0,0,bg.getWidth(),bg.getHeight());
			}
		}
		/*</data>*/
	}
	
	public void MakeLineInit()
	{
		canvas.drawColor(BgColor);
		/*<data thema="MovePaint4">*/
		if (isBitmap && bg != null)
		{
			canvas.drawBitmap(bg,rSrcbg,rDst,null);
		}
		/*</data>*/
	}
	
	/**
	 * Reads x[0] and y[0] unconditionally, so x and y need at least one element even when xylen is
	 * 0 or 1, which draws no segment.
	 */
	public void MakeLine(int col,float[] x,float[] y,int xylen,short[] x2,short[] y2,int x2y2len)
	{
		wx=(int)x[0];
		wy=(int)y[0];

		/*<data thema="MovePaint4">*/
		if (isBitmap)
		{
			paint.setColor(Color.rgb(128,128,128));
		}
		else
		{
			paint.setColor(Color.rgb(192,192,192));
		}
		/*</data>*/
		
		paint.setStrokeWidth(3);
		for (index=1;index<xylen;index++)
		{
			canvas.drawLine(wx,wy,(int)x[index],(int)y[index],paint);
			wx=(int)x[index];
			wy=(int)y[index];
		}

		paint.setStrokeWidth(1);
		// Every tenth point gets a 10 px tick (5 px each side) perpendicular to the segment ending
		// there. _180divPI converts radians to degrees.
		for (index=1;index<x2y2len;index+=Globals._MakuraSkip)
		{
			// Negating dy inside atan2 and again outside gives the segment direction in screen
			// coordinates; for dx=1, dy=0 the angle is 0, so angle-90 and angle+90 put the
			// endpoints straight above and below the point.
			angle=(float)(-Globals._180divPI*Math.atan2(-(y2[index]-y2[index-1]),x2[index]-x2[index-1]));
			xa=(short)(x2[index]+Globals._MakuraLength*Math.cos((angle-90)/180*Globals._PI));
			ya=(short)(y2[index]+Globals._MakuraLength*Math.sin((angle-90)/180*Globals._PI));
			xb=(short)(x2[index]+Globals._MakuraLength*Math.cos((angle+90)/180*Globals._PI));
			yb=(short)(y2[index]+Globals._MakuraLength*Math.sin((angle+90)/180*Globals._PI));
			canvas.drawLine(xa,ya,xb,yb,paint);
		}
	}
	
	public void MakeLineEnd()
	{
		mv.setBitmap(bmp);
	}
}
