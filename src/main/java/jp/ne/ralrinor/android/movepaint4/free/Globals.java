/*
 * Holds the fixed tuning values, the per-train-type resource tables indexed by train type number,
 * and static helpers used across the app. The helpers cover random values from one shared Random,
 * HSV line colours, polyline measuring and resampling into roughly one-pixel steps, touch-region
 * and angle lookup, bitmap sizing and scaling, right-aligned text, and int settings in the default
 * SharedPreferences. The static block fills _TrainType_Height and _TrainTypeNum after the tables
 * are built, because both depend on table lengths. SetLineNum writes into caller-supplied short
 * arrays and stops when they are full, so arrays that are too small cut the line short.
 */
package jp.ne.ralrinor.android.movepaint4.free;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.preference.PreferenceManager;

import java.util.Random;

public class Globals {

	//--- Debug ---
	public static final boolean _isLog = false;

	//--- User Preferences ---
	public static final int _FPS = 100;

	//--- 固定値 ---
	public static final int _TrainSpace = 10;				// 各車両の間隔
	public static final int _MoveMillSecond = 10;			// 移動間隔（ミリ秒）
	public static final float _MakuraLength = 5.0f;			// マクラギの長さ（描画幅）
	public static final int _OneStrokeLength = 50;			// 電車一編成分の長さ
	public static final float _BitmapScaleDef = 480.0f;		// 電車画像　基準スケール
	public static final int _MaxTrains = 20;				// 電車表示数（個数）
	public static final int _MakuraSkip = 10;				// まくらぎの描画間隔
	public static final int _MaxSeparateTime = 700;			// マクラギが消え、線だけが残るまでの時間（ミリ秒）
	public static final int _LogoCount = 300;				// LOGOの出現タイミング
	/**
	 * _180divPI converts the radians returned by Math.atan2 to degrees in getDeg.
	 */
	public static final float _PI = 3.1415927f;		// PI
	public static final float _180divPI = 57.29578f; // 180 / PI

	// 電車が終了してから、次の電車が来るまでの間隔
	public static final int _TrainEndNum = 5;

	//--- RESOURCES ---
	// 電車種類[番号][車両ごとの画像]
	public static final int _TrainType_Bmp[][] = {
		// 0 千葉４号線
		{R.drawable.t01_3, R.drawable.t01_2, R.drawable.t01_1}
		// 1 G3000
		,{R.drawable.t02_1, R.drawable.t02_1, R.drawable.t02_1}
		// 2 横浜１号線
		,{R.drawable.t03_3, R.drawable.t03_2, R.drawable.t03_1}
		// 3 OT10000
		,{R.drawable.t04_1, R.drawable.t04_1, R.drawable.t04_1}
		// 4 神戸４号線
		,{R.drawable.t05_3, R.drawable.t05_2, R.drawable.t05_1}
		// 5 ブルーライン
		,{R.drawable.t06_3, R.drawable.t06_2, R.drawable.t06_1}
		// 6 名鉄ロングシート
		,{R.drawable.t07_1, R.drawable.t07_2, R.drawable.t07_2}
		// 7 名鉄セミクロスシート
		,{R.drawable.t08_1, R.drawable.t08_2, R.drawable.t08_2}
		// 8 くいな（９０１０）
		,{R.drawable.t09_1, R.drawable.t09_1, R.drawable.t09_1}
		// 9 ＭＶ１０００
		,{R.drawable.t10_1, R.drawable.t10_1, R.drawable.t10_1}
		// 10 しおさい（１２０００）
		,{R.drawable.t11_1, R.drawable.t11_1, R.drawable.t11_1}
		// 11 キハＥ１２８
		,{R.drawable.t12_1, R.drawable.t12_1, R.drawable.t12_1}
		// 12 北陸３号線
		,{R.drawable.t13_3, R.drawable.t13_1, R.drawable.t13_1}
		// 13 丹後くろまつ号
		,{R.drawable.t14_3, R.drawable.t14_2, R.drawable.t14_2, R.drawable.t14_2, R.drawable.t14_1}
		// 14 山形新幹線つばさ
		,{R.drawable.t15_3, R.drawable.t15_2, R.drawable.t15_2, R.drawable.t15_2, R.drawable.t15_1}
		// 15 秋田新幹線スーパーこまち
		,{R.drawable.t16_3, R.drawable.t16_2, R.drawable.t16_2, R.drawable.t16_2, R.drawable.t16_1}
		// 16 ＥＦ８１
		,{R.drawable.t17_3, R.drawable.t17_2, R.drawable.t17_1}
		// 17 ＤＥＣ５１
		,{R.drawable.t18_4, R.drawable.t18_3, R.drawable.t18_2, R.drawable.t18_1}
		// 18 輝北１号線
		,{R.drawable.t19_3, R.drawable.t19_2, R.drawable.t19_1}
		// 19 ７０００調味
		,{R.drawable.t20_3, R.drawable.t20_2, R.drawable.t20_1}
		// 20 ７０００タロさん
		,{R.drawable.t21_3, R.drawable.t21_2, R.drawable.t21_1}
		// 21 とき
		,{R.drawable.t22_03, R.drawable.t22_02, R.drawable.t22_01}
		// 22 たんごくろまつごう
		,{R.drawable.t23_03, R.drawable.t23_02, R.drawable.t23_01}
		// 23 東武スペーシア
		,{R.drawable.t24_01, R.drawable.t24_02, R.drawable.t24_03}
		};

	// 電車種類（大）[番号][0～7]
	public static final int _TrainType_BmpBig[][] = {
		// 0 千葉４号線
		{0,1,1,1,1,1,1,2}

		// 1 G3000
		,{0,0,0,0,0,0,0,0}

		// 2 横浜１号線
		,{0,1,1,1,1,1,1,2}

		// 3 OT10000
		,{0,0,0,0,0,0,0,0}

		// 4 神戸４号線
		,{0,1,1,1,1,1,1,2}

		// 5 ブルーライン
		,{0,1,1,1,1,1,1,2}

		// 6 名鉄ロングシート
		,{0,1,1,1,1,1,1,1}

		// 7 名鉄セミクロスシート
		,{0,1,1,1,1,1,1,1}

		// 8 くいな（９０１０）
		,{0,0,0,0,0,0,0,0}

		// 9 ＭＶ１０００
		,{0,0,0,0,0,0,0,0}

		// 10 しおさい（１２０００）
		,{0,0,0,0,0,0,0,0}

		// 11 キハＥ１２８
		,{0,0,0,0,0,0,0,0}

		// 12 北陸３号線
		,{0,1,1,1,1,1,1,1}

		// 13 丹後くろまつ号
		,{0,1,1,1,1,1,1,4}

		// 14 山形新幹線つばさ
		,{0,1,1,1,1,1,1,4}

		// 15 秋田新幹線スーパーこまち
		,{0,1,1,1,1,1,1,4}

		// 16 ＥＦ８１
		,{0,1,1,1,1,1,1,2}

		// 17 ＤＥＣ５１
		,{0,1,2,1,2,1,2,3}

		// 18 輝北１号線
		,{0,1,1,1,1,1,1,2}

		// 19 ７０００調味
		,{0,1,1,1,1,1,1,2}

		// 20 ７０００タロさん
		,{0,1,1,1,1,1,1,2}

		// 21 とき
		,{0,1,1,1,1,1,1,2}

		// 22 たんごくろまつごう
		,{0,1,1,1,1,1,1,2}

		// 23 東武スペーシア
		,{0,1,1,1,1,1,1,2}
		};

	//--- RESOURCES ---
	// 電車種類別の高さ
	// （Xの何倍サイズかを指定するもの）
	public static final float _TrainType_Height[];

	// 電車種類ごとを何回まとめて追加するか
	public static final int _TrainType_AddCount[] = {
		6   // 千葉４号線
		,2  // G3000
		,5  // 横浜１号線
		,3  // OT10000
		,8  // 神戸４号線
		,4  // ブルーライン
		,3  // 名鉄ロングシート
		,2  // 名鉄セミクロスシート
		,3  // くいな
		,3  // ＭＶ１０００
		,3  // しおさい
		,3  // キハＥ１２８
		,3  // 北陸３号線
		,6  // 丹後くろまつ
		,6  // 山形新幹線
		,6  // 秋田新幹線
		,4  // ＥＦ８１
		,7  // ＤＥＣ５１
		,4  // 輝北１号線
		,3  // ７０００調味
		,2  // ７０００タロさん
		,4  // とき
		,8  // たんごくろまつごう
		,3  // 東武スペーシア
		};

	/**
	 * Counted from _TrainType_AddCount, which has 24 entries, the same number as the rows of
	 * _TrainType_Bmp.
	 */
	public static final int _TrainTypeNum;	// 電車の種類数

	static {
		// Sized from _TrainType_Bmp so every train type gets an entry; each height is 0.375 times
		// the width, so a train 480 pixels wide is drawn 180 high.
		_TrainType_Height = new float[_TrainType_Bmp.length];
		for(int i=0;i<_TrainType_Bmp.length;i++)
			_TrainType_Height[i] = 0.375f;

		_TrainTypeNum		= _TrainType_AddCount.length;
	}

	/**
	 * Seeded from the clock, so each launch gives a different sequence; every Random* helper and
	 * MakeLineColor360 draws from this one instance.
	 */
	public static final Random rand = new Random(System.currentTimeMillis());

	//--- functions ---
	public static void Log(String txt) {
	}

	public static boolean RandomTF()
	{
		return rand.nextBoolean();
	}

	/**
	 * Returns 0 to max-1; Random.nextInt throws IllegalArgumentException when max is zero or
	 * negative.
	 */
	public static int RandomNum(int max)
	{
		return rand.nextInt(max);
	}

	/**
	 * Uses two draws, one for the magnitude in [0, max) and one for the sign, so the result lies
	 * in (-max, max).
	 */
	public static float RandomFloat(int max)
	{
		float f = max * rand.nextFloat();
		return ( rand.nextBoolean() ? 1 : (-1) ) * f;
	}

	public static int RandomPM()
	{
		return rand.nextBoolean() ? 1 : (-1);
	}

	static public int MakeLineColor360()
	{
		// Hue in whole degrees from 0 to 359, meant to be passed to MakeLineColor or
		// MakeLineColor2.
		return (int)( rand.nextFloat() * 360.0f );
	}

	static public int MakeLineColor(int Col360)
	{
		// Saturation 0.6 at full brightness; MakeLineColor2 uses 0.4 for a paler shade, so the
		// same hue gives a matching pair of colours.
		float Hsv[] = new float[]{ (float)Col360, 0.6f, 1.0f };
		return Color.HSVToColor(Hsv);
	}

	static public int MakeLineColor2(int Col360)
	{
		float Hsv[] = new float[]{ (float)Col360, 0.4f, 1.0f };
		return Color.HSVToColor(Hsv);
	}

	// System.arraycopyのラッパー関数
	static public void MyCpy(short[] xS, int posS, short[] xD, int posD, int sz)
	{
		System.arraycopy(xS, posS, xD, posD, sz);
	}

	// System.arraycopyのラッパー関数
	static public void MyCpy(float[] xS, int posS, float[] xD, int posD, int sz)
	{
		System.arraycopy(xS, posS, xD, posD, sz);
	}

	// タッチした位置を、画面を縦横3分割した領域の番号で返す
	//
	// 戻り値は 1～9（テンキー配置）
	static public int getNearPoint(int W, int H, float _x, float _y) {
		final int Wdiv3 = W / 3;
		final int Hdiv3 = H / 3;
		// Integer division happens before the doubling: for W=100, Wdiv3 is 33 and Wdiv3m2 is 66.
		final int Wdiv3m2 = W / 3 * 2;
		final int Hdiv3m2 = H / 3 * 2;

		final int x = (int)_x;
		final int y = (int)_y;

		// The ranges are inclusive and tested in order, so a point exactly on a boundary belongs
		// to the left column or top row. A negative x, or one past Wdiv3m2, falls into the right
		// column. Likewise, a negative y or one past Hdiv3m2 falls into the bottom row. Example:
		// W=H=300 and a touch at (150,50) gives 8.
		if( 0 <= x && x <= Wdiv3 )
		{
			if( 0 <= y && y <= Hdiv3 )
				return 7;
			else if( Hdiv3 <= y && y <= Hdiv3m2 )
				return 4;
			else
				return 1;
		}
		else if( Wdiv3 <= x && x <= Wdiv3m2 )
		{
			if( 0 <= y && y <= Hdiv3 )
				return 8;
			else if( Hdiv3 <= y && y <= Hdiv3m2 )
				return 5;
			else
				return 2;
		}
		else
		{
			if( 0 <= y && y <= Hdiv3 )
				return 9;
			else if( Hdiv3 <= y && y <= Hdiv3m2 )
				return 6;
			else
				return 3;
		}
	} // getNearPoint

	static public float GetLen(float x1, float y1, float x2, float y2)
	{
		return (float)Math.sqrt( (x2-x1)*(x2-x1) + (y2-y1)*(y2-y1) );
	}

	// 線の長さの合計（四捨五入）を取得
	static public int GetLineNum(int length, float X[], float Y[])
	{
		// X[0] and Y[0] are read unconditionally, so length must be at least 1; length 1 returns
		// 0. Example: (0,0),(3,4),(3,5) gives 5+1=6.
		float len = 0;
		float px1 = X[0];
		float py1 = Y[0];

		for(int i=1;i<length;i++)
		{
			float px2=X[i];
			float py2=Y[i];
			len += GetLen(px1,py1,px2,py2);

			px1 = px2;
			py1 = py2;
		}

		return Math.round(len);
	}

	// 線を1ピクセル間隔の点に展開して格納し、点の数を返す
	static public int SetLineNum(int length, float X[], float Y[], short x2[], short y2[])
	{
		// The first vertex is stored, then each segment is walked in unit-length steps toward its
		// end vertex, truncating each coordinate to short.
		float px1 = X[0];
		float py1 = Y[0];
		float xx = px1;
		float yy = py1;
		int pos=0;

		x2[pos] = (short)xx;
		y2[pos] = (short)yy;
		pos++;

		for(int i=1;i<length;i++)
		{
			float px2=X[i];
			float py2=Y[i];
			float len = GetLen(px1,py1,px2,py2);
			// A segment shorter than one pixel, including a repeated point, is treated as length
			// 1, which avoids dividing by zero. It then adds a single point: for a duplicate point
			// that is a copy of the same position.
			if(len < 1.0f)
				len = 1.0f;

			float addX = (px2-px1) / len;
			float addY = (py2-py1) / len;
			// (int)len truncates, so a segment 3.7 long adds 3 points. Example: (0,0) to (3,4) has
			// len 5 and steps of (0.6,0.8), adding 5 points that end near (3,4).
			for(int j=0;j<(int)len;j++)
			{
				xx += addX;
				yy += addY;

				x2[pos] = (short)xx;
				y2[pos] = (short)yy;
				pos++;
				// When the output arrays are full, the count returned equals their capacity and
				// the rest of the line is dropped.
				if(pos>=x2.length)
					return pos;
			}

			px1 = px2;
			py1 = py2;
			// Restarting from the exact vertex discards the fractional remainder and the float
			// drift of the steps before moving on to the next segment.
			xx = px1;
			yy = py1;
		}

		Log("Make Line! Length=" + pos + ", shortx6=" + pos*2*2 + "byte(" +(pos*2*2/1024)+"KB)");
		return pos;
	}

	// 画面表示のポイントから角度を取得
	static public float getDeg(int x, int y) {
		// Screen y grows downward, so y is negated for atan2 and the angle is then negated again.
		// This makes 0 point right and 90 point down, with angles growing clockwise on screen.
		// Example: (0,-1), straight up, gives -90, which becomes 270.
		float deg = -1.0f * (float)(Math.atan2(-y, x) * _180divPI);
		while(deg < 0)		deg += 360;
		while(deg > 360)		deg -= 360;
		return deg;
	}

	// 指定した画像から、横pixelサイズに合う縦ピクセルを上辺に合わせて返す
	static public int getYSize(Context con, int displayX, int ImgRes) {
		// The bitmap is decoded only to read its size and is then recycled. Example: a 480x240
		// image with displayX 720 gives 360.
		Bitmap bmp = BitmapFactory.decodeResource( con.getResources() , ImgRes );
		final int bmpX = bmp.getWidth();
		final int bmpY = bmp.getHeight();
		bmp.recycle();
		return (int)(displayX * ( (float)bmpY / (float)bmpX ));
	}

	// 指定したXやYで、右寄せのテキストを描画
	static public void drawTextR(Canvas cnv, int xR, int y, String str) {
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		// y is used both as the vertical centre and as the basis of the text size, 1.2 times y.
		p.setTextSize(y * 1.2f);
		p.setColor(Color.rgb(0,244,233));

		final Paint.FontMetrics fontMetrics = p.getFontMetrics();
		final float textWidth = p.measureText(str);
		final float baseX = xR - textWidth;
		// ascent is negative and descent positive, so subtracting their average moves the baseline
		// until the glyph box is centred on y.
		final float baseY = y - ((fontMetrics.ascent + fontMetrics.descent) / 2);
		cnv.drawText(str, baseX, baseY, p);
	}

	// 基準幅に対する画面幅の比率でリサイズした画像を取得する
	static public Bitmap getBitmapOptSize(Context con, int Res, int W, int H) {
		// Scale is the screen width over the 480 reference width; W=720 gives 1.5, so a 100x40
		// image becomes 150x60.
		final float display = (float)W / _BitmapScaleDef;
		Bitmap bmpB = BitmapFactory.decodeResource( con.getResources() , Res );
		final int bX = (int)(bmpB.getWidth() * display);
		final int bY = (int)(bmpB.getHeight() * display);
		Bitmap bmp = Bitmap.createBitmap(bX, bY, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(bmp);
		// Draws the whole source into the scaled bitmap, then recycles the source so only the
		// scaled copy stays in memory.
		c.drawBitmap(bmpB, new Rect(0,0,bmpB.getWidth(),bmpB.getHeight()), new Rect(0,0,bX,bY), null);
		bmpB.recycle();
		return bmp;
	}

	public static int getPreference(Context con, String name, int Def)
	{
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( con.getApplicationContext() );
		return pref.getInt(name, Def);
	}

	public static void putPreference(Context con, String name, int val)
	{
		final SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( con.getApplicationContext() );
		SharedPreferences.Editor Ed = pref.edit();
		Ed.putInt( name, val);
		// commit writes synchronously before the method returns.
		Ed.commit();
	}

	// 設定値を保存、および取得するもの
	// 0=フル、1=ハーフ
	public static int getBsModeVal(Context con)
	{
		return Globals.getPreference(con, "bsmode", 0);
	}

	public static void putBsModeVal(Context con, int val)
	{
		Globals.putPreference(con, "bsmode", val);
	}

	public static float getBsModeSize(int mode)
	{
		// Only mode 0 gives full size; any other value gives half size.
		return (mode == 0) ? 1.0f : 0.5f;
	}

}
