/*
 * A plain View that fills with black and draws one bitmap at the top-left after setBitmap is
 * called. A Handler created on the constructing thread runs the invalidate, so setBitmap can be
 * called from another thread. destroy clears the flag, so later draws leave the view empty.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.view.View;

public class MyView extends View {
	Handler han;
	boolean isDraw;
	Context con;
	Bitmap bmp;
	
	int MyW,MyH;


	public MyView(Context _con) {
		super(_con);
		con = _con;

        // Messages run on the thread that built the view, so invalidate is called there.
        han = new Handler() {
        	public void handleMessage(Message msg) {
        		super.handleMessage(msg);
        		MyView.this.invalidate();
        	}
        };
        
        isDraw = false;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		MyW = w;
		MyH = h;
	}

	 
	public void destroy() {
		isDraw = false;
	}
	
	
	public void setBitmap(Bitmap _bmp) {
		bmp = _bmp;
		// Set before the message is sent, so the redraw it triggers already sees the bitmap.
		isDraw = true;
		han.sendEmptyMessage(0);
	}
	
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		if(isDraw) {
			c.drawColor(Color.rgb(0, 0, 0));
			c.drawBitmap(bmp,0,0, null);
		}
		
	}

}
